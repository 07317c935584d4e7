/*
 * A stored value of type T that can be read, written and observed over time.
 */
package tachiyomi.core.preference

import kotlinx.coroutines.flow.Flow

interface Preference<T> {
    fun get(): T

    fun set(value: T)

    /**
     * The current value, then each value stored after it.
     */
    fun changes(): Flow<T>
}
