/*
 * Hands out typed preferences by key, and each one falls back to its default while nothing is
 * stored under that key. getObject stores any type as a string, using the serializer to write it
 * and the deserializer to read it back.
 */
package tachiyomi.core.preference

interface PreferenceStore {
    fun getString(key: String, defaultValue: String = ""): Preference<String>

    fun getLong(key: String, defaultValue: Long = 0): Preference<Long>

    fun getInt(key: String, defaultValue: Int = 0): Preference<Int>

    fun getBoolean(key: String, defaultValue: Boolean = false): Preference<Boolean>

    fun getStringSet(key: String, defaultValue: Set<String> = emptySet()): Preference<Set<String>>

    fun <T> getObject(
        key: String,
        defaultValue: T,
        serializer: (T) -> String,
        deserializer: (String) -> T,
    ): Preference<T>
}
