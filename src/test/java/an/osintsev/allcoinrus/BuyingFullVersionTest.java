/*
 * Drives the full-version purchase screen. On start it asks for a device type through ChoseType
 * for a result. The test answers that request, reads the ID shown, simulates Wi-Fi to check online
 * for a purchase, and then enters a wrong code.
 */
package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyingFullVersionTest {

    @Test
    public void identifiesThenFindsNoPurchaseAndACodeDoesNotUnlock() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences settings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        BuyActivity activity = Robolectric.buildActivity(BuyActivity.class).setup().get();
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChoseType choseType = Robolectric.buildActivity(ChoseType.class, choose).setup().get();
        // button_pressed is static and outlives a single activity, so it is reset before the
        // click.
        MyCode.button_pressed = 0;
        ((ListView) choseType.findViewById(R.id.gvMain)).performItemClick(null, 3, 3); // the phone
        // The result of ChoseType is handed to the activity by hand, because the activities were
        // built separately and are not linked.
        shadowOf(activity).receiveResult(choose, shadowOf(choseType).getResultCode(), shadowOf(choseType).getResultIntent());
        // The ID text must match the id kept in the settings under APP_PREFERENCES_MYID.
        String id = settings.getString(context.getString(R.string.APP_PREFERENCES_MYID), "");
        assertEquals("Ваш ID: " + id, ((TextView) activity.findViewById(R.id.textID)).getText().toString());
        View linerCode = activity.findViewById(R.id.linerCode);
        TestSupport.waitFor(() -> linerCode.getVisibility() == View.VISIBLE);

        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks Wi-Fi as connected so the purchase check has a connected network to work with.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.Rest_Click(null);
        // While the check runs, the latest dialog is a progress dialog; once that dialog is
        // replaced, the result message can be read.
        TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("не найдена"));

        ((EditText) activity.findViewById(R.id.e_KOD)).setText("12345678");
        activity.findViewById(R.id.buy_ok).performClick();
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        // A wrong code must leave typemozg unset, and the screen still closes.
        assertFalse(settings.getBoolean("typemozg", false));
        assertTrue(activity.isFinishing());
    }
}
