/*
 * Backs every typed preference with one private SharedPreferences file. Each getter builds an
 * AndroidPreference from a read lambda and a write lambda over the same key, so get reads the file
 * anew each time and set writes through an editor. One shared flow of changed keys feeds
 * changes(), filtered for each key.
 */
package tachiyomi.core.preference

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * The app's PreferenceStore, kept in one SharedPreferences file.
 */
class AndroidPreferenceStore(context: Context) : PreferenceStore {
    private val prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    /**
     * callbackFlow is cold, so each collector registers its own listener and removes it when
     * collection stops.
     */
    private val keyChanges = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> trySend(key) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    /**
     * The !! relies on a non-null default, since getString returns the default when the key is
     * absent.
     */
    override fun getString(key: String, defaultValue: String): Preference<String> =
        AndroidPreference(key, { getString(key, defaultValue)!! }) { putString(key, it) }

    override fun getLong(key: String, defaultValue: Long): Preference<Long> =
        AndroidPreference(key, { getLong(key, defaultValue) }) { putLong(key, it) }

    override fun getInt(key: String, defaultValue: Int): Preference<Int> =
        AndroidPreference(key, { getInt(key, defaultValue) }) { putInt(key, it) }

    override fun getBoolean(key: String, defaultValue: Boolean): Preference<Boolean> =
        AndroidPreference(key, { getBoolean(key, defaultValue) }) { putBoolean(key, it) }

    /**
     * toSet copies the set, since the set SharedPreferences returns must not be changed.
     */
    override fun getStringSet(key: String, defaultValue: Set<String>): Preference<Set<String>> =
        AndroidPreference(key, { getStringSet(key, defaultValue)!!.toSet() }) { putStringSet(key, it) }

    /**
     * A missing key gives the default without calling the deserializer.
     */
    override fun <T> getObject(
        key: String,
        defaultValue: T,
        serializer: (T) -> String,
        deserializer: (String) -> T,
    ): Preference<T> = AndroidPreference(
        key,
        { getString(key, null)?.let(deserializer) ?: defaultValue },
    ) { putString(key, serializer(it)) }

    private inner class AndroidPreference<T>(
        private val key: String,
        private val read: SharedPreferences.() -> T,
        private val write: SharedPreferences.Editor.(T) -> Unit,
    ) : Preference<T> {
        override fun get(): T = prefs.read()

        /**
         * apply writes to disk asynchronously, but the in-memory map changes at once, so a get
         * right after sees the new value.
         */
        override fun set(value: T) = prefs.edit().apply { write(value) }.apply()

        /**
         * onStart emits the key first, so a collector gets the current value before any change.
         */
        override fun changes() = keyChanges.filter { it == key }.onStart { emit(key) }.map { get() }
    }
}
