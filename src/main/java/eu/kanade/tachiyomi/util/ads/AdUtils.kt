/*
 * Loads a full-screen video ad from the ad SDK and shows it on the given activity once loading
 * succeeds; a load error is only logged.
 */
package eu.kanade.tachiyomi.util.ads

import android.app.Activity
import android.util.Log
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import eu.kanade.tachiyomi.AD_TAG

object AdUtils {
    /** Loads one interstitial and shows it as soon as it is there. */
    fun loadInterstitialAD(activity: Activity, codeId: String) {
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(
            AdSlot.Builder().setCodeId(codeId).setOrientation(1).build(),
            object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    Log.e(AD_TAG, "interstitial: $code $message")
                }

                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                    // Shown straight from the load callback, so the activity must still be alive
                    // when the ad arrives; nothing keeps the ad for later.
                    ad.showFullScreenVideoAd(activity)
                }
            },
        )
    }
}
