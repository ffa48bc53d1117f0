// Stand-in for MPAndroidChart 2.x (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws the bars of its BarData: one group per x label, the data sets side by side in each
 * group, heights scaled to the largest value, each value above its bar, the x labels under the
 * bars, then the legend and the description below.
 */
public class BarChart extends View {

    private BarData mData;
    private String mDescription = "Description";
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        mData = data;
        invalidate();
    }

    public BarData getData() {
        return mData;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * Bars are drawn at full height at once: there is no animation.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    /**
     * This stub has no grid lines, y-axis labels, value highlighting or touch gestures, unlike
     * MPAndroidChart's BarChart, which draws axes and grid by default and handles touch.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10f * density;
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        if (mData == null) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }

        float padding = 8f * density;
        float legendSize = mLegend.getTextSize() * density;
        float left = padding;
        float right = getWidth() - padding;
        float top = padding + textSize;
        float bottom = getHeight() - padding - textSize * 1.5f - (mLegend.isEnabled() ? legendSize * 1.5f : 0f);

        List<String> xVals = mData.getXVals();
        List<BarDataSet> dataSets = mData.getDataSets();
        float groupWidth = (right - left) / Math.max(xVals.size(), 1);
        float barWidth = groupWidth * 0.8f / Math.max(dataSets.size(), 1);
        float yMax = mData.getYMax() > 0 ? mData.getYMax() : 1f;

        for (int set = 0; set < dataSets.size(); set++) {
            BarDataSet dataSet = dataSets.get(set);
            List<BarEntry> entries = dataSet.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                float barLeft = left + entry.getXIndex() * groupWidth + groupWidth * 0.1f + set * barWidth;
                // Negative values become zero-height bars here, while MPAndroidChart draws them
                // below the zero line.
                float barTop = bottom - Math.max(entry.getVal(), 0f) / yMax * (bottom - top);
                mPaint.setColor(dataSet.getColor(i));
                canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, mPaint);
                mPaint.setColor(Color.BLACK);
                float value = entry.getVal();
                String text = value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
                canvas.drawText(text, barLeft + barWidth / 2f, barTop - textSize / 3f, mPaint);
            }
        }

        mPaint.setColor(Color.DKGRAY);
        canvas.drawLine(left, bottom, right, bottom, mPaint);
        for (int i = 0; i < xVals.size(); i++) {
            canvas.drawText(xVals.get(i), left + (i + 0.5f) * groupWidth, bottom + textSize * 1.2f, mPaint);
        }

        float baseline = getHeight() - padding;
        if (mLegend.isEnabled()) {
            mPaint.setTextSize(legendSize);
            mPaint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            for (BarDataSet dataSet : dataSets) {
                mPaint.setColor(dataSet.getColor(0));
                canvas.drawRect(x, baseline - legendSize * 0.8f, x + legendSize * 0.8f, baseline, mPaint);
                x += legendSize * 1.2f;
                mPaint.setColor(Color.BLACK);
                canvas.drawText(dataSet.getLabel(), x, baseline, mPaint);
                x += mPaint.measureText(dataSet.getLabel()) + legendSize;
            }
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            mPaint.setTextSize(textSize);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(mDescription, right, baseline, mPaint);
        }
    }
}
