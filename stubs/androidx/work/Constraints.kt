// Stand-in for WorkManager's constraints (androidx.work is not served); the scheduler reads only the
// network type, 2 meaning a connection is needed.
package androidx.work

import app.work.constraints.ContentUriTrigger

@Suppress("UNUSED_PARAMETER")
class Constraints(
    @JvmField val networkType: Int,
    requiresCharging: Boolean,
    requiresDeviceIdle: Boolean,
    requiresBatteryNotLow: Boolean,
    requiresStorageNotLow: Boolean,
    contentTriggerUpdateDelayMillis: Long,
    contentTriggerMaxDelayMillis: Long,
    contentUriTriggers: Set<ContentUriTrigger>,
)
