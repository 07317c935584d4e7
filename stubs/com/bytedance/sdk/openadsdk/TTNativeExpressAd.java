// Stand-in for the ad SDK (not the real one): only the members this app calls. See README.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner: once rendered, a solid "AD" view with a close mark; tapping the mark is a dislike. */
public class TTNativeExpressAd {
    private final FrameLayout view;
    private ExpressAdInteractionListener interactionListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, float heightDp) {
        view = new FrameLayout(context);
        int height = (int) (heightDp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    /** Draws the ad into its view, which stays empty until then, and reports the success. */
    public void render() {
        Context context = view.getContext();
        View ad = TTAdNative.adView(context, Color.rgb(0xef, 0x6c, 0x00));
        ad.setOnClickListener(v -> {
            if (interactionListener != null) interactionListener.onAdClicked(v, 0);
        });
        view.addView(ad, new FrameLayout.LayoutParams(-1, -1));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setPadding(16, 0, 16, 0);
        // Tapping the mark selects "close" at once in this stub; the SDK instead shows its dislike
        // dialog in the activity given to setDislikeCallback.
        close.setOnClickListener(v -> {
            if (dislikeCallback != null) dislikeCallback.onSelected(0, "close", false);
        });
        view.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        // onAdShow is never called here, unlike the SDK, which reports when the banner is shown.
        if (interactionListener != null) interactionListener.onRenderSuccess(view, view.getWidth(), view.getHeight());
    }

    /** Frees the ad: its view is emptied. */
    public void destroy() {
        view.removeAllViews();
    }

    public View getExpressAdView() {
        return view;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        interactionListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
