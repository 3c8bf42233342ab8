// Stand-in for Yandex Mobile Ads ImpressionData: data of a shown ad. Never created here, since no
// ad is ever shown.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
