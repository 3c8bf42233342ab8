// Stand-in for Yandex Mobile Ads AdError: why a loaded ad could not be shown. Never created here,
// since no ad is ever loaded.
package com.yandex.mobile.ads.common;

public class AdError {
    private final String description;

    public AdError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "AdError: " + description;
    }
}
