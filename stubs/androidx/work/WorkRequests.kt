// Stand-in for WorkManager's requests and logger (androidx.work is not served).
package androidx.work

import android.util.Log
import androidx.work.impl.model.WorkSpec

/** A request to run a worker, as its builder makes it. */
abstract class WorkRequest(@JvmField val spec: WorkSpec) {
    abstract class Builder(worker: Class<*>) {
        /** The spec of the request being built. */
        @JvmField val workSpec = WorkSpec(worker)

        abstract fun build(): WorkRequest
    }
}

/** One-time work. */
class OneTimeWorkRequest(spec: WorkSpec) : WorkRequest(spec) {
    class Builder(worker: Class<*>) : WorkRequest.Builder(worker) {
        override fun build() = OneTimeWorkRequest(workSpec)
    }
}

/** Periodic work. */
class PeriodicWorkRequest(spec: WorkSpec) : WorkRequest(spec) {
    class Builder(worker: Class<*>) : WorkRequest.Builder(worker) {
        override fun build() = PeriodicWorkRequest(workSpec)
    }
}

object Logger {
    @JvmStatic fun get() = this

    fun warning(tag: String, message: String) {
        Log.w(tag, message)
    }
}
