/*
 * Keeps up to 750 samples in an array shared by the writer thread and onDraw, both synchronized on
 * the view. Once the array is full, new samples push the oldest out, and postInvalidate asks for a
 * redraw from any thread.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实时心电曲线：最近的采样从左向右滚动，可在任意线程添加数据
 */
public class EcgView extends View {
    private static final int MAX_POINTS = 750;
    private final int[] points = new int[MAX_POINTS];
    private int count;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2);
    }

    public synchronized void addEcgOnGroupData(int[] data) {
        for (int value : data) {
            // When full, every value moves left by one slot, so the newest value lands at the end.
            if (count == MAX_POINTS) {
                System.arraycopy(points, 1, points, 0, MAX_POINTS - 1);
                count--;
            }
            points[count++] = value;
        }
        postInvalidate();
    }

    public synchronized int getPointCount() {
        return count;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (count < 2) {
            return;
        }
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            min = Math.min(min, points[i]);
            max = Math.max(max, points[i]);
        }
        // The curve is stretched so the lowest sample touches the bottom and the highest the top:
        // min 100, max 300 and height 400 give scale 2, so 200 sits at y 200. The x step assumes
        // 750 points, so a partial buffer fills only the left part.
        float scaleY = getHeight() / (float) Math.max(1, max - min);
        float stepX = getWidth() / (float) MAX_POINTS;
        for (int i = 1; i < count; i++) {
            canvas.drawLine((i - 1) * stepX, getHeight() - (points[i - 1] - min) * scaleY,
                    i * stepX, getHeight() - (points[i] - min) * scaleY, paint);
        }
    }
}
