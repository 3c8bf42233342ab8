/*
 * Checks the leader board. One leader is seeded for the current period and one for the previous
 * period. The first tab must list the current leader under a header row that shows the time left,
 * and the second tab must list the previous leader but not the current one.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyingLeadersTest {

    /**
     * Collects row names from index 1 onward, skipping row 0, which holds the time text and not a
     * leader.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message_text)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheLeadersNowAndOfTheLastPeriod() throws Exception {
        String now = TestSupport.uid("buy");
        String last = TestSupport.uid("buy");
        TestSupport.leader(now, "Лидер " + now, 0);
        TestSupport.leader(last, "Лидер " + last, -1);
        ZvezdaActivity activity = Robolectric.buildActivity(ZvezdaActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_result);
        TabLayout tabs = activity.findViewById(R.id.zagolovok);
        // A count above 1 means at least one leader row beyond the header has loaded.
        TestSupport.waitFor(() -> tabs.isShown() && list.getAdapter().getCount() > 1);
        assertTrue(names(list).contains("Лидер " + now));
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_time_end)).getText().toString()
                .startsWith(activity.getString(R.string.txt_need_time)));

        tabs.getTabAt(1).select();
        TestSupport.waitFor(() -> names(list).contains("Лидер " + last));
        assertTrue(!names(list).contains("Лидер " + now));
    }
}
