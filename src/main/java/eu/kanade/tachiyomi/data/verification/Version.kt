/*
 * Serializable release record that maps complete_package to url and force to forceUpdate.
 */
package eu.kanade.tachiyomi.data.verification

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Version(
    val number: Int = 0,
    @SerialName("complete_package")
    val url: String = "",
    @SerialName("force")
    private val forceUpdate: Int = 0,
    val content: String = "",
) {
    /**
     * Only 1 forces an update; the default 0 and any other value do not.
     */
    fun isForceUpdate(): Boolean = forceUpdate == 1
}
