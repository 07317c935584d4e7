/*
 * Loads one banner express ad from the ad SDK into a given container. No request is made when ads
 * are disabled, when the caller includes ad-free users and this one is ad-free, or while a close
 * cooldown runs. The first loaded ad gets interaction and dislike callbacks, is rendered and
 * replaces the container's children.
 */
package eu.kanade.tachiyomi.util.ads

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

object BannerAdUtil {

    @JvmStatic
    fun loadBannerAd(activity: Activity, container: ViewGroup, includeFreeAd: Boolean = false) {
        if (AdFreeFlag.disableAds) return
        if (includeFreeAd && AdFreeFlag.isAdFree) {
            return
        }
        // bannerAdCloseEndTime is an epoch-millisecond deadline; its default 0 never blocks a
        // load.
        if (System.currentTimeMillis() < bannerAdCloseEndTime) {
            return
        }
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(
            AdSlot.Builder()
                .setCodeId("104184856")
                .setExpressViewAcceptedSize(300f, 50f)
                .build(),
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String) {
                    Log.e("BannerAdUtil", "onError: $code $message")
                }

                override fun onNativeExpressAdLoad(ttNativeExpressAds: List<TTNativeExpressAd>?) {
                    // Only the first ad is used; a null or empty list leaves the container
                    // untouched.
                    if (ttNativeExpressAds.isNullOrEmpty()) return
                    val ad = ttNativeExpressAds[0]
                    ad.setExpressInteractionListener(BannerAdInteractionListener())
                    ad.setDislikeCallback(activity, BannerAdDislikeCallback(container))
                    ad.render()
                    ad.expressAdView?.let {
                        container.removeAllViews()
                        container.addView(it)
                    }
                }
            },
        )
    }

    /**
     * Writable within the module, and read on each load call.
     */
    internal var bannerAdCloseEndTime = 0L
}
