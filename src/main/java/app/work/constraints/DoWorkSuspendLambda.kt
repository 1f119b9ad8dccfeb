/*
 * Runs a CoroutineWorker's doWork as a hand-built suspend lambda and completes the worker's future
 * with its result or its exception. invoke makes a fresh copy through create and starts it; state
 * 0 starts doWork, state 1 means doWork suspended and has now resumed, and any other state is
 * rejected.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.work.constraints

import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class DoWorkSuspendLambda(
    val worker: CoroutineWorker,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * 0 before doWork starts and 1 after, so a later resume knows its result comes from doWork.
     */
    var state = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return DoWorkSuspendLambda(worker, completion as Continuation<Any?>?) as Continuation<Unit>
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as DoWorkSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val future = worker.future
        if (state == 0 || state == 1) {
            var value: Any?
            if (state == 0) {
                // A failed initial result is rethrown, not stored in the future
                result.getOrThrow()
            }
            try {
                if (state != 0) {
                    value = result.getOrThrow()
                } else {
                    state = 1
                    // doWork runs on the current thread until it first suspends; this object is
                    // then the continuation that resumes with its result.
                    value = worker::doWork.startCoroutineUninterceptedOrReturn(this)
                    if (value === COROUTINE_SUSPENDED) return value
                }
                // A value that is not a ListenableWorker.Result makes this cast throw, and the
                // catch turns that into a failed future.
                future.set(value as ListenableWorker.Result)
            } catch (t: Throwable) {
                future.setException(t)
            }
            return Unit
        }
        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
}
