/*
 * Sends requests through AdCache, whose AdInfoRequestListener passes results to this callback, and
 * keeps what the callback gets in error and list.
 */
package com.xiaomi.ad.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.NativeAdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdInfoRequestListenerTest {

    private final AdCache cache = new AdCache();
    private AdError error;
    private List<NativeAdInfo> list;

    private final CachedAdInfoCallback callback = new CachedAdInfoCallback() {
        @Override
        public void onGetCachedAdInfoError(AdError adError) {
            error = adError;
        }

        @Override
        public void onGetCachedAdInfoReturn(List<NativeAdInfo> adInfoList) {
            list = adInfoList;
        }
    };

    @Test
    public void finishedRequestGivesCallbackTheCachedListOfKeyAndPage() {
        cache.requestAdInfo("other", 1, 1, callback);
        cache.requestAdInfo("feed", 2, 1, callback);
        // AdCache stores a copy of the list it hands the listener, so assertSame passes only if
        // the listener reads the cached feed page 1 list back rather than passing on what it
        // received.
        cache.requestAdInfo("feed", 1, 2, callback);

        assertSame(cache.getCachedList("feed", 1), list);
        assertEquals(2, list.size());
        assertNull(error);
    }

    @Test
    public void failedRequestGivesCallbackTheErrorAndNoList() {
        // adCount 0 gives an error and caches nothing.
        cache.requestAdInfo("feed", 1, 0, callback);

        assertNotNull(error);
        assertNull(list);
    }
}
