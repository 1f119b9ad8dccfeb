// Stand-in for androidx.work's worker classes (androidx.work is not served): only the members this
// app calls. The scheduler that runs them is androidx.work.impl.WorkManagerImpl.
package androidx.work

import android.content.Context
import app.work.constraints.DoWorkSuspendLambda
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WorkerParameters

abstract class ListenableWorker(context: Context, params: WorkerParameters) {
    val applicationContext: Context = context.applicationContext

    abstract fun startWork(): ListenableFuture<Result>

    /**
     * Here success() and failure() each give one shared instance. WorkManager's versions make a
     * new Result on every call, and WorkManager also has retry().
     */
    class Result private constructor() {
        companion object {
            private val SUCCESS = Result()
            private val FAILURE = Result()

            @JvmStatic fun success() = SUCCESS

            @JvmStatic fun failure() = FAILURE
        }
    }
}

abstract class Worker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    abstract fun doWork(): Result

    override fun startWork(): ListenableFuture<Result> = Futures.immediateFuture(doWork())
}

abstract class CoroutineWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    val future: SettableFuture<Result> = SettableFuture.create()

    abstract suspend fun doWork(): Result

    @Suppress("UNCHECKED_CAST")
    override fun startWork(): ListenableFuture<Result> {
        CoroutineScope(Dispatchers.Default).launch(block = DoWorkSuspendLambda(this, null) as suspend CoroutineScope.() -> Unit)
        return future
    }
}
