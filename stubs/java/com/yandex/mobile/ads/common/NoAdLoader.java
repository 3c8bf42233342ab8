// Stand-in helper for the Yandex Mobile Ads loaders: no ad service is reached here, so every load
// ends in a failure, posted to the main looper as the real loaders call back on the main thread.
package com.yandex.mobile.ads.common;

import android.os.Handler;
import android.os.Looper;

public final class NoAdLoader {
    private NoAdLoader() {
    }

    /** Calls failure.onFailed on the main looper with a "no ad" AdRequestError. */
    public static void postFailure(final Failure failure) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failure.onFailed(new AdRequestError(AdRequestError.CODE_NO_AD, "no ad service here"));
            }
        });
    }

    public interface Failure {
        void onFailed(AdRequestError error);
    }
}
