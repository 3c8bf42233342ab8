package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogueBrowseTest {

    @After
    public void signOut() {
        System.clearProperty("allcoinrus.user.uid");
    }

    @Test
    public void browsesASectionWithTheOwnMarks() throws Exception {
        String uid = "cat-browse-" + System.nanoTime();
        TestSupport.create("Want", "{\"UID\":\"" + uid + "\",\"idMonet\":1}");
        System.setProperty("allcoinrus.user.uid", uid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.list_razdel)).performItemClick(0);
        Intent toList = shadowOf(main).getNextStartedActivity();
        MonetActivityNew list = Robolectric.buildActivity(MonetActivityNew.class, toList).setup().get();
        assertEquals(main.getResources().getStringArray(R.array.razdel)[0], list.getTitle().toString());

        RecyclerView rows = list.findViewById(R.id.recyclerViewMonet);
        // the 4 coins of section 0; the ad row goes when the ad stand-in loads none
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 4));
        View row1 = TestSupport.row(rows, 1);
        assertEquals("50 копеек", ((TextView) row1.findViewById(R.id.namemonet)).getText().toString());
        assertTrue(TestSupport.waitFor(() ->
                TestSupport.row(rows, 1).findViewById(R.id.want).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, TestSupport.row(rows, 0).findViewById(R.id.want).getVisibility());
    }
}
