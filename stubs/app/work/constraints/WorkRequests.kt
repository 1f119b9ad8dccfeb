// Stand-in for WorkManager's requests and logger (androidx.work is not served).
package app.work.constraints

import android.util.Log
import androidx.work.WorkRequest

class t_2(worker: Class<*>, kind: Int) : I.p_2(worker, kind)

/** One-time work. */
class u_2(spec: l0.o_2) : WorkRequest(spec)

/** Periodic work. */
class z_2(spec: l0.o_2) : WorkRequest(spec)

object r {
    @JvmStatic fun d() = this

    fun g(tag: String, message: String) {
        Log.w(tag, message)
    }
}
