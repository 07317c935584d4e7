/*
 * Checks RangeTimeExecutor on a virtual clock. A test scheduler backs the dispatcher, so advancing
 * time runs the scheduled calls at once, and the counter records how often the action ran.
 */
package eu.kanade.tachiyomi.util

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class RangeTimeExecutorTest {
    private val scheduler = TestCoroutineScheduler()
    private var runs = 0
    /**
     * The range 1..1 and the count 2 give, in these tests, one run each minute and at most two
     * runs per start.
     */
    private val executor = RangeTimeExecutor(1..1, 2, StandardTestDispatcher(scheduler)) { runs++ }

    /**
     * The extra millisecond makes a call due exactly at the minute mark run.
     */
    private fun minutes(count: Int) = scheduler.advanceTimeBy(count * 60_000L + 1)

    @Test
    fun runsTheGivenTimesSkippingWhilePaused() {
        // Two run calls still give one run after a minute. Two paused minutes add nothing, and
        // after resume the second run comes and then no more.
        executor.run()
        executor.run()
        minutes(1)
        assertEquals(1, runs)
        executor.pause()
        minutes(2)
        assertEquals(1, runs)
        executor.resume()
        minutes(5)
        assertEquals(2, runs)
    }

    @Test
    fun resetRunsAgainAndStopEnds() {
        executor.run()
        minutes(1)
        // reset starts a new round, so two more runs come, to 3. After stop nothing runs, while a
        // new run call gives two more, to 5, and the executor is then no longer running.
        executor.reset()
        minutes(2)
        assertEquals(3, runs)
        executor.reset()
        executor.stop()
        minutes(5)
        assertEquals(3, runs)
        executor.run()
        minutes(2)
        assertEquals(5, runs)
        assertFalse(executor.isRunning())
    }
}
