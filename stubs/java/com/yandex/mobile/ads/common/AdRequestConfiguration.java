// Stand-in for Yandex Mobile Ads AdRequestConfiguration: the ad unit an interstitial or rewarded
// loader asks for.
package com.yandex.mobile.ads.common;

public class AdRequestConfiguration {
    final String adUnitId;

    private AdRequestConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration(adUnitId);
        }
    }
}
