// Stand-in for the ad SDK's splash ad listener (the ad service can't be had here): the four
// callbacks that SplashAdActivity overrides.
package com.xiaomi.ad;

public interface SplashAdListener {

    void onAdPresent();

    void onAdFailed(String error);

    void onAdDismissed();

    void onAdClick();
}
