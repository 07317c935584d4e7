/*
 * Loads the application info once and stores the result in the shared reference. A failure stores
 * Offline. A success stores Online and may start an extension update check.
 */
package eu.kanade.tachiyomi

import android.content.Context
import eu.kanade.tachiyomi.util.ApplicationInfoContainer
import eu.kanade.tachiyomi.util.UpdateChecker
import eu.kanade.tachiyomi.util.VerificationUtil
import kotlin.jvm.internal.Ref

internal suspend fun registerInjectablesLoad(
    verificationUtil: VerificationUtil,
    appInfoContainer: Ref.ObjectRef<ApplicationInfoContainer>,
    context: Context
) {
    verificationUtil.loadApplicationInfo()
        .onFailure { appInfoContainer.element = ApplicationInfoContainer.Offline }
        .onSuccess {
            appInfoContainer.element = ApplicationInfoContainer.Online(it)

            // The update check runs only when both the extension version and the URL are non-null.
            // If either one is missing, it is skipped.
            it.extensionVersion?.let { extVersion ->
                it.extensionUrl11?.let { extUrl ->
                    UpdateChecker.checkExtensionsUpdate(context, extVersion, extUrl)
                }
            }
        }
}
