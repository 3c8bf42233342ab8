package an.osintsev.allcoinrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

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
    public void purchaseIsNotFoundAndACodeDoesNotUnlock() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences settings = context.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        settings.edit().putString(context.getString(R.string.APP_PREFERENCES_MYID), "buyer@allcoinrus.local")
                .putInt(context.getString(R.string.APP_PREFERENCES_MYTYPE), 0).commit();
        BuyActivity activity = Robolectric.buildActivity(BuyActivity.class).setup().get();
        View linerCode = activity.findViewById(R.id.linerCode);
        BuyingSupport.waitFor(() -> linerCode.getVisibility() == View.VISIBLE);

        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.Rest_Click(null);
        BuyingSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("не найдена"));

        ((EditText) activity.findViewById(R.id.e_KOD)).setText("12345678");
        activity.findViewById(R.id.buy_ok).performClick();
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.getBoolean("typemozg", false));
        assertTrue(activity.isFinishing());
    }
}
