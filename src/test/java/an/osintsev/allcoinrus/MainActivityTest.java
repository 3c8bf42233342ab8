/*
 * Builds MainActivity and checks that list_razdel holds one row per entry of the razdel string
 * array, with the first row equal to the first entry.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheSections() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_razdel);
        String[] razdel = activity.getResources().getStringArray(R.array.razdel);
        // Comparing against the array length ties the count to the resources, so adding a section
        // needs no change here.
        assertEquals(razdel.length, list.getAdapter().getCount());
        assertEquals(razdel[0], list.getAdapter().getItem(0));
    }
}
