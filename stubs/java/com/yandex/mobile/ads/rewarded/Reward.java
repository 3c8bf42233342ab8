// Stand-in for Yandex Mobile Ads Reward: what a watched rewarded ad grants. Never created here: no
// reward is ever given.
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
