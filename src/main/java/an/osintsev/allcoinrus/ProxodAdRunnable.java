/*
 * Hands a loaded native ad to ProxodActivity: it stores the ad on the activity, passes it to the
 * adapter and refreshes the list so ad rows can bind it.
 */
package an.osintsev.allcoinrus;

import com.yandex.mobile.ads.nativeads.NativeAd;

class ProxodAdRunnable implements Runnable {

    final ProxodActivity activity;
    final NativeAd nativeAd;

    ProxodAdRunnable(ProxodActivity activity, NativeAd nativeAd) {
        this.activity = activity;
        this.nativeAd = nativeAd;
    }

    @Override
    public void run() {
        activity.nativeView1 = nativeAd;
        activity.adapter.SetNative1(activity.nativeView1);
		activity.notifyData();

    }

}
