/*
 * Hosts the share-with-friends screen. It first requests write storage permission and shows a
 * waiting spinner until the permission is granted. Then, unless the injected application info
 * marks the app offline, it starts the view model and renders ShareContent above a banner ad. User
 * actions from ShareContent go to ShareScreenViewModel methods, and the model's state flow drives
 * a loading dialog and one message dialog at a time, each of which calls closeDialog when
 * dismissed. parseShareSpecifications turns the reward tier list into the text shown in the rules
 * dialog.
 */
package eu.kanade.tachiyomi.ui.setting.share

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.google.accompanist.permissions.rememberPermissionState
import eu.kanade.presentation.components.AppBar
import eu.kanade.presentation.components.SingleTextDialog
import eu.kanade.presentation.util.Screen
import eu.kanade.tachiyomi.R
import eu.kanade.tachiyomi.ui.component.AdView
import eu.kanade.tachiyomi.ui.component.alertdialog.LoadingDialog
import eu.kanade.tachiyomi.util.ads.BannerAdUtil
import eu.kanade.tachiyomi.util.ApplicationInfoContainer
import eu.kanade.tachiyomi.util.system.getActivity
import tachiyomi.presentation.core.components.material.Scaffold
import uy.kohesive.injekt.injectLazy

class ShareScreen : Screen() {

    @Composable
    override fun Content() {
        // request write_external permission
        var checkingPermission by remember { mutableStateOf(true) }
        val permissionState = rememberPermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            // The callback receives whether the permission was granted; a denial keeps
            // checkingPermission true, so the spinner branch below stays on screen.
            checkingPermission = !it
        }
        LaunchedEffect(Unit) {
            // Because it is keyed on Unit, the request is launched once when the screen enters
            // composition, not on each recomposition.
            permissionState.launchPermissionRequest()
        }
        val navigator = LocalNavigator.currentOrThrow
        val context = LocalContext.current
        val applicationInfoContainer: ApplicationInfoContainer by injectLazy()
        // Offline mode is recognised only by the runtime subtype of the injected container; the
        // download URL is read in either case for the copied invite text.
        val isOffline = applicationInfoContainer is ApplicationInfoContainer.Offline
        val downloadUrl = applicationInfoContainer.applicationInfo.downloadUrl
        // rememberScreenModel creates the model once for this screen and keeps it across
        // recompositions; the model receives the context and the app_id string resource.
        val screenModel = rememberScreenModel {
            ShareScreenViewModel(context, context.getString(R.string.app_id))
        }
        val state by screenModel.state.collectAsState()

        Scaffold(
            topBar = { scrollBehavior ->
                AppBar(
                    title = stringResource(R.string.label_share_with_friends),
                    navigateUp = { navigator.pop() },
                    scrollBehavior = scrollBehavior,
                )
            }
        ) { paddingValues ->
            if (checkingPermission) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator()
                    Text(text = "检查权限中。。。")
                    Text(text = "如长时间等待请检查是否给予读写文件权限！！！")
                }
                // Returning here skips the offline notice, initialization, content and dialogs
                // until the permission is granted.
                return@Scaffold
            }

            if (isOffline) {
                Box(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                ) {
                    Text(text = "当前处于离线模式，无法使用分享功能！！！")
                }
            } else {
                // initialize runs once, on the first composition after the permission check
                // passes, and only when the app is not offline.
                LaunchedEffect(Unit) {
                    screenModel.initialize()
                }
            }


            // The loading dialog is drawn on top of the content rather than replacing it.
            if (state.isLoading) {
                LoadingDialog()
            }

            Column {
                // The copy callback puts a multi-line invite message on the clipboard, built from
                // the app name, the given code and the download URL. trimIndent strips the shared
                // leading spaces and the blank first and last lines, and a short toast then
                // confirms the copy.
                ShareContent(
                    state = state,
                    onActive = screenModel::activeShareCode,
                    onCopyLocalShareCode = {
                        val clipboard =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(
                            ClipData.newPlainText(
                                null,
                                """
                        ${context.getString(R.string.application_name)} 输入我的邀请码【$it】
                        国、日、韩、漫应有尽有，让你看漫自由
                        下载地址$downloadUrl
                    """.trimIndent(),
                            ),
                        )
                        Toast.makeText(context, "已经复制到剪切板", Toast.LENGTH_SHORT).show()
                    },
                    onClickWatchDetails = screenModel::showShareSpecifications,
                    onRefreshInvited = screenModel::refreshTotalInvited,
                    onClickIncentive = screenModel::showLastIncentive,
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(paddingValues),
                )
                // The banner is loaded through the hosting Activity; getActivity()!! throws if the
                // context does not resolve to one.
                AdView(
                    modifier = Modifier.fillMaxWidth(),
                    onCreated = {
                        BannerAdUtil.loadBannerAd(context.getActivity()!!, it)
                    },
                )
            }

            // state.dialog holds a single value, so at most one dialog shows at a time; null or
            // unlisted dialog types show nothing.
            when (val dialog = state.dialog) {
                is ShareScreenViewModel.Dialog.NetworkError -> {
                    SingleTextDialog(
                        message = "网络错误!!!",
                        onDismissRequest = { screenModel.closeDialog() },
                    )
                }
                is ShareScreenViewModel.Dialog.ShareSpecifications -> {
                    SingleTextDialog(
                        message = parseShareSpecifications(dialog.rules),
                        onDismissRequest = { screenModel.closeDialog() },
                    )
                }

                is ShareScreenViewModel.Dialog.ActiveSuccess -> {
                    SingleTextDialog(
                        message = "激活成功",
                        onDismissRequest = { screenModel.closeDialog() },
                    )
                }
                is ShareScreenViewModel.Dialog.GetIncentive -> {
                    val rule = dialog.rule
                    // A freeAdDays of -1 marks the permanent tier, so the end dates are left out;
                    // otherwise the message names the granted days and the two end dates carried
                    // by the dialog.
                    SingleTextDialog(
                        message = if (rule.freeAdDays == -1) {
                            """
                                获得永久免广告，
                                解锁永久源奖励！！！
                            """.trimIndent()
                        } else {
                            """
                                获得${rule.freeAdDays}天免广告，
                                解锁${rule.premiumSourceDays}天源！！！
                                
                                免广告于${dialog.adsEnd}到期
                                解锁源于${dialog.premiumSourceEnd}到期  
                            """.trimIndent()
                        },
                        onDismissRequest = { screenModel.closeDialog() },
                    )
                }
                is ShareScreenViewModel.Dialog.Custom -> {
                    SingleTextDialog(
                        message = dialog.message,
                        onDismissRequest = { screenModel.closeDialog() },
                    )
                }

                else -> {}
            }
        }
    }
}

internal fun parseShareSpecifications(shareSpecifications: List<Rule>) =
    buildString {
        for (rule in shareSpecifications) {
            // A freeAdDays of -1 is treated as permanent for both rewards; premiumSourceDays is
            // not checked on this path.
            if (rule.freeAdDays == -1) {
                append("${rule.needInvited}人 永久免广告 永久解锁源")
                appendLine()
            } else {
                append("${rule.needInvited}人 免广告${rule.freeAdDays}天 解锁源${rule.premiumSourceDays}天")
                appendLine()
            }
        }
    }.trim()
