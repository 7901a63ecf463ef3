/*
 * Stand-in for MPAndroidChart's PieChart (the library is not served): draws the slices of its
 * data set in the set's colours, each with its share of the total, and a vertical legend of the
 * entry labels; with no data it shows the no-data text. Only the setters the app calls exist.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Draws a full pie with no hole, values, labels or touch handling, ignores the styling setters,
 * and defaults its no-data text to empty instead of the library's message.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "";
    private PieData data;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void highlightValues(Object highlights) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setDrawRoundedSlices(boolean enabled) {
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setColor(Color.GRAY);
            canvas.drawText(noDataText, 0, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry entry : set.getEntries()) {
            total += entry.getValue();
        }
        float size = Math.min(getWidth() / 2f, getHeight());
        RectF oval = new RectF(0, 0, size, size);
        float start = -90;
        float lineHeight = paint.getTextSize() * 1.5f;
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry entry = set.getEntries().get(i);
            paint.setColor(set.getColors().get(i % set.getColors().size()));
            float sweep = total > 0 ? entry.getValue() / total * 360 : 0;
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
            // The legend is always a column to the right of the pie, one line per entry, whatever
            // the Legend settings say, unlike the library.
            canvas.drawRect(size + 20, i * lineHeight, size + 20 + paint.getTextSize(), i * lineHeight + paint.getTextSize(), paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(entry.getLabel(), size + 30 + paint.getTextSize(), i * lineHeight + paint.getTextSize(), paint);
        }
    }
}
