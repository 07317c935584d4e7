/*
 * Handles the ad SDK's dislike menu for a banner. Choosing a reason empties the container and sets
 * BannerAdUtil.bannerAdCloseEndTime.
 */
package eu.kanade.tachiyomi.util.ads

import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdDislike

/**
 * A disliked banner leaves its container, and no banner loads for the next few minutes.
 */
class BannerAdDislikeCallback(private val container: ViewGroup) : TTAdDislike.DislikeInteractionCallback {
    override fun onShow() {}

    override fun onSelected(position: Int, value: String?, enforce: Boolean) {
        container.removeAllViews()
        BannerAdUtil.bannerAdCloseEndTime = System.currentTimeMillis() + CLOSED_MILLIS
    }

    override fun onCancel() {}

    private companion object {
        /**
         * 5 × 60 × 1000 = 300 000 ms, five minutes from the selection.
         */
        const val CLOSED_MILLIS = 5 * 60 * 1000L
    }
}
