// Stand-in for the ad SDK (not the real one): only the members this app calls. See README.
package com.bytedance.sdk.openadsdk;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/** A splash ad: it closes when tapped or when its three-second countdown ends. */
public class CSJSplashAd {
    private SplashAdListener listener;
    private boolean closed;

    /**
     * Never calls onSplashAdShow or onSplashAdClick in this stub, unlike the SDK, which reports
     * the show and taps.
     */
    public void showSplashView(ViewGroup container) {
        View view = TTAdNative.adView(container.getContext(), Color.rgb(0x2e, 0x7d, 0x32));
        view.setOnClickListener(v -> close(container, view));
        container.addView(view, new ViewGroup.LayoutParams(-1, -1));
        TTAdNative.MAIN.postDelayed(() -> close(container, view), 3000);
    }

    private void close(ViewGroup container, View view) {
        if (closed) return;
        closed = true;
        container.removeView(view);
        if (listener != null) listener.onSplashAdClose(this, 0);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public interface SplashAdListener {
        void onSplashAdClose(CSJSplashAd ad, int code);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdShow(CSJSplashAd ad);
    }
}
