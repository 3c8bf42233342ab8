// Stand-in for Yandex Mobile Ads NativeAdLoader: loads no ad; every loadAd reports a failure to the
// load listener on the main looper, so the app's no-ad path runs.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.NoAdLoader;

public class NativeAdLoader {
    private NativeAdLoadListener listener;

    public NativeAdLoader(Context context) {
    }

    public void setAdLoadListener(NativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(NativeAdRequestConfiguration configuration) {
        NoAdLoader.postFailure(new NoAdLoader.Failure() {
            @Override
            public void onFailed(AdRequestError error) {
                if (listener != null) listener.onAdFailedToLoad(error);
            }
        });
    }
}
