// Stand-in for the ad SDK (not the real one): only the members this app calls. See README.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** An interstitial: shown until tapped, or for three seconds. */
public class TTFullScreenVideoAd {
    /**
     * No close is reported here, unlike the SDK's interstitial.
     */
    public void showFullScreenVideoAd(Activity activity) {
        TTAdNative.showDialog(activity, 3000, () -> { });
    }
}
