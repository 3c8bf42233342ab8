// Stand-in for Yandex Mobile Ads NativeAdViewBinder: which view of a NativeAdView shows which part
// of a native ad. No ad is ever bound here, so the builder keeps only the container.
package com.yandex.mobile.ads.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Builder takes the NativeAdView and build wraps it in a binder; the part setters only return the
 * builder so chained calls still compile.
 */
public class NativeAdViewBinder {
    final NativeAdView nativeAdView;

    private NativeAdViewBinder(NativeAdView nativeAdView) {
        this.nativeAdView = nativeAdView;
    }

    public static class Builder {
        private final NativeAdView nativeAdView;

        public Builder(NativeAdView nativeAdView) {
            this.nativeAdView = nativeAdView;
        }

        /**
         * Each setter drops its view, unlike the Yandex SDK, whose builder keeps it so binding can
         * fill that part of the ad.
         */
        public Builder setAgeView(TextView view) {
            return this;
        }

        public Builder setBodyView(TextView view) {
            return this;
        }

        public Builder setCallToActionView(TextView view) {
            return this;
        }

        public Builder setDomainView(TextView view) {
            return this;
        }

        public Builder setFaviconView(ImageView view) {
            return this;
        }

        public Builder setFeedbackView(ImageView view) {
            return this;
        }

        public Builder setIconView(ImageView view) {
            return this;
        }

        public Builder setMediaView(MediaView view) {
            return this;
        }

        public Builder setPriceView(TextView view) {
            return this;
        }

        public <T extends View & Rating> Builder setRatingView(T view) {
            return this;
        }

        public Builder setReviewCountView(TextView view) {
            return this;
        }

        public Builder setSponsoredView(TextView view) {
            return this;
        }

        public Builder setTitleView(TextView view) {
            return this;
        }

        public Builder setWarningView(TextView view) {
            return this;
        }

        public NativeAdViewBinder build() {
            return new NativeAdViewBinder(nativeAdView);
        }
    }
}
