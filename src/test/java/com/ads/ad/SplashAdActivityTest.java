/*
 * Runs SplashAdActivity under Robolectric with a SplashAd that shows a text view, and checks each
 * way to the game screen: the countdown ending, a click on the ad, and 2000 ms after a failed
 * request. The main looper runs delayed posts only when a test idles it forward.
 */
package com.ads.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashAdActivityTest {

    /**
     * The casts assume that the content root's first child is a FrameLayout container, and that
     * the container's first child is the TextView that SplashAd adds.
     */
    private static TextView placeholder(SplashAdActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout container = (FrameLayout) content.getChildAt(0);
        return (TextView) container.getChildAt(0);
    }

    private static void assertWentToGame(SplashAdActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void presentedAdForManifestPositionLeadsToGameWhenCountdownEnds() {
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();

        assertTrue(ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> "splash_position".equals(l.msg)));
        assertEquals("AD", placeholder(activity).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Ten seconds is well past SplashAd's 3000 ms countdown, so onAdDismissed has fired by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertWentToGame(activity);
        // getNextStartedActivity removes the intent it returns, so null here shows the game was
        // started only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clickOnAdLeadsToGameAtOnce() {
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();

        placeholder(activity).performClick();
        assertWentToGame(activity);
    }

    @Test
    public void failedAdWaits2000MsBeforeGame() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, SplashAd calls onAdFailed during requestAd.
        shadowOf(manager).setActiveNetworkInfo(null);
        long before = SystemClock.uptimeMillis();
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        long after = SystemClock.uptimeMillis();

        // The clock reads after here, so this idles to before + 1999, which is earlier than any
        // post made during setup plus 2000 ms; with before 100 and after 150 it idles 1949 ms, to
        // 2099.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(before + 1999 - after));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // This reaches after + 2000, which is at or past any such post time plus 2000; with the
        // numbers above it idles 51 ms, to 2150.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after - before + 1));
        assertWentToGame(activity);
    }

    @Test
    public void backIsConsumed() {
        SplashAdActivity activity = Robolectric.buildActivity(SplashAdActivity.class).setup().get();

        // Back is reported as handled on both down and up, and the activity stays open.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }
}
