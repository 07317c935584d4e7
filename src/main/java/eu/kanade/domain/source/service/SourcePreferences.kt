/*
 * Stores the map of extensions added by URL as one preference, written as a JSON string and read
 * back into a map, or an empty map when unset.
 */
package eu.kanade.domain.source.service

import kotlinx.serialization.json.Json
import tachiyomi.core.preference.PreferenceStore

class SourcePreferences(private val preferenceStore: PreferenceStore) {
    /**
     * Extensions added by URL: url -> extension name.
     */
    fun otherSources() = preferenceStore.getObject<MutableMap<String, String>>(
        "other_sources",
        mutableMapOf(),
        { Json.encodeToString(it) },
        { Json.decodeFromString(it) },
    )
}
