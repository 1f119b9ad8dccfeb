/*
 * Pairs a content URI with a descendants flag, equal only to an object of exactly this class with
 * both fields equal, and hashed from uri times 31 plus the flag's hash to agree with that.
 */
package app.work.constraints

import android.net.Uri

class ContentUriTrigger(
    val triggersForDescendants: Boolean,
    val uri: Uri,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (ContentUriTrigger::class.java != other?.javaClass) return false
        other as ContentUriTrigger
        if (uri != other.uri) return false
        return triggersForDescendants == other.triggersForDescendants
    }

    override fun hashCode(): Int {
        val result = uri.hashCode() * 31
        return triggersForDescendants.hashCode() + result
    }
}
