/*
 * A value object for text layout settings: a paint, a text direction heuristic, a break strategy
 * and a hyphenation frequency. It is built either from raw values or from a platform
 * PrecomputedText.Params. equals and hashCode compare the paint by its measurable attributes
 * rather than by identity, so separately created paints with matching settings count as equal. All
 * fields are final and set once in a constructor.
 */
package text;

import android.graphics.Paint;
import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {
    /**
     * Break strategy and hyphenation frequency hold the platform layout constants exactly as
     * passed in.
     */
    public final int breakStrategy;
    public final int hyphenationFrequency;
    public final TextPaint paint;
    public final TextDirectionHeuristic textDirection;

    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic textDir, int breakStrategy, int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new PrecomputedText.Params.Builder(paint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDir).build();
        }
        this.paint = paint;
        this.textDirection = textDir;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    @Override
    public final boolean equals(Object other) {
        // Paints with the same size, scale, skew, spacing, features, flags, locales, typeface and
        // elegant text height are equal. The direction heuristic is compared by reference.
        if (other == this) {
            return true;
        }
        if (!(other instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams p = (TextLayoutParams) other;
        // Font feature settings go through TextUtils.equals, so two null strings match, and the
        // typeface check is written to handle a null typeface on either side.
        return this.breakStrategy == p.breakStrategy && this.hyphenationFrequency == p.hyphenationFrequency && this.paint.getTextSize() == p.paint.getTextSize() && this.paint.getTextScaleX() == p.paint.getTextScaleX() && this.paint.getTextSkewX() == p.paint.getTextSkewX() && this.paint.getLetterSpacing() == p.paint.getLetterSpacing() && TextUtils.equals(this.paint.getFontFeatureSettings(), p.paint.getFontFeatureSettings()) && this.paint.getFlags() == p.paint.getFlags() && this.paint.getTextLocales().equals(p.paint.getTextLocales()) && (this.paint.getTypeface() == null ? p.paint.getTypeface() == null : this.paint.getTypeface().equals(p.paint.getTypeface())) && this.paint.isElegantTextHeight() == p.paint.isElegantTextHeight() && this.textDirection == p.textDirection;
    }

    @Override
    public final int hashCode() {
        // Hashes a subset of the attributes that equals compares, leaving out font feature
        // settings, so equal objects still get equal hashes.
        return Objects.hash(this.paint.getTextSize(), this.paint.getTextScaleX(), this.paint.getTextSkewX(), this.paint.getLetterSpacing(), this.paint.getFlags(), this.paint.getTextLocales(), this.paint.getTypeface(), this.paint.isElegantTextHeight(), this.textDirection, this.breakStrategy, this.hyphenationFrequency);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("textSize=" + this.paint.getTextSize());
        builder.append(", textScaleX=" + this.paint.getTextScaleX());
        builder.append(", textSkewX=" + this.paint.getTextSkewX());
        builder.append(", letterSpacing=" + this.paint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + this.paint.isElegantTextHeight());
        builder.append(", textLocale=" + this.paint.getTextLocales());
        builder.append(", typeface=" + this.paint.getTypeface());
        // Font variation settings are read only from API 26, where Paint exposes them; they are
        // printed but play no part in equals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.append(", variationSettings=" + this.paint.getFontVariationSettings());
        }
        builder.append(", textDir=" + this.textDirection);
        builder.append(", breakStrategy=" + this.breakStrategy);
        builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }

    /**
     * Copies the paint, direction, break strategy and hyphenation frequency from platform params,
     * which exist only from API 28.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }
}
