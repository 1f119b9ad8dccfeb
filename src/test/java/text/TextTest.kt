/*
 * Tests how DelimitedSequence cuts text into ranges, and TextLayoutParams' equality, its string
 * form and building it from the platform's PrecomputedText.Params.
 */
package text

import android.text.PrecomputedText
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import app.text.match.DelimitedSequence
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextTest {
    /**
     * Turns a delimiter search into the (index, length) pairs the sequence expects, and turns the
     * ranges into substrings.
     */
    private fun parts(text: String, delimiter: String) =
        DelimitedSequence(text) { t, from -> t.indexOf(delimiter, from).takeIf { it >= 0 }?.to(delimiter.length) }
            .map { text.substring(it) }.toList()

    // Robolectric's native paint keeps no elegant text height, so the paint answers it here
    private fun params(elegant: Boolean = false) = TextLayoutParams(object : TextPaint() {
        override fun isElegantTextHeight() = elegant
    }.apply { textSize = 14f }, TextDirectionHeuristics.LTR, 1, 0)

    @Test
    fun rangesLieBetweenDelimiters() {
        // A trailing delimiter leaves one empty piece, and empty text gives one empty range rather
        // than none. An empty delimiter matches at every index, so "ab" gives "", "a", "b", "".
        assertEquals(listOf("a", "bb", ""), parts("a;;bb;;", ";;"))
        assertEquals(listOf(""), parts("", ";"))
        assertEquals(listOf("", "a", "b", ""), parts("ab", ""))
        val ranges = DelimitedSequence("x") { _, _ -> null }.iterator()
        // When no delimiter is found, the whole text is the single range.
        assertEquals(0..0, ranges.next())
        assertFalse(ranges.hasNext())
        assertThrows(NoSuchElementException::class.java) { ranges.next() }
    }

    @Test
    fun layoutParamsCompareSettings() {
        assertEquals(params(), params())
        assertEquals(params().hashCode(), params().hashCode())
        // Elegant text height alone makes the two unequal, so equality covers paint settings.
        assertNotEquals(params(), params(elegant = true))
        assertTrue(params().toString().contains("textSize=14.0, textScaleX=1.0"))
        assertTrue(params().toString().contains("breakStrategy=1, hyphenationFrequency=0}"))
        val platform = PrecomputedText.Params.Builder(params().paint).setBreakStrategy(2)
            .setHyphenationFrequency(1).setTextDirection(TextDirectionHeuristics.RTL).build()
        val back = TextLayoutParams(platform)
        // The break strategy, hyphenation frequency and text direction are all read back from the
        // platform object.
        assertEquals(listOf(2, 1), listOf(back.breakStrategy, back.hyphenationFrequency))
        assertSame(TextDirectionHeuristics.RTL, back.textDirection)
    }
}
