/*
 * Shows a launch screen that first asks for a fixed set of runtime permissions. It then either
 * goes straight to a splash ad, when brought back from the background, or checks for an app update
 * before the ad. onCreate builds a Compose UI whose LaunchedEffect drives this sequence.
 * requestAdPermissionsIfNeeded suspends until onRequestPermissionsResult resumes it through the
 * shared permissionContinuation field. A FrameLayout remembered in the composition is embedded
 * with AndroidView and given to the ad loader as the container the ad renders into. Load failure,
 * render failure and ad close each end in onSplashFinished, which either closes this screen or
 * replaces the task with MainActivity.
 */
package eu.kanade.tachiyomi.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import eu.kanade.presentation.theme.TachiyomiTheme
import eu.kanade.tachiyomi.R
import eu.kanade.tachiyomi.data.verification.Version
import eu.kanade.tachiyomi.util.ApplicationInfoContainer
import eu.kanade.tachiyomi.util.VerificationUtil
import eu.kanade.tachiyomi.util.ads.AdFreeFlag
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import uy.kohesive.injekt.injectLazy
import kotlin.coroutines.resume

/**
 * 广告屏
 */
class SplashAdScreenActivity : AppCompatActivity() {

    companion object {
        /**
         * Boolean intent extra read in onCreate into isFromBackground; when it is absent the value
         * is false, which is treated as a cold start.
         */
        const val EXTRA_FROM_BACKGROUND = "from_background"
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
         * only this request resumes the waiting coroutine.
         */
        private const val REQUEST_AD_PERMISSIONS = 1145
    }

    // 如果为true,为从后台切换到前台的广告展示, 而不是冷启动. 处理后,应finish该广告页
    var isFromBackground = false
    /**
     * Holds the suspended permission request between requestPermissions and its result callback,
     * and is null when nothing is waiting. It is cleared both on result and on cancellation, so an
     * old continuation is not resumed twice.
     */
    private var permissionContinuation: CancellableContinuation<in Unit>? = null
    /**
     * Resolved on first access and used only by the update check on the cold-start path.
     */
    private val verificationUtil: VerificationUtil by injectLazy()

    /**
     * 闪屏广告流程结束时调用该函数
     * 首次进入App: 跳转到主页
     * 从后台切回时: 结束该页
     */
    private fun onSplashFinished() {
        if (isFromBackground) {
            finish()
        } else {
            // NEW_TASK together with CLEAR_TASK removes this splash activity from the task, so
            // Back from MainActivity does not return here even though finish is not called.
            val intent =
                Intent(this, MainActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

    private fun loadSplashAd(container: ViewGroup) {
        val dataContainer = Injekt.get<ApplicationInfoContainer>()

        // 判断是否应该显示广告, 不显示也走下面的流程
        AdFreeFlag.disableAds = dataContainer.applicationInfo.disableAds
        showSplashAd(container)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before setContent so that the LaunchedEffect below already sees the correct mode.
        isFromBackground = intent.getBooleanExtra(EXTRA_FROM_BACKGROUND, false)

        setContent {
            TachiyomiTheme {
                CompositionLocalProvider(
                    LocalTextStyle provides MaterialTheme.typography.bodySmall,
                    LocalContentColor provides MaterialTheme.colorScheme.onBackground,
                ) {
                    val uriHandler = LocalUriHandler.current

                    val showUpdateDialog = remember { mutableStateOf(false) }
                    val latestVersion = remember { mutableStateOf(Version()) }
                    // Remembered so the same FrameLayout survives recompositions. AndroidView's
                    // factory returns it, and the ad callbacks hold a reference to it, so a fresh
                    // instance would leave the ad drawing into a detached view.
                    val layout = remember { FrameLayout(this) }
                    // Keyed on Unit, so it runs once when the composition starts. The permission
                    // prompt comes first and suspends until answered; then the flow goes either to
                    // the ad or to the update check. Coming from the background, no update check
                    // happens at all.
                    LaunchedEffect(Unit) {
                        requestAdPermissionsIfNeeded()
                        if (isFromBackground) {
                            loadSplashAd(layout)
                            return@LaunchedEffect
                        }

                        // The integer versionCode of this app's own package is what checkUpdate
                        // compares against.
                        val currentVersion = packageManager.getPackageInfo(packageName, 0).versionCode
                        // A non-null result shows the update dialog instead of the ad, and
                        // loadSplashAd is deferred until that dialog is dismissed.
                        val version = verificationUtil.checkUpdate(2705, currentVersion)

                        if (version != null) {
                            // 当有版本更新
                            showUpdateDialog.value = true
                            latestVersion.value = version
                        } else {
                            loadSplashAd(layout)
                        }
                    }

                    TachiyomiTheme {
                        if (showUpdateDialog.value) {
                            // Dismissing hides the dialog and proceeds to the ad only when the
                            // version is not a forced update. A forced update keeps the dialog up,
                            // so the ad and MainActivity are never reached from here. The update
                            // button opens the version's url without closing the dialog.
                            AlertDialog(onDismissRequest = {
                                if (!latestVersion.value.isForceUpdate()) {
                                    showUpdateDialog.value = false
                                    loadSplashAd(layout)
                                }
                            },
                                confirmButton = {
                                    TextButton(
                                        onClick = {
                                            uriHandler.openUri(latestVersion.value.url)
                                        },
                                    ) {
                                        Text("更新")
                                    }
                                },
                                dismissButton = {},
                                title = {},
                                text = {
                                    Text(text = latestVersion.value.content)
                                },
                            )
                        }

                        // Box draws its children in order, so the AndroidView declared last lies
                        // above the icon and text, which stay visible only until the ad fills the
                        // container.
                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            // 整体居中
                            Column(
                                modifier = Modifier.align(Alignment.Center),
                                verticalArrangement = Arrangement.spacedBy(28.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.ic_application_icon),
                                    contentDescription = "application icon",
                                    modifier = Modifier
                                        .size(128.dp)
                                        .clip(MaterialTheme.shapes.large),
                                )

                                // Padding on an empty Spacer makes it 80dp tall (40dp on each
                                // side), and spacedBy adds 28dp on either side of it.
                                Spacer(modifier = Modifier.padding(40.dp))

                                Text("如遇打不开App的情况, \n请前往官网下载最新版本!")

                                TextButton(
                                    onClick = {
                                        uriHandler.openUri("http://app-website.example")
                                    },
                                ) { Text("前往官网") }
                            }

                            // factory runs once and returns the remembered layout rather than
                            // creating a new view.
                            AndroidView(
                                factory = { layout },
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                    }
                }
            }
        }
    }

    private suspend fun requestAdPermissionsIfNeeded() {
        // Only permissions not yet granted are requested; if all five are already granted, the
        // function returns without suspending.
        val permissions =
            listOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ).filter { checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
                .toTypedArray()

        if (permissions.isEmpty()) {
            return
        }

        // The continuation is stored before requestPermissions is called, so the result callback
        // can always find it.
        suspendCancellableCoroutine<Unit> { continuation ->
            permissionContinuation = continuation
            // If the coroutine is cancelled while waiting, for example because the composition
            // leaves, the field is cleared, but only if it still points to this continuation.
            continuation.invokeOnCancellation {
                if (permissionContinuation === continuation) {
                    permissionContinuation = null
                }
            }
            requestPermissions(permissions, REQUEST_AD_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Resumes whatever the grantResults hold, so a denial does not stop the ad flow. Reading
        // the field and nulling it before resuming makes a repeated callback with this code do
        // nothing.
        if (requestCode == REQUEST_AD_PERMISSIONS) {
            val continuation = permissionContinuation
            permissionContinuation = null
            continuation?.resume(Unit)
        }
    }

    private fun showSplashAd(container: ViewGroup) {
        // A new loader bound to this activity is created on every call.
        val adLoader = TTAdSdk.getAdManager().createAdNative(this)

        // The full screen size in pixels is passed as the accepted image size for the ad.
        val displayMetrics = resources.displayMetrics
        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels

        // 设置广告参数
        adLoader.loadSplashAd(
            AdSlot.Builder()
                .setImageAcceptedSize(widthPixels, heightPixels)
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .build(),
            object : TTAdNative.CSJSplashAdListener {
                override fun onSplashLoadSuccess(ad: CSJSplashAd) {
                    // Success here only attaches the ad view to the container; the close listener
                    // is registered later, in onSplashRenderSuccess.
                    ad.showSplashView(container)
                }

                override fun onSplashLoadFail(error: CSJAdError) {
                    Log.d("SplashAd", "onSplashLoadFail: " + error.code + " - " + error.msg)
                    // A load failure skips the ad and continues exactly as if it had been closed.
                    onSplashFinished()
                }

                override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                    // The close listener is registered only after rendering succeeds, so only a
                    // rendered ad can end the flow by closing; the click and show callbacks take
                    // no action.
                    ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                        /**
                         * 开屏广告关闭回调
                         */
                        override fun onSplashAdClose(ad: CSJSplashAd, code: Int) {
                            onSplashFinished()
                        }

                        /**
                         * 开屏广告点击事件
                         */
                        override fun onSplashAdClick(ad: CSJSplashAd) {
                        }

                        /**
                         * 开屏广告展示事件回调
                         */
                        override fun onSplashAdShow(ad: CSJSplashAd) {

                        }
                    })
                }

                override fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError) {
                    Log.d("SplashAd", "onSplashRenderFail: " + error.code + " " + error.msg)
                    // A render failure also continues the flow, so a broken ad does not leave the
                    // user on this screen.
                    onSplashFinished()
                }
            },
            3500,
        )
    }
}
