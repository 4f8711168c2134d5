// Stand-in for the ad SDK's native ad data (the ad service can't be had here): one ad's title.
package com.xiaomi.ad.common.pojo;

public class NativeAdInfo {

    public final String title;

    public NativeAdInfo(String title) {
        this.title = title;
    }
}
