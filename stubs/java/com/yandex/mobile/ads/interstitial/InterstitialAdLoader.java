// Stand-in for Yandex Mobile Ads InterstitialAdLoader: loads no ad; every loadAd reports a failure
// to the load listener on the main looper, so the app's no-ad path runs.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.NoAdLoader;

public class InterstitialAdLoader {
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        NoAdLoader.postFailure(new NoAdLoader.Failure() {
            @Override
            public void onFailed(AdRequestError error) {
                if (listener != null) listener.onAdFailedToLoad(error);
            }
        });
    }
}
