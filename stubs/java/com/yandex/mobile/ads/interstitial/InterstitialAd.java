// Stand-in for Yandex Mobile Ads InterstitialAd: a loaded full-screen ad. Never created here, since
// the stand-in loader loads no ad.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void setAdEventListener(InterstitialAdEventListener listener);

    void show(Activity activity);
}
