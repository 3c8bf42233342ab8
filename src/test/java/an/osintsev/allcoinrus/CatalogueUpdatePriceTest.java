/*
 * Checks the coin price update started from SettingActivity. The update entry's click listener
 * starts UpdatePriceActivity, which is built from that intent and polled until it finishes. One
 * test changes a stored price and expects it rewritten, with the "priceupdate" value in the
 * "mysettings" preferences set to 19. The other test drops the monets table and expects an error
 * toast, with that value left at 0 so the update can be run again.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueUpdatePriceTest {

    /** Opens the price update from the settings' entry, as the user does, and waits until it closes. */
    private static void updateFromSettings() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        android.preference.Preference update = settings.findPreference(settings.getString(R.string.UpdatePrice));
        // The listener is called directly, and it starts the update activity just as a tap would.
        update.getOnPreferenceClickListener().onPreferenceClick(update);
        android.content.Intent toUpdate = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
        ActivityController<UpdatePriceActivity> c = Robolectric.buildActivity(UpdatePriceActivity.class, toUpdate).setup();
        // The update finishes on its own after setup, so the test polls isFinishing instead of
        // asserting right away.
        assertTrue(TestSupport.waitFor(() -> c.get().isFinishing()));
    }

    @Test
    public void updatesThePricesFromPrice1() throws Exception {
        Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // A price of 1 for coin 2 differs from the value the update writes, so the later check for
        // 8000 proves the row was rewritten.
        TestSupport.base(ctx).execSQL("update monets set price=? WHERE _id=?", new Object[]{"1", 2});

        // the settings' price update entry starts it
        updateFromSettings();
        assertEquals("8000", TestSupport.dbValue(ctx, "select price from monets where _id=?", "2"));
        assertEquals(19, ctx.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getInt("priceupdate", 0));
    }

    @Test
    public void aFailedUpdateIsShownAndLeftToRetry() throws Exception {
        Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        TestSupport.base(ctx).execSQL("drop table monets");

        updateFromSettings();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(ctx.getString(R.string.errordb)));
        // The default 0 is also what an unwritten key returns, so the failed update must not have
        // stored any value.
        assertEquals(0, ctx.getSharedPreferences("mysettings", Context.MODE_PRIVATE).getInt("priceupdate", 0));
    }
}
