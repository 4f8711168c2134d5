// Stand-in for the ad SDK's native ad (the ad service can't be had here): only the request
// listener interface that the ad cache's AdInfoRequestListener implements.
package com.xiaomi.ad;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.NativeAdInfo;

import java.util.List;

public class NativeAd {

    public interface NativeAdInfoRequestListener {

        void onAdInfoRequestError(AdError adError);

        void onAdInfoRequestFinish(List<NativeAdInfo> receivedList);
    }
}
