// Stand-in for the VK SDK entry point VK: VK sign-in is a sign-in service, so it never signs in.
// login hands the activity a cancelled result for VK's request code on the main looper, as when the
// user closes the VK sign-in screen, and onActivityResult then reports onLoginFailed to the callback.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;

import java.lang.reflect.Method;
import java.util.Collection;

public final class VK {
    static final int VK_AUTH_REQUEST_CODE = 21001;

    private VK() {
    }

    public static void login(final Activity activity, Collection<VKScope> scopes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, VK_AUTH_REQUEST_CODE, Activity.RESULT_CANCELED, null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /** Returns false for results that are not VK's; VK's own result is always a failed sign-in. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != VK_AUTH_REQUEST_CODE) return false;
        callback.onLoginFailed(new VKAuthException("VK sign-in is not available"));
        return true;
    }
}
