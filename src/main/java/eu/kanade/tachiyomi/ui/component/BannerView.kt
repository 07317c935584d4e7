/*
 * Shows a 300 by 50 express banner ad from TTAdSdk inside this FrameLayout, either once or
 * reloaded on a fixed interval. start() drives loading, refreshManually() loads at once and holds
 * off the next automatic load, and the dislike callback clears the banner and also holds off
 * reloads. nextShowTime is the state shared by these paths, and the auto loop reloads only once
 * the clock has passed it. Each load asks the SDK for banners and, on success, renders the first
 * one and swaps it in.
 */
package eu.kanade.tachiyomi.ui.component

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import eu.kanade.tachiyomi.util.system.getActivity
import kotlin.time.Duration
import kotlinx.coroutines.delay

class BannerView(
    context: Context,
    private val showPolicy: ShowPolicy,
) : FrameLayout(context) {

    /**
     * AutoRefresh reloads every duration, while Once makes a single load request.
     */
    sealed class ShowPolicy {
        data class AutoRefresh(val duration: Duration) : ShowPolicy()
        data object Once : ShowPolicy()
    }

    private val activity = context.getActivity()

    private val adLoader = TTAdSdk.getAdManager().createAdNative(activity)

    private val adSlot = AdSlot.Builder()
        .setCodeId("104184856")
        .setExpressViewAcceptedSize(300F, 50F)
        .build()

    /**
     * Epoch milliseconds before which the auto loop skips reloads; 0 means no hold.
     */
    private var nextShowTime = 0L
    private var isClosed = false
    private var isStarted = false
    private var shownAd: TTNativeExpressAd? = null

    fun isStarted(): Boolean = isStarted

    /**
     * Under AutoRefresh this never returns, so it needs a coroutine that can be cancelled, and
     * cancellation ends it at the delay; under Once it returns after one load request.
     */
    suspend fun start() {
        isStarted = true
        when (val policy = showPolicy) {
            is ShowPolicy.AutoRefresh -> {
                loadBannerView()
                while (true) {
                    delay(policy.duration)
                    // Ticks that fall before a hold set by a manual refresh or a dislike are
                    // skipped, not queued.
                    if (nextShowTime < System.currentTimeMillis()) {
                        loadBannerView()
                    }
                }
            }

            ShowPolicy.Once -> loadBannerView()
        }
    }

    fun refreshManually() {
        loadBannerView()
        if (showPolicy is ShowPolicy.AutoRefresh) {
            // Holds off automatic reloads for two intervals after a manual one, for example 60000
            // ms for a 30 second duration.
            nextShowTime = System.currentTimeMillis() + showPolicy.duration.inWholeMilliseconds * 2
        }
    }

    private fun loadBannerView() {
        adLoader.loadBannerExpressAd(
            adSlot,
            object : TTAdNative.NativeExpressAdListener {
                override fun onError(code: Int, message: String?) {
                }

                override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
                    // Only the first ad is used, and a null or empty list leaves the current
                    // banner in place.
                    if (!ads.isNullOrEmpty()) {
                        val ad = ads[0]
                        ad.setExpressInteractionListener(
                            object : TTNativeExpressAd.ExpressAdInteractionListener {
                                override fun onAdClicked(view: View?, type: Int) {
                                }

                                override fun onAdShow(view: View?, type: Int) {
                                }

                                override fun onRenderFail(view: View?, msg: String?, code: Int) {
                                }

                                override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                                }
                            },
                        )
                        ad.setDislikeCallback(
                            activity,
                            object : TTAdDislike.DislikeInteractionCallback {
                                override fun onShow() {
                                }

                                override fun onSelected(position: Int, value: String?, enforce: Boolean) {
                                    // On a dislike the banner is cleared; under AutoRefresh
                                    // reloads are held for a random whole 3 to 6 minutes, for
                                    // example 4 gives 240000 ms, while under Once nothing reloads
                                    // until refreshManually.
                                    removeAllViews()
                                    isClosed = true
                                    if (showPolicy is ShowPolicy.AutoRefresh) {
                                        nextShowTime = System.currentTimeMillis() +
                                            (3..6).random() * 60 * 1000
                                    }
                                }

                                override fun onCancel() {
                                }
                            },
                        )
                        // Replaces any earlier banner so only one child remains and frees its ad; a
                        // null view keeps the current one.
                        ad.render()
                        ad.expressAdView?.let {
                            removeAllViews()
                            addView(it)
                            shownAd?.destroy()
                            shownAd = ad
                        }
                    }
                }
            },
        )
    }
}
