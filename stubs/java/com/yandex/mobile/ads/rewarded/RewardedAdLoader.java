// Stand-in for Yandex Mobile Ads RewardedAdLoader: loads no ad; every loadAd reports a failure to
// the load listener on the main looper, so the app's no-ad path runs and no reward is given.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.NoAdLoader;

public class RewardedAdLoader {
    private RewardedAdLoadListener listener;

    public RewardedAdLoader(Context context) {
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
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
