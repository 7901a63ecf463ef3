/*
 * Holds one clamped score and redraws from it in onDraw; the stroke width scales with the view's
 * smaller side.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalroto.underwear.R;

/**
 * 健康指数圆环：底环上按百分比画出弧，颜色随分数（≥70 绿，50–69 黄，其余红），超出 0–100 的分数按边界画
 */
public class CirclePercentView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Always 0 to 100 after setPercentage.
     */
    private int percentage;

    public CirclePercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPercentage(int percentage) {
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is a twelfth of the smaller side, and the oval is inset by half of it so the ring
        // is not clipped. A 240 px square gives a 20 px stroke and an oval from 10 to 230.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float half = stroke / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(stroke);
        paint.setColor(getResources().getColor(R.color.default_bg_color));
        canvas.drawArc(oval, 0, 360, false, paint);
        int color = percentage >= 70 ? R.color.common_green_color
                : percentage >= 50 ? R.color.common_yellow_color : R.color.common_red_color;
        paint.setColor(getResources().getColor(color));
        // The arc starts at 12 o'clock (-90 degrees) and sweeps clockwise 3.6 degrees per point:
        // 75 gives 270 degrees in green.
        canvas.drawArc(oval, -90, percentage * 3.6f, false, paint);
    }
}
