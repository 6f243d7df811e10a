// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// a line chart that draws its LineData on a Canvas (lines, filled area, point circles), with a
// left/right value axis and an x axis below whose labels come from the axis value formatter
// through the XAxisRenderer. Touching the chart selects the nearest entry and reports it to the
// OnChartValueSelectedListener. Zooming is not offered.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private OnChartValueSelectedListener mListener;
    private Entry mSelected;
    private float mPhase = 1f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Zooming is not offered by this stand-in, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignores which axis is asked for, because both axes share one transformer and one y range,
     * while the library keeps a separate transformer and range for each axis.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** A Description here carries no text, so there is nothing to draw for it. */
    public void setDescription(Description desc) {
    }

    public void clear() {
        mData = null;
        mSelected = null;
        invalidate();
    }

    public void setData(LineData data) {
        mData = data;
        mSelected = null;
        invalidate();
    }

    /** Reveals the data from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mListener = l;
    }

    private boolean hasData() {
        if (mData != null) {
            for (LineDataSet set : mData.mDataSets) {
                if (!set.mEntries.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!hasData() || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return super.onTouchEvent(event) || hasData();
        }
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        for (LineDataSet set : mData.mDataSets) {
            for (Entry e : set.mEntries) {
                float d = Math.abs(mTransformer.pixelX(e.getX()) - event.getX());
                if (d < best) {
                    best = d;
                    nearest = e;
                }
            }
        }
        // Touching the entry that is already selected keeps it selected and reports nothing, while
        // the library clears the highlight and calls onNothingSelected.
        if (nearest != mSelected) {
            mSelected = nearest;
            invalidate();
            if (mListener != null) {
                // The Highlight passed here is new and empty, while the library fills it with the
                // selected entry's x, y and data set index.
                mListener.onValueSelected(nearest, new Highlight());
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        float pad = Utils.convertDpToPixel(10f);
        // The text also shows when every data set is empty, while the library shows it only when
        // no LineData is set.
        if (!hasData()) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(Utils.convertDpToPixel(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        // value ranges: x from the data (or the set minimum), y from the data plus 10% each side
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.mDataSets) {
            for (Entry e : set.mEntries) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (mXAxis.mCustomAxisMin) {
            xMin = mXAxis.mAxisMinimum;
        }
        float ySpan = yMax > yMin ? yMax - yMin : Math.max(Math.abs(yMax), 1f);
        yMin -= ySpan / 10;
        yMax += ySpan / 10;
        mXAxis.mAxisMinimum = xMin;
        mXAxis.mAxisMaximum = xMax;
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            axis.mAxisMinimum = yMin;
            axis.mAxisMaximum = yMax;
        }
        mTransformer.setRange(xMin, xMax > xMin ? xMax : xMin + 1, yMin, yMax);

        // room for the axis labels and the legend around the content area
        float left = pad, right = pad, bottom = pad;
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (float value : mAxisLeft.labelValues()) {
            mPaint.setTextSize(mAxisLeft.mTextSize);
            if (mAxisLeft.mEnabled && mAxisLeft.mDrawLabels) {
                left = Math.max(left, mPaint.measureText(mAxisLeft.label(value)) + pad);
            }
            mPaint.setTextSize(mAxisRight.mTextSize);
            if (mAxisRight.mEnabled && mAxisRight.mDrawLabels) {
                right = Math.max(right, mPaint.measureText(mAxisRight.label(value)) + pad);
            }
        }
        if (mXAxis.mEnabled && mXAxis.mDrawLabels) {
            int lines = 1;
            for (float value : mXAxis.labelValues()) {
                lines = Math.max(lines, mXAxis.label(value).split("\n").length);
            }
            bottom += lines * (mXAxis.mTextSize * 1.2f + 5);
        }
        boolean legend = false;
        for (LineDataSet set : mData.mDataSets) {
            legend |= mLegend.mEnabled && set.mLabel != null && set.mLabel.length() > 0;
        }
        if (legend) {
            bottom += mLegend.mTextSize + pad;
        }
        RectF content = mViewPortHandler.getContentRect();
        content.set(left, pad, getWidth() - right, getHeight() - bottom);

        drawYAxis(c, mAxisLeft, content.left, Paint.Align.RIGHT, -pad / 2);
        drawYAxis(c, mAxisRight, content.right, Paint.Align.LEFT, pad / 2);
        mPaint.setStrokeWidth(1f);
        mPaint.setColor(Color.GRAY);
        for (float value : mXAxis.labelValues()) {
            if (mXAxis.mEnabled && mXAxis.mDrawGridLines) {
                float x = mTransformer.pixelX(value);
                c.drawLine(x, content.top, x, content.bottom, mPaint);
            }
        }
        if (mXAxis.mEnabled && mXAxis.mDrawAxisLine) {
            c.drawLine(content.left, content.bottom, content.right, content.bottom, mPaint);
        }
        mXAxisRenderer.renderAxisLabels(c);

        c.save();
        c.clipRect(0, 0, content.left + content.width() * mPhase + pad, getHeight());
        for (LineDataSet set : mData.mDataSets) {
            drawDataSet(c, set, content);
        }
        c.restore();

        if (mSelected != null) {
            float x = mTransformer.pixelX(mSelected.getX()), y = mTransformer.pixelY(mSelected.getY());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.rgb(255, 187, 115));
            c.drawLine(x, content.top, x, content.bottom, mPaint);
            c.drawLine(content.left, y, content.right, y, mPaint);
        }

        if (legend) {
            float x = pad;
            float size = mLegend.mTextSize;
            mPaint.setTextSize(size);
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (LineDataSet set : mData.mDataSets) {
                if (set.mLabel == null || set.mLabel.length() == 0) {
                    continue;
                }
                if (mLegend.mForm != Legend.LegendForm.NONE) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.mColor);
                    c.drawRect(x, getHeight() - pad - size, x + size, getHeight() - pad, mPaint);
                    x += size * 1.5f;
                }
                mPaint.setColor(mLegend.mTextColor);
                c.drawText(set.mLabel, x, getHeight() - pad, mPaint);
                x += mPaint.measureText(set.mLabel) + pad;
            }
        }
    }

    /** Grid lines, axis line and labels of one value axis at the content edge x. */
    private void drawYAxis(Canvas c, YAxis axis, float x, Paint.Align align, float labelShift) {
        if (!axis.mEnabled) {
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1f);
        mPaint.setTextAlign(align);
        mPaint.setTextSize(axis.mTextSize);
        mPaint.setTypeface(axis.mTypeface);
        for (float value : axis.labelValues()) {
            float y = mTransformer.pixelY(value);
            if (axis.mDrawGridLines) {
                mPaint.setColor(Color.GRAY);
                c.drawLine(content.left, y, content.right, y, mPaint);
            }
            if (axis.mDrawLabels) {
                mPaint.setColor(axis.mTextColor);
                c.drawText(axis.label(value), x + labelShift, y + axis.mTextSize / 3, mPaint);
            }
        }
        if (axis.mDrawAxisLine) {
            mPaint.setColor(Color.GRAY);
            c.drawLine(x, content.top, x, content.bottom, mPaint);
        }
        mPaint.setTypeface(null);
    }

    private void drawDataSet(Canvas c, LineDataSet set, RectF content) {
        if (set.mEntries.isEmpty()) {
            return;
        }
        Path line = new Path();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < set.mEntries.size(); i++) {
            Entry e = set.mEntries.get(i);
            float x = mTransformer.pixelX(e.getX()), y = mTransformer.pixelY(e.getY());
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.mMode == LineDataSet.Mode.CUBIC_BEZIER) {
                // Both control points sit at the horizontal midpoint, while the library places
                // them from neighbouring points by cubic intensity, so the curves differ in shape.
                float midX = (prevX + x) / 2;
                line.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.mDrawFilled) {
            Path fill = new Path(line);
            fill.lineTo(prevX, content.bottom);
            fill.lineTo(mTransformer.pixelX(set.mEntries.get(0).getX()), content.bottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.mFillColor);
            mPaint.setAlpha(85);
            c.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.mColor);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(set.mLineWidth));
        c.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Utils.convertDpToPixel(9f));
        float radius = Utils.convertDpToPixel(4f);
        for (Entry e : set.mEntries) {
            float x = mTransformer.pixelX(e.getX()), y = mTransformer.pixelY(e.getY());
            mPaint.setColor(set.mCircleColor);
            c.drawCircle(x, y, radius, mPaint);
            mPaint.setColor(set.mCircleHoleColor);
            c.drawCircle(x, y, radius / 2, mPaint);
            if (mData.mDrawValues) {
                mPaint.setColor(Color.BLACK);
                c.drawText(new DecimalFormat("0.##").format(e.getY()), x, y - radius * 2, mPaint);
            }
        }
    }
}
