package app.work.constraints

import com.google.common.util.concurrent.SettableFuture

/** Holds the future that a progress update completes. */
class FutureWrapper {
    val future: SettableFuture<Any?> = SettableFuture.create()
}
