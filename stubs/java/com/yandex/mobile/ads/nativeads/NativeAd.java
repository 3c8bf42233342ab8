// Stand-in for Yandex Mobile Ads NativeAd: a loaded native ad that fills the views of a binder.
// Never created here, since the stand-in loader loads no ad.
package com.yandex.mobile.ads.nativeads;

public interface NativeAd {
    void bindNativeAd(NativeAdViewBinder binder) throws NativeAdException;
}
