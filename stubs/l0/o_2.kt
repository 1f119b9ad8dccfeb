// Stand-in for WorkManager's work spec (androidx.work is not served).
package l0

/** What to run: the worker class, the interval h and flex i in ms for periodic work, constraints j. */
class o_2(@JvmField val worker: Class<*>) {
    @JvmField var h = 0L
    @JvmField var i = 0L
    @JvmField var j: c0.d? = null

    companion object {
        @JvmField val x = "WorkSpec"
    }
}
