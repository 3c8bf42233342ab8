// Stand-in for Yandex Mobile Ads RewardedAd: a loaded rewarded video. Never created here, since the
// stand-in loader loads no ad.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

public interface RewardedAd {
    void setAdEventListener(RewardedAdEventListener listener);

    void show(Activity activity);
}
