package app.text.match

/**
 * The ranges of [text] between delimiters; [nextMatch] gives the index and length of the next
 * delimiter from an index on, or null when there is none.
 */
class DelimitedSequence(val text: CharSequence, val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?) : Sequence<IntRange> {
    override fun iterator(): Iterator<IntRange> = MatchRangeIterator(this) as Iterator<IntRange>
}
