// Stand-in for the ad SDK (not the real one): only the members this app calls. See README.
// Loads answer on the main thread and succeed unless a test sets a failure; an ad is a solid view
// marked "AD".
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import java.util.Collections;
import java.util.List;

public class TTAdNative {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    /** Set by a test: reward video loads report no fill, splash ads fail to render. */
    public static boolean noFill;
    public static boolean renderFails;

    TTAdNative(Context context) {
        this.context = context;
    }

    static TextView adView(Context context, int color) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24f);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    /** Shows an ad in a dialog that closes when tapped or after closeAfterMs, then runs onClose. */
    static void showDialog(Activity activity, long closeAfterMs, Runnable onClose) {
        Dialog dialog = new Dialog(activity);
        TextView view = adView(activity, Color.rgb(0x6a, 0x1b, 0x9a));
        view.setMinHeight(600);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        MAIN.postDelayed(dialog::dismiss, closeAfterMs);
    }

    /**
     * Always hands over exactly one ad and never calls onError in this stub, unlike the SDK, whose
     * banner requests can fail.
     */
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        MAIN.post(() -> listener.onNativeExpressAdLoad(
                Collections.singletonList(new TTNativeExpressAd(context, slot.expressHeight))));
    }

    /**
     * onRewardVideoCached is never called here, unlike the SDK, which reports when the video is
     * cached.
     */
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        MAIN.post(() -> {
            if (noFill) listener.onError(20001, "no fill");
            else listener.onRewardVideoAdLoad(new TTRewardVideoAd());
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        MAIN.post(() -> listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd()));
    }

    /**
     * The timeout is ignored and onSplashLoadFail is never called here, unlike the SDK, which
     * fails loads that run past it.
     */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        MAIN.post(() -> {
            CSJSplashAd ad = new CSJSplashAd();
            listener.onSplashLoadSuccess(ad);
            if (renderFails) listener.onSplashRenderFail(ad, new CSJAdError(40000, "render failed"));
            else listener.onSplashRenderSuccess(ad);
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }
}
