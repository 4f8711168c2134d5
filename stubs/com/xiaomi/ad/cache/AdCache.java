// Stand-in for the ad SDK's native ad cache (the ad service can't be had here). requestAdInfo
// does what the SDK does once its server answers: it builds the ads itself, stores them under
// the key and page, and hands the result to an AdInfoRequestListener.
package com.xiaomi.ad.cache;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.NativeAdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCache {

    static final String TAG = "AdCache";

    private final Map<String, List<NativeAdInfo>> cachedLists = new HashMap<>();

    public List<NativeAdInfo> getCachedList(String cacheKey, int page) {
        return cachedLists.get(cacheKey + "#" + page);
    }

    public void requestAdInfo(String cacheKey, int page, int adCount, CachedAdInfoCallback callback) {
        AdInfoRequestListener listener = new AdInfoRequestListener(this, callback, cacheKey, page);
        if (adCount < 1) {
            listener.onAdInfoRequestError(new AdError("adCount must be at least 1, was " + adCount));
            return;
        }
        List<NativeAdInfo> received = new ArrayList<>();
        for (int i = 1; i <= adCount; i++) {
            received.add(new NativeAdInfo(cacheKey + " page " + page + " ad " + i));
        }
        cachedLists.put(cacheKey + "#" + page, new ArrayList<>(received));
        listener.onAdInfoRequestFinish(received);
    }
}
