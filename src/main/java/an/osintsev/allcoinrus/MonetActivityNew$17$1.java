package an.osintsev.allcoinrus;

import com.yandex.mobile.ads.nativeads.NativeAd;

class MonetActivityNew$17$1 implements Runnable {

    final MonetActivityNew$17 outer;
    final NativeAd nativeAd;

    /**
     * Keeps the ad on the activity before passing it to the adapter's second slot, then refreshes.
     */
    public void run() {
        outer.this$0.nativeView2 = nativeAd;
        outer.this$0.adapter.SetNative2(outer.this$0.nativeView2);
        outer.this$0.notifyData();
    }

    MonetActivityNew$17$1(MonetActivityNew$17 outer, NativeAd nativeAd) {
        this.outer = outer;
        this.nativeAd = nativeAd;
    }
}
