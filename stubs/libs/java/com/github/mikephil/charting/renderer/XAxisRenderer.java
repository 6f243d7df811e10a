// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// draws the x axis labels, one per label value of the axis, each through drawLabel.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {

    protected XAxis mXAxis;
    protected ViewPortHandler mViewPortHandler;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
    }

    /** Draws the labels centred under their values, just below the content area. */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.mEnabled || !mXAxis.mDrawLabels) {
            return;
        }
        mAxisLabelPaint.setTextSize(mXAxis.mTextSize);
        mAxisLabelPaint.setColor(mXAxis.mTextColor);
        mAxisLabelPaint.setTypeface(mXAxis.mTypeface);
        RectF content = mViewPortHandler.getContentRect();
        // Labels always go 4 dp below the content here, while the library places them by the axis
        // position and its y offset.
        float y = content.bottom + Utils.convertDpToPixel(4f);
        MPPointF anchor = new MPPointF(0.5f, 0f);
        for (float value : mXAxis.labelValues()) {
            // The angle is always 0 here, while the library passes the axis label rotation angle.
            drawLabel(c, mXAxis.label(value), mTrans.pixelX(value), y, anchor, 0f);
        }
    }

    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees);
    }
}
