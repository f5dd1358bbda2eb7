/*
 * A text span that draws and measures its text with its own Typeface, and fakes bold or italic on
 * the paint when the paint's current style or the span's style flags ask for it. Both
 * updateDrawState and updateMeasureState go through the same helper, so measuring and drawing see
 * the same typeface and the same fake styling.
 */
package de.talvovio.meincongstar.shared.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private Typeface typeface;
    private int styleFlags;

    public CustomTypefaceSpan(Typeface typeface, int styleFlags) {
        super("");
        this.typeface = typeface;
        this.styleFlags = styleFlags;
    }

    private void applyTypefaceToPaint(Paint paint, Typeface newTypeface) {

        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Combines the paint's existing style with the span's flags. For example, an already
        // italic paint and BOLD flags give both fake bold and a -0.25 skew.
        int fake = oldStyle | styleFlags;

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        // Set only after the checks above, because those read the paint's previous typeface.
        paint.setTypeface(newTypeface);
    }

    public int getStyleFlags() {
        return styleFlags;
    }

    public void setStyleFlags(int styleFlags) {
        this.styleFlags = styleFlags;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void updateDrawState(TextPaint drawState) {
        applyTypefaceToPaint(drawState, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypefaceToPaint(paint, typeface);
    }
}
