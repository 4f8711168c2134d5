// Stand-in for the ad SDK's cache callback (the SDK can't be had here): what a cached native ad
// request gives back.
package com.xiaomi.ad.cache;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.NativeAdInfo;

import java.util.List;

public interface CachedAdInfoCallback {

    void onGetCachedAdInfoError(AdError adError);

    void onGetCachedAdInfoReturn(List<NativeAdInfo> adInfoList);
}
