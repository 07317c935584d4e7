/*
 * Holds an ApplicationInfo and marks whether it came online or is the offline default.
 */
package eu.kanade.tachiyomi.util

import eu.kanade.tachiyomi.data.verification.ApplicationInfo

sealed class ApplicationInfoContainer(
    val applicationInfo: ApplicationInfo,
) {
    data object Offline : ApplicationInfoContainer(ApplicationInfo())

    class Online(info: ApplicationInfo) : ApplicationInfoContainer(info)
}
