/*
 * Bridges a native ad info request to a CachedAdInfoCallback for one cache key and page. Errors
 * are passed through unchanged, while a finished request returns the cache's list for that key and
 * page rather than the list it received.
 */
package com.xiaomi.ad.cache;

import com.xiaomi.ad.NativeAd;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.log.AdLog;

import java.util.List;

class AdInfoRequestListener implements NativeAd.NativeAdInfoRequestListener {

    final AdCache cache;
    final CachedAdInfoCallback callback;
    final String cacheKey;
    final int page;

    AdInfoRequestListener(AdCache cache, CachedAdInfoCallback callback, String cacheKey, int page){
        this.cache = cache;
        this.callback = callback;
        this.cacheKey = cacheKey;
        this.page = page;

    }


    @Override
    public void onAdInfoRequestError(AdError adError) {
        // fire callback error
        callback.onGetCachedAdInfoError(adError);

    }

    @Override
    public void onAdInfoRequestFinish(List<NativeAdInfo> receivedList) {
        // receivedList is used only for this log; the callback gets the cache lookup, not this
        // list.
        AdLog.e(AdCache.TAG, "cache receive list's length is " + receivedList.size());
        // fire callback return
        callback.onGetCachedAdInfoReturn(cache.getCachedList(cacheKey, page));

    }

}
