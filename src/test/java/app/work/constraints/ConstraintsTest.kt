/*
 * Tests ContentUriTrigger equality, ProgressSuspendLambda completing its holder's future, and
 * whether a CoroutineWorker's result or exception reaches the future that startWork returns. The
 * file-level suppression lets the tests use declarations not visible from this package.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.work.constraints

import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.delay
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConstraintsTest {
    private val done = ListenableWorker.Result.success()

    /**
     * Builds a CoroutineWorker on the test application whose doWork is the given block, so each
     * test picks what it returns, when it suspends and what it throws.
     */
    private fun worker(work: suspend () -> ListenableWorker.Result) =
        object : CoroutineWorker(RuntimeEnvironment.getApplication(), WorkerParameters()) {
            override suspend fun doWork() = work()
        }

    @Test
    fun triggersAreEqualForSameUriAndFlag() {
        val trigger = ContentUriTrigger(true, Uri.parse("content://a/b"))
        assertEquals(trigger, ContentUriTrigger(true, Uri.parse("content://a/b")))
        assertEquals(trigger.hashCode(), ContentUriTrigger(true, Uri.parse("content://a/b")).hashCode())
        assertNotEquals(trigger, ContentUriTrigger(false, Uri.parse("content://a/b")))
        assertNotEquals(trigger, ContentUriTrigger(true, Uri.parse("content://a/c")))
    }

    @Test
    fun progressFailsThenResumeCompletesFuture() {
        val host = FutureWrapper()
        val progress = ProgressSuspendLambda(host, worker { done }, null)
        val failure = assertThrows(IllegalStateException::class.java) { progress.invokeSuspend(Result.success(Unit)) }
        assertEquals("Not implemented", failure.message)
        // The failed call leaves the instance usable: a non-Unit result given afterwards is what
        // the future yields.
        progress.invokeSuspend(Result.success("50%"))
        assertEquals("50%", host.future.get())
    }

    @Test
    fun coroutineWorkerOutcomeLandsInFuture() {
        assertSame(done, worker { done }.startWork().get(5, SECONDS))
        assertSame(done, worker { delay(50); done }.startWork().get(5, SECONDS))
        // An exception thrown after a suspension reaches get() wrapped in ExecutionException, with
        // the original as its cause. The 5-second limits keep a future that never completes from
        // hanging the test.
        val failure = assertThrows(ExecutionException::class.java) {
            worker { delay(50); throw IOException("offline") }.startWork().get(5, SECONDS)
        }
        assertEquals("offline", failure.cause!!.message)
    }
}
