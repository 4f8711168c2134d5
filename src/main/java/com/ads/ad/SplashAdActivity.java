/*
 * Shows a full-screen splash ad in a FrameLayout that fills the screen, then opens
 * UnityPlayerNativeActivity and finishes itself. The ad callbacks decide when to move on: a
 * failure waits 2000 ms first, while a dismissal or a click moves on at once. The back key is
 * swallowed the whole time, so the user can only leave through one of those callbacks.
 */
package com.ads.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayerNativeActivity;
import com.xiaomi.ad.SplashAd;
import com.xiaomi.ad.SplashAdListener;

public class SplashAdActivity extends Activity {

	/**
	 * Resolved once, when the class is loaded, so a changed SplashID value is only seen in a new
	 * process.
	 */
	private static final String POSITION_ID = APP.getMetaDataValue( "SplashID" );

	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private static Class clazz = UnityPlayerNativeActivity.class;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("tag",POSITION_ID);
		
		FrameLayout container = new FrameLayout(this);
		setContentView(container,new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		
		SplashAd splashAd = new SplashAd(this,container,new SplashAdListener() {
			
			@Override
			public void onAdPresent() {
				Log.d("tag","onAdPresent");
				// The delayed post runs on the main looper, so mRemoveDefaultPicture runs on the
				// UI thread 500 ms after the ad appears.
				mHandler.postDelayed(mRemoveDefaultPicture,500);
			}
			
			@Override
			public void onAdFailed(String error) {
				Log.d("tag","\u5bee\ufffd\u7746onAdFailed"+error);
				// Waits 2000 ms on the main looper before leaving, so a failed ad still gives a
				// short splash pause.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gotoNextActivity();
					}
				},2000);
			}
			
			@Override
			public void onAdDismissed() {
				gotoNextActivity();
			}
			
			@Override
			public void onAdClick() {
				gotoNextActivity();
			}
		});
		
		splashAd.requestAd(POSITION_ID);
	}
	
	// Intentionally does nothing once the ad is shown
	private Runnable mRemoveDefaultPicture = new Runnable() {
		@Override
		public void run() {
		}
	};
	
	private void gotoNextActivity() {
		// Calling finish() right after startActivity removes the splash from the back stack, so
		// pressing back in the game does not return here.
		Intent intent = new Intent(this, clazz);
		intent.setAction(Intent.ACTION_VIEW);
		Log.d("message", "\u5bee\ufffd\u7746");
		startActivity(intent);
        finish();
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both the down and up events of the back key; every other key goes to the
        // default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
