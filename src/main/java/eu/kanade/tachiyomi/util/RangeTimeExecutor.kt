/*
 * Repeatedly runs a suspend block on its own scope, first waiting a random number of minutes drawn
 * from range. run starts one countdown loop. pause skips runs without counting them, reset
 * restores the count, and stop cancels the loop.
 */
package eu.kanade.tachiyomi.util

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 *范围时间触发器.比如根据一定的时间间隔执行,随机时间间隔
 *
 */
class RangeTimeExecutor(
    private val range: IntRange,
    initialTimesToRun: Int,
    coroutineContext: CoroutineContext = Dispatchers.IO,
    private val block: suspend () -> Unit,
) {
    private var times = initialTimesToRun
    private val initialTimes = initialTimesToRun
    private var isPaused: Boolean = false
    private val scope = CoroutineScope(coroutineContext)
    private var job: Job? = null
    fun isRunning() = job?.isActive == true
    fun run() {
        // A second call while the loop runs is ignored, so only one loop runs.
        if (isRunning()) return
        job = scope.launch {
            // The loop stops only at exactly zero, so a negative starting count never ends and a
            // zero count never runs the block.
            while (times != 0) {
                val value = range.random()
                // Range values are minutes, so a draw of 2 waits 120000 ms.
                delay(value.toLong() * 60 * 1000)
                if (isPaused) {
                    continue
                }
                block.invoke()
                times--
            }
        }
    }

    fun stop() {
        job?.cancel()
    }

    fun reset() {
        times = initialTimes
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }
}
