// Stand-in for the OK (Odnoklassniki) SDK entry point: OK sign-in is a sign-in service, so it never
// signs in. requestAuthorization hands the activity a cancelled result for OK's request code on the
// main looper, as when the user closes the OK sign-in screen; onAuthActivityResult then reports
// onError to the listener. No request reaches OK either.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import ru.ok.android.sdk.util.OkAuthType;

public class Odnoklassniki {
    static final int OK_AUTH_REQUEST_CODE = 21002;

    private Odnoklassniki() {
    }

    public static Odnoklassniki createInstance(Context context, String appId, String appKey) {
        return new Odnoklassniki();
    }

    public void requestAuthorization(final Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, OK_AUTH_REQUEST_CODE, Activity.RESULT_CANCELED, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public boolean isActivityRequestOAuth(int requestCode) {
        return requestCode == OK_AUTH_REQUEST_CODE;
    }

    public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        if (!isActivityRequestOAuth(requestCode)) return false;
        listener.onError("OK sign-in is not available");
        return true;
    }

    public void requestAsync(String method, Map<String, String> params, Set<OkRequestMode> mode, final OkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("not signed in to OK");
            }
        });
    }
}
