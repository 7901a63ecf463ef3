/*
 * Draws a red-to-green horizontal bar across the middle third of the view and a dark gray knob
 * whose centre sits at index times the width. setIndex clamps the value and redraws.
 */
package com.alberia.amsubaselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渐变进度条：index 为 0..1 的位置
 */
public class GradientProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float index;

    public GradientProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(float index, float start) {
        // Clamps to the range start to 1: setIndex(1.4f, 0f) gives 1 and setIndex(-0.2f, 0.1f)
        // gives 0.1; a start above 1 always wins.
        this.index = Math.max(start, Math.min(1f, index));
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        paint.setShader(new LinearGradient(0, 0, width, 0, Color.RED, Color.GREEN, Shader.TileMode.CLAMP));
        canvas.drawRect(0, height / 3, width, height * 2 / 3, paint);
        // The shader is cleared because a paint with a shader set ignores its color.
        paint.setShader(null);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(width * index, height / 2, height / 2, paint);
    }
}
