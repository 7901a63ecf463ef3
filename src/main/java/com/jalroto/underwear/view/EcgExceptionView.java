/*
 * Draws hour labels every six hours and one bar per map entry, keyed by hour, inside 24 equal
 * slots. Callers replace the map and the scale through setData.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalroto.underwear.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 心律异常柱状图：0–23 点每小时一根柱，高度为该小时的异常次数相对 maxY，没有数据的小时不画
 */
public class EcgExceptionView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<Integer, Integer> data = new HashMap<>();
    /**
     * Count that reaches full bar height; setData keeps it at least 1, so the division in onDraw
     * never divides by zero.
     */
    private int maxY = 10;

    public EcgExceptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(getResources().getColor(R.color.common_red_color));
        textPaint.setColor(getResources().getColor(R.color.default_text_color_gray));
        textPaint.setTextSize(getResources().getDimension(R.dimen.default_f4_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(Map<Integer, Integer> data, int maxY) {
        this.data = data;
        this.maxY = Math.max(1, maxY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // One and a half text heights are left below the bars for the labels, which are drawn with
        // their baseline at the view's bottom edge.
        float bottom = getHeight() - textPaint.getTextSize() * 1.5f;
        float slot = getWidth() / 24f;
        for (int hour = 0; hour < 24; hour += 6) {
            canvas.drawText(hour + ":00", slot * hour + slot / 2, getHeight(), textPaint);
        }
        for (Map.Entry<Integer, Integer> entry : data.entrySet()) {
            float left = slot * entry.getKey() + slot / 4;
            // Each bar is half a slot wide and centered in its slot. Its height is bottom times
            // count over maxY: with bottom 300, count 5 and maxY 10, the top is at 150.
            canvas.drawRect(left, bottom - bottom * entry.getValue() / maxY, left + slot / 2, bottom, barPaint);
        }
    }
}
