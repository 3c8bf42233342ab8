package an.osintsev.allcoinrus;

import com.yandex.mobile.ads.nativeads.NativeAd;

class MonetActivityNew$16$1 implements Runnable {

    final MonetActivityNew$16 outer;
    final NativeAd nativeAd;

    /**
     * Keeps the ad on the activity before passing it to the adapter's first slot, then refreshes.
     */
    public void run() {
        outer.this$0.nativeView1 = nativeAd;
        outer.this$0.adapter.SetNative1(outer.this$0.nativeView1);
        outer.this$0.notifyData();
    }

    MonetActivityNew$16$1(MonetActivityNew$16 outer, NativeAd nativeAd) {
        this.outer = outer;
        this.nativeAd = nativeAd;
    }
}
