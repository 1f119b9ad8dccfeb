// Stand-in for WorkManager's work spec (androidx.work is not served).
package androidx.work.impl.model

import androidx.work.Constraints

/** What to run: the worker class, the interval and flex in ms for periodic work, its constraints. */
class WorkSpec(@JvmField val worker: Class<*>) {
    @JvmField var intervalDuration = 0L
    @JvmField var flexDuration = 0L
    @JvmField var constraints: Constraints? = null

    companion object {
        @JvmField val TAG = "WorkSpec"
    }
}
