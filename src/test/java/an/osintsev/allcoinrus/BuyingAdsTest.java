/*
 * Checks the ads screen when no ad is available. Both images show their off drawables, tapping
 * them changes nothing, the screen stays open and no ads-day preference is stored.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyingAdsTest {

    private static int shown(ImageView view) {
        // Returns the resource id that the shown drawable was made from, so it can be compared
        // with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withNoAdTheTablesStayLocked() {
        AdsActivity activity = Robolectric.buildActivity(AdsActivity.class).setup().get();
        // Runs posted work so the images are in their settled state before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView table = activity.findViewById(R.id.table);
        ImageView video = activity.findViewById(R.id.video);
        assertEquals(R.drawable.table_off, shown(table));
        assertEquals(R.drawable.video_off, shown(video));

        activity.ClickTable(table);
        activity.ClickVideo(video);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.table_off, shown(table));
        assertFalse(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                .contains(activity.getString(R.string.APP_PREFERENCES_ADSDAY)));
    }
}
