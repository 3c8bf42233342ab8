// Stand-in for Yandex Mobile Ads Rating: a view that can show a native ad's rating.
package com.yandex.mobile.ads.nativeads;

public interface Rating {
    void setRating(float rating);

    float getRating();
}
