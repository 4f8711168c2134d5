// Stand-in for the ad SDK's splash ad (the ad service can't be had here). With no active
// network it fails; else it shows a plain placeholder ad in the container, reports a click on
// it, and dismisses itself when its countdown ends.
package com.xiaomi.ad;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {

    /** How long the placeholder stays up before onAdDismissed, as a splash ad's countdown. */
    static final long COUNTDOWN_MS = 3000;

    private final Context context;
    private final ViewGroup container;
    private final SplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            listener.onAdDismissed();
        }
    };

    public SplashAd(Context context, ViewGroup container, SplashAdListener listener) {
        this.context = context;
        this.container = container;
        this.listener = listener;
    }

    /**
     * positionId is ignored in this stub, which shows the same placeholder for any position,
     * unlike the SDK, which requests the ad set up for that position.
     */
    public void requestAd(String positionId) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onAdFailed("no active network");
            return;
        }
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0, 90, 160));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(dismiss);
                listener.onAdClick();
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdPresent();
        handler.postDelayed(dismiss, COUNTDOWN_MS);
    }
}
