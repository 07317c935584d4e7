/*
 * Decides on each call whether to refresh extensions by comparing a caller-given remote version,
 * and the built-in VERSION, against two strings kept in the preference store. A remote version of
 * "0" only unpacks built-in extensions when the app build changed. Any other value that differs
 * from the stored one leads to uninstall, download, record and update. update skips every
 * comparison.
 */
package eu.kanade.tachiyomi.util

import android.content.Context
import eu.kanade.tachiyomi.extension.OtherExtensionManager
import eu.kanade.tachiyomi.extension.util.ExtensionLoader
import tachiyomi.core.preference.Preference
import tachiyomi.core.preference.PreferenceStore
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import uy.kohesive.injekt.injectLazy

/**
 * 更新检查器单例，用于检查和更新扩展。
 */
object UpdateChecker {

    /**
     * Compared with the stored last install version, so any change to this string makes isUpdated
     * true.
     */
    const val VERSION = "4.0.5-2026-06-30T01:46Z"

    /** 首选项存储 */
    private val preferenceStore: PreferenceStore by injectLazy()

    /** 上次安装版本记录 */
    private val lastInstallVersionPreference: Preference<String> =
        preferenceStore.getString("lastInstallVersion")

    /** 判断当前应用版本是否已经更新 */
    private val isUpdated: Boolean =
        VERSION != lastInstallVersionPreference.get()

    /** 上次扩展版本记录 */
    private val extensionVersion: Preference<String> =
        preferenceStore.getString("lastExtensionVersion")

    /**
     * 检查扩展更新。
     * 如果版本已变化，则卸载所有私有扩展并更新。
     *
     * @param context 安卓上下文
     * @param remoteVersion 远程扩展版本
     * @param extensionUrl 扩展下载地址
     */
    suspend fun checkExtensionsUpdate(context: Context, remoteVersion: String, extensionUrl: String) {
        val otherExtensionManager: OtherExtensionManager = Injekt.get()
        // With "0" no download happens; isUpdated is computed once when this object is first used,
        // not on each call.
        if (remoteVersion == "0") {
            if (isUpdated) {
                lastInstallVersionPreference.set(VERSION)
                ExtensionLoader.unzipBuiltInExtensions(context)
            }
        } else if (extensionVersion.get() != remoteVersion) {
            // Recorded only after the download, so a call with the same remoteVersion tries again
            // if uninstalling or downloading threw.
            ExtensionLoader.uninstallAllPrivateExtension(context)
            ExtensionLoader.downloadExtensionsFrom(context, extensionUrl)
            extensionVersion.set(remoteVersion)
            // Runs after the new version is stored, so an exception here does not cause a
            // re-download on the next call with the same remoteVersion.
            otherExtensionManager.updateAllExtensions()
        }
    }

    /**
     * 执行扩展更新。
     * 如果提供扩展地址，则先从该地址下载扩展。
     * 之后更新所有扩展。
     *
     * @param context 安卓上下文
     * @param extensionUrl 扩展下载地址（可为空）
     */
    suspend fun update(context: Context, extensionUrl: String?) {
        val otherExtensionManager: OtherExtensionManager = Injekt.get()
        // A null URL keeps the installed files and only runs the update.
        if (extensionUrl != null) {
            ExtensionLoader.downloadExtensionsFrom(context, extensionUrl)
        }
        otherExtensionManager.updateAllExtensions()
    }
}
