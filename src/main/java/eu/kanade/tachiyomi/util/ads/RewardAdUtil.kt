/*
 * Loads and shows a rewarded video ad and turns the result into a suspending Boolean. When ads are
 * disabled, loadRewardAd returns true at once. Otherwise it requests an ad with a fixed code id
 * and resumes false if loading fails. On a successful load it passes the ad and its wrapped
 * continuation to showRewardAd. That listener resumes true when the reward arrives and false when
 * the ad closes.
 */
package eu.kanade.tachiyomi.util.ads

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import tachiyomi.core.util.system.resumeOnce

object RewardAdUtil {

  fun showRewardAd(
    activity: Activity,
    rewardAd: TTRewardVideoAd,
    continuation: Continuation<Boolean>,
  ) {
    // Set only in onRewardArrived; onAdClose reads it to decide whether to load an interstitial ad
    // after a rewarded viewing.
    var isRewardArrived = false
    rewardAd.setRewardAdInteractionListener(
      object : TTRewardVideoAd.RewardAdInteractionListener {
        override fun onAdShow() {
        }

        override fun onAdVideoBarClick() {
        }

        override fun onAdClose() {
          if (isRewardArrived) {
            AdUtils.loadInterstitialAD(activity, "INTERSTITIAL_AD_CODE_ID")
          }
          // Every close resumes false. After a reward, this is a second resume of the same
          // continuation, which loadRewardAd supplies through resumeOnce.
          continuation.resume(false)
        }

        override fun onVideoComplete() {
        }

        override fun onVideoError() {
        }

        override fun onRewardArrived(isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle) {
          continuation.resume(true)
          isRewardArrived = true
        }

        @Deprecated("Deprecated in Java")
        override fun onRewardVerify(
          rewardVerify: Boolean,
          rewardAmount: Int,
          rewardName: String?,
          errorCode: Int,
          errorMsg: String?,
        ) {
        }

        override fun onSkippedVideo() {
        }
      },
    )
    rewardAd.showRewardVideoAd(activity)
  }

  /**
   * With ads disabled this resumes true at once and shows nothing; otherwise the result comes from
   * the ad listener, or is false when the ad fails to load.
   */
  suspend fun loadRewardAd(activity: Activity): Boolean = suspendCoroutine { cont ->
    if (AdFreeFlag.disableAds) {
      cont.resume(true)
    } else {
      // Both the load error and the listener in showRewardAd resume this one wrapped continuation,
      // not the raw one.
      val continuation = cont.resumeOnce()
      val ttAdNative = TTAdSdk.getAdManager()
        .createAdNative(activity)
      ttAdNative.loadRewardVideoAd(
        AdSlot.Builder()
          .setCodeId("REWARD_AD_CODE_ID")
          .setOrientation(1)
          .build(),
        object : TTAdNative.RewardVideoAdListener {
          override fun onError(code: Int, msg: String) {
            // A load failure gives false, the same result callers get from a close without a
            // reward.
            continuation.resume(false)
          }
          override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
            // Reached only after a successful load; the Boolean result now depends on the listener
            // that showRewardAd attaches.
            showRewardAd(activity, ad, continuation)
          }
          override fun onRewardVideoCached() {}
          override fun onRewardVideoCached(ad: TTRewardVideoAd) {}
        },
      )
    }
  }
}
