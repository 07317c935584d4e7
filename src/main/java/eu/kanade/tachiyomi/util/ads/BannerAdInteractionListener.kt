/*
 * Logs each banner event under AD_TAG. Clicks, shows and render success are logged at debug level,
 * and render failures as errors with code and message. It changes no view or state.
 */
package eu.kanade.tachiyomi.util.ads

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import eu.kanade.tachiyomi.AD_TAG

class BannerAdInteractionListener : TTNativeExpressAd.ExpressAdInteractionListener {
    override fun onAdClicked(view: View?, type: Int) {
        Log.d(AD_TAG, "banner clicked")
    }

    override fun onAdShow(view: View?, type: Int) {
        Log.d(AD_TAG, "banner shown")
    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        Log.e(AD_TAG, "banner render failed: $code $msg")
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Log.d(AD_TAG, "banner rendered")
    }
}
