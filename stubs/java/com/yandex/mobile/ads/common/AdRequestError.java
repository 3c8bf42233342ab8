// Stand-in for Yandex Mobile Ads AdRequestError: why an ad request brought no ad. The stand-in
// loaders always report it, since no ad is served here.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    /** The code the app's load listeners show as "no ad" (the off picture) rather than as an error. */
    public static final int CODE_NO_AD = 3;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AdRequestError " + code + ": " + description;
    }
}
