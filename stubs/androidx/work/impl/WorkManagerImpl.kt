// Stand-in for WorkManager's scheduler (androidx.work is not served): runs enqueued work on one
// background thread of the app.
package androidx.work.impl

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/** The app's one manager. */
class WorkManagerImpl private constructor(val context: Context) {
    val executor = Executors.newSingleThreadScheduledExecutor()

    /** The work last enqueued under each unique name. */
    val work = HashMap<String, Future<*>>()

    fun run(request: WorkRequest) {
        try {
            // Only the network type is checked, by polling. WorkManager also enforces the
            // charging, idle, battery and storage constraints.
            if (request.spec.constraints?.networkType == 2) {
                val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
                while (connectivity.activeNetworkInfo?.isConnected != true) Thread.sleep(500)
            }
            val worker = request.spec.worker.getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(context, WorkerParameters()) as ListenableWorker
            worker.startWork().get()
        } catch (e: Exception) {
            Log.e("WorkManager", "Work failed", e)
        }
    }

    companion object {
        private var instance: WorkManagerImpl? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): WorkManagerImpl {
            val app = context.applicationContext
            if (instance?.context !== app) instance = WorkManagerImpl(app)
            return instance!!
        }
    }
}

/** Unique work: policy 1 replaces unfinished work of that name, 2 keeps it and drops the new one. */
class WorkContinuationImpl(val manager: WorkManagerImpl, val name: String, val policy: Int, val requests: List<WorkRequest>, unused: Int) {
    fun enqueue() = synchronized(manager) {
        val old = manager.work[name]
        if (old != null && !old.isDone) {
            if (policy == 2) return
            old.cancel(true)
        }
        for (request in requests) {
            // Periodic work starts at once and repeats every intervalDuration, ignoring flex.
            // WorkManager enforces an interval of at least 15 minutes.
            manager.work[name] = if (request is PeriodicWorkRequest) {
                manager.executor.scheduleAtFixedRate({ manager.run(request) }, 0, request.spec.intervalDuration, TimeUnit.MILLISECONDS)
            } else {
                manager.executor.submit { manager.run(request) }
            }
        }
    }
}
