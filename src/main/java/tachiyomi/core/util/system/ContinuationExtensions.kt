/*
 * Wraps a continuation so that repeated or racing resumes reach the original only once.
 */
package tachiyomi.core.util.system

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation

/**
 * A continuation that passes on the first result and ignores every later one.
 */
fun <T> Continuation<T>.resumeOnce(): Continuation<T> {
    val resumed = AtomicBoolean(false)
    // compareAndSet lets exactly one caller through, even across threads, and every later result
    // is dropped silently rather than throwing.
    return Continuation(context) { if (resumed.compareAndSet(false, true)) resumeWith(it) }
}
