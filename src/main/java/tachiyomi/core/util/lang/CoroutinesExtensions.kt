/*
 * Runs a suspending block on the IO dispatcher, then resumes the caller with the block's result.
 */
package tachiyomi.core.util.lang

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> withIOContext(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.IO, block)
