/*
 * Splits input.text into the index ranges between matches from input.nextMatch, whose result is
 * read as a match index and length. Ranges are produced lazily: hasNext and next call
 * calculateNext only while nextState is -1, and next sets it back to -1 after returning each
 * range.
 */
package app.text.match

class MatchRangeIterator(val input: DelimitedSequence) : java.util.Iterator<IntRange> {
    var nextState = -1
    var nextItem: IntRange? = null
    var currentStartIndex: Int = 0.coerceIn(0, input.text.length)
    /**
     * Set to -1 once the trailing range has been produced, so the following calculateNext reports
     * the end.
     */
    var nextSearchIndex = currentStartIndex

    // Computes the next range and sets nextState to 1, or to 0 when done
    fun calculateNext() {
        if (nextSearchIndex < 0) {
            nextState = 0
            nextItem = null
            return
        }

        if (nextSearchIndex <= input.text.length) {
            val match = input.nextMatch(input.text, nextSearchIndex)
            if (match == null) {
                nextItem = currentStartIndex..input.text.lastIndex
                nextSearchIndex = -1
            } else {
                val index = match.first
                val length = match.second
                nextItem = currentStartIndex until index
                currentStartIndex = index + length
                // An empty match moves the search one place forward so the same position is not
                // matched again; e.g. "a,b" with a match at 1 of length 1 yields 0..0, then 2..2.
                nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
            }
        } else {
            nextItem = currentStartIndex..input.text.lastIndex
            nextSearchIndex = -1
        }
        nextState = 1
    }

    override fun hasNext(): Boolean {
        if (nextState == -1) calculateNext()
        return nextState == 1
    }

    override fun next(): IntRange {
        if (nextState == -1) calculateNext()
        if (nextState == 0) throw NoSuchElementException()
        val result = nextItem as IntRange
        nextItem = null
        nextState = -1
        return result
    }

    override fun remove(): Unit {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
