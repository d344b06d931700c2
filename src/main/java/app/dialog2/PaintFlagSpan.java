package app.dialog2;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

// Enables subpixel text rendering for the spanned text, both when drawing and when measuring
public class PaintFlagSpan extends MetricAffectingSpan {
    @Override public void updateDrawState(TextPaint tp) {
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    /**
     * Set while measuring too, so the width used for layout matches the drawn text.
     */
    @Override public void updateMeasureState(TextPaint tp) {
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
