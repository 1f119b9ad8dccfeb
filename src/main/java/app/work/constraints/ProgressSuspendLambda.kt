/*
 * Suspend lambda written as a labelled state machine that hands a resumed value to the future of a
 * FutureWrapper. invoke starts a fresh copy made by create, ignores what it returns and returns
 * Unit; label 1 takes the stored wrapper and sets its future, and labels other than 0 and 1 are
 * rejected.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.work.constraints

import androidx.work.CoroutineWorker
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class ProgressSuspendLambda(
    val host: FutureWrapper,
    val worker: CoroutineWorker,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    var label = 0
    /**
     * Copied from host in label 0 and read back in label 1 after resuming.
     */
    var holder: FutureWrapper? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ProgressSuspendLambda(host, worker, completion as Continuation<Any?>?) as Continuation<Unit>
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        (create(p1, p2) as ProgressSuspendLambda).invokeSuspend(Result.success(Unit))
        return Unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.getOrThrow()
                holder = host
                label = 1
                throw IllegalStateException("Not implemented")
            }
            1 -> {
                val wrapper = holder!!
                // A failed result is rethrown here, so the future is set only on success.
                val value = result.getOrThrow()
                wrapper.future.set(value)
                return Unit
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }
}
