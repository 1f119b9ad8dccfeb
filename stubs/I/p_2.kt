// Stand-in for WorkManager's request builder (androidx.work is not served).
package I

import androidx.work.WorkRequest
import app.work.constraints.u_2
import app.work.constraints.z_2

/** Builds a request for the worker class; kind 0 is one-time work, 1 periodic work. */
abstract class p_2(worker: Class<*>, private val kind: Int) {
    /** The spec of the request being built. */
    @JvmField val b = l0.o_2(worker)

    fun b(): WorkRequest = if (kind == 0) u_2(b) else z_2(b)
}
