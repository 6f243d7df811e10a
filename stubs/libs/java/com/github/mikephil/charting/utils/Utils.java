// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// unit conversion and label drawing.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // This stub needs no Utils.init, while the library returns dp unconverted, with a log
        // message, until init has been called.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws text so that the point (x, y) sits at the anchor's share of its width and height,
     * turned by angleDegrees around that point. The paint's text alignment is respected.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float width = paint.measureText(text);
        float left = x - width * anchor.x;
        float baseline = y - (fm.descent - fm.ascent) * anchor.y - fm.ascent;
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            left += width / 2;
        } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
            left += width;
        }
        c.save();
        c.rotate(angleDegrees, x, y);
        c.drawText(text, left, baseline, paint);
        c.restore();
    }
}
