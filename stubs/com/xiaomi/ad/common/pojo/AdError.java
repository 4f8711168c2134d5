// Stand-in for the ad SDK's ad error (the ad service can't be had here): why a request failed.
package com.xiaomi.ad.common.pojo;

public class AdError {

    public final String message;

    public AdError(String message) {
        this.message = message;
    }
}
