/*
 * Draws a four-band bar chart of StatisticsEntity values and maps taps on bars back to their
 * entities. setData stores the list, the mode (month or year) and a StatisticsParseEntity holding
 * per-band maxima and averages, then asks for a redraw. onDraw rebuilds the tap areas and picks
 * drawMonth or drawYear, which share one layout: frame, drawAvgView average lines, one slot per
 * day or month, and bars scaled by each band's maximum. onTouchEvent then tests ACTION_DOWN points
 * against the rectangles recorded in that last draw and reports to a BarClickListener.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalroto.underwear.R;
import com.jalroto.underwear.entity.StatisticsEntity;
import com.jalroto.underwear.entity.StatisticsParseEntity;
import com.jalroto.underwear.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class StatisticsView extends View {

    /**
     * Only these two values draw anything; the default -1, or any other value passed to setData,
     * leaves onDraw empty.
     */
    public static final int CHAR_TYPE_MONTH = 1;
    public static final int CHAR_TYPE_YEAR = 2;

    private Paint mPaint;
    private Paint mPaintRed;
    private Paint mPaintGreen;
    private Paint mPaintBlue;
    private Paint mPaintYellow;
    private Context context;
    private List<StatisticsEntity> data;

    private int charType = -1;

    /**
     * Height of one band; four bands are stacked, so the chart spans charHeight * 4 pixels and the
     * axis labels sit below that.
     */
    private int charHeight;//图表高度
    private int charWidth;//图表宽度

    /**
     * Space kept right of the chart for the average values; charWidth is the view width minus
     * this.
     */
    private int rightLabelWidth;
    private int leftLabelWidth;
    private int commonMargin;//公共边距

    /**
     * Cleared at the start of every onDraw and refilled by the draw pass, so hit testing always
     * matches the most recent layout.
     */
    private List<TouchEntity> touchEntities = new ArrayList<>();
    
    /**
     * Must be non-null whenever data is non-empty, because the bar loops read its maxima without a
     * null check; drawAvgView alone tolerates null.
     */
    private StatisticsParseEntity parseEntity;//解析出来的数据,包括平均值和最大值


    private BarClickListener barClickListener;

    /**
     * barClick receives the entity whose recorded rectangle contains the touch-down point;
     * emptyClick is sent for any other touch-down.
     */
    public interface BarClickListener {
        void barClick(StatisticsEntity entity);

        void emptyClick();
    }

    public StatisticsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        // Keeps onDraw being called for this view; the same three steps follow each constructor.
        setWillNotDraw(false);
    }

    public StatisticsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        setWillNotDraw(false);
    }

    public StatisticsView(Context context) {
        super(context);
        this.context = context;
        init();
        setWillNotDraw(false);
    }

    /**
     * mPaint is the grey paint for frame, dividers and axis labels; the four coloured paints draw
     * the bars and average lines of the health, step, calorie and fat-burning bands in that order.
     */
    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 填充并描边
        mPaint.setColor(getResources().getColor(R.color.default_text_color_gray));// 设置颜色
        mPaint.setTextSize(getResources().getDimension(R.dimen.default_f4_size));// 设置字体大小
        mPaint.setStrokeWidth(1);// 设置画笔宽度
        mPaint.setTextAlign(Paint.Align.LEFT);// 文字左对齐

        mPaintGreen = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintGreen.setColor(getResources().getColor(R.color.common_green_color));// 设置颜色
        mPaintGreen.setTextSize(getResources().getDimension(R.dimen.default_f3_size));// 设置字体大小
        mPaintGreen.setStyle(Paint.Style.FILL_AND_STROKE);// 填充并描边
        mPaintGreen.setTextAlign(Paint.Align.LEFT);// 文字左对齐
        mPaintGreen.setStrokeWidth(2);// 设置画笔宽度
        mPaintGreen.setAntiAlias(true);

        mPaintYellow = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintYellow.setColor(getResources().getColor(R.color.common_yellow_color));// 设置颜色
        mPaintYellow.setTextSize(getResources().getDimension(R.dimen.default_f3_size));// 设置字体大小
        mPaintYellow.setStyle(Paint.Style.FILL_AND_STROKE);// 填充并描边
        mPaintYellow.setTextAlign(Paint.Align.LEFT);// 文字左对齐
        mPaintYellow.setStrokeWidth(2);// 设置画笔宽度
        mPaintYellow.setAntiAlias(true);

        mPaintBlue = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBlue.setColor(getResources().getColor(R.color.common_blue_color));// 设置颜色
        mPaintBlue.setTextSize(getResources().getDimension(R.dimen.default_f3_size));// 设置字体大小
        mPaintBlue.setStyle(Paint.Style.FILL_AND_STROKE);// 填充并描边
        mPaintBlue.setTextAlign(Paint.Align.LEFT);// 文字左对齐
        mPaintBlue.setStrokeWidth(2);// 设置画笔宽度
        mPaintBlue.setAntiAlias(true);

        mPaintRed = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRed.setColor(getResources().getColor(R.color.common_red_color));// 设置颜色
        mPaintRed.setTextSize(getResources().getDimension(R.dimen.default_f3_size));// 设置字体大小
        mPaintRed.setTextAlign(Paint.Align.LEFT);// 文字左对齐
        mPaintRed.setStyle(Paint.Style.FILL_AND_STROKE);// 填充并描边
        mPaintRed.setStrokeWidth(2);// 设置画笔宽度
        mPaintRed.setAntiAlias(true);

        charHeight = CommonUtil.dip2px(context, 70);
        rightLabelWidth = CommonUtil.dip2px(context, 40);
        leftLabelWidth = 0;
        // getWidth() is still 0 during construction, so this value only holds until setData
        // recomputes it.
        charWidth = getWidth() - rightLabelWidth;
        commonMargin = CommonUtil.dip2px(context, 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // touch areas are rebuilt on every draw
        touchEntities.clear();

        if (charType == CHAR_TYPE_YEAR) {
            drawYear(canvas);
        } else if (charType == CHAR_TYPE_MONTH) {
            drawMonth(canvas);
        }
    }

    private void drawYear(Canvas canvas) {
        // Example: charWidth 600 gives barWidth 50; any remainder from the integer division is
        // left as empty space before the right frame edge.
        int barWidth = charWidth / 12;
        //Draw a frame
        canvas.drawLine(leftLabelWidth, 0, leftLabelWidth + charWidth, 0, mPaint);
        canvas.drawLine(leftLabelWidth, charHeight * 4, charWidth, charHeight * 4, mPaint);
        canvas.drawLine(leftLabelWidth, 0, leftLabelWidth, charHeight * 4, mPaint);
        canvas.drawLine(leftLabelWidth + charWidth, 0, leftLabelWidth + charWidth, charHeight * 4, mPaint);

        // Three inner lines split the frame into the four equal bands.
        canvas.drawLine(leftLabelWidth, charHeight, leftLabelWidth + charWidth, charHeight, mPaint);
        canvas.drawLine(leftLabelWidth, charHeight * 2, leftLabelWidth + charWidth, charHeight * 2, mPaint);
        canvas.drawLine(leftLabelWidth, charHeight * 3, leftLabelWidth + charWidth, charHeight * 3, mPaint);

        // Average lines are drawn before the bars, so bars paint over them where they overlap.
        drawAvgView(canvas);

        //Draw other month line
        for (int i = 1; i <= 12; i++) {
            // x is the right edge of month i's slot; with barWidth 50, month 3 spans 100 to 150.
            int x = leftLabelWidth + i * barWidth;
            
            //Draw bar 
            if (data != null && data.size() > 0) {
                for (StatisticsEntity entity : data) {
                    // Every entity is scanned for every month, so entries whose month is outside
                    // 1..12 are never drawn, and several entries for one month are all drawn into
                    // the same slot, each adding its own touch area.
                    if (entity.month == i) {
                        // The 1px inset on both sides keeps bars off the dividers; month 3 with
                        // barWidth 50 gives left 101 and right 149.
                        int left = x - barWidth + 1;
                        int right = x - 1;
                        // the last drawn bar becomes the touch area
                        Rect rect = null;


                        if (parseEntity.maxHealth > 0) {
                            // Bars grow upward from the band's bottom line; multiplying before
                            // dividing keeps integer precision, e.g. charHeight 140, value 30,
                            // maximum 60 gives top 140 - 70 = 70.
                            int top = charHeight - entity.healthIndexAVG * charHeight / parseEntity.maxHealth;
                            rect = new Rect(left, top, right, charHeight);
                            canvas.drawRect(rect, mPaintGreen);
                        }

                        if (parseEntity.maxStep > 0) {
                            // Each band k has its bottom at charHeight * k, so the same formula is
                            // offset by one band each time.
                            int top = charHeight * 2 - entity.stepNumberAVG * charHeight / parseEntity.maxStep;
                            rect = new Rect(left, top, right, charHeight * 2);
                            canvas.drawRect(rect, mPaintYellow);
                        }


                        if (parseEntity.maxCal > 0) {
                            int top = (int) (charHeight * 3 - entity.calorieAVG * charHeight / parseEntity.maxCal);
                            rect = new Rect(left, top, right, charHeight * 3);
                            canvas.drawRect(rect, mPaintBlue);
                        }

                        if (parseEntity.maxBuring > 0) {
                            float top = charHeight * 4 - entity.fatBurningAVG * charHeight / parseEntity.maxBuring;
                            rect = new Rect(left, (int) top, right, charHeight * 4);
                            canvas.drawRect(rect, mPaintRed);
                        }

                        if (rect != null) {
                            TouchEntity touchEntity = new TouchEntity();
                            touchEntity.entity = entity;
                            touchEntity.rect = rect;
                            touchEntities.add(touchEntity);
                        }
                    }
                }
            }
            // The divider is drawn after the bars, on top of the slot edge.
            canvas.drawLine(x, 0, x, charHeight * 4, mPaint);
        }
        
        //Draw bottom label
        int hText = getTextHeight("30", mPaintGreen);
        int wDH = getTextWidth("一", mPaint) / 2;
        int y = charHeight * 4 + hText + commonMargin;

        // Centres a one-character label in the first slot, e.g. barWidth 50 and glyph width 20
        // give x = 25 - 10 = 15; later labels shift by whole slots.
        int xOneMonth = barWidth / 2 - wDH;

        canvas.drawText("一", xOneMonth, y, mPaint);
        canvas.drawText("二", xOneMonth + barWidth, y, mPaint);
        canvas.drawText("三", xOneMonth + barWidth * 2, y, mPaint);
        canvas.drawText("四", xOneMonth + barWidth * 3, y, mPaint);
        canvas.drawText("五", xOneMonth + barWidth * 4, y, mPaint);
        canvas.drawText("六", xOneMonth + barWidth * 5, y, mPaint);
        canvas.drawText("七", xOneMonth + barWidth * 6, y, mPaint);
        canvas.drawText("八", xOneMonth + barWidth * 7, y, mPaint);
        canvas.drawText("九", xOneMonth + barWidth * 8, y, mPaint);
        canvas.drawText("十", xOneMonth + barWidth * 9, y, mPaint);
        // The two-character labels are centred with their own wider half-width instead of
        // xOneMonth.
        int wTen_Eleven = getTextWidth("十一", mPaint) / 2;
        canvas.drawText("十一", barWidth / 2 + barWidth * 10 - wTen_Eleven, y, mPaint);
        canvas.drawText("十二", barWidth / 2 + barWidth * 11 - wTen_Eleven, y, mPaint);
    }

    /**
     * Plots the per-day fields (healthIndex, stepNumber, calorie, fatBurningEfficiency) instead of
     * the monthly averages, using the same bands and scaling as drawYear.
     */
    private void drawMonth(Canvas canvas) {
        // Integer division by 31 is used even for shorter months, so slots beyond the month's last
        // day stay empty. Each slot ends at its day's divider.
        int barWidth = charWidth / 31;
        //Draw a frame
        canvas.drawLine(leftLabelWidth, 0, leftLabelWidth + charWidth, 0, mPaint);
        canvas.drawLine(leftLabelWidth, charHeight * 4, charWidth, charHeight * 4, mPaint);
        canvas.drawLine(leftLabelWidth, 0, leftLabelWidth, charHeight * 4, mPaint);
        canvas.drawLine(leftLabelWidth + charWidth, 0, leftLabelWidth + charWidth, charHeight * 4, mPaint);

        canvas.drawLine(leftLabelWidth, charHeight, leftLabelWidth + charWidth, charHeight, mPaint);
        canvas.drawLine(leftLabelWidth, charHeight * 2, leftLabelWidth + charWidth, charHeight * 2, mPaint);
        canvas.drawLine(leftLabelWidth, charHeight * 3, leftLabelWidth + charWidth, charHeight * 3, mPaint);

        drawAvgView(canvas);

        //Draw other day line
        for (int i = 1; i <= 31; i++) {
            int x = leftLabelWidth + i * barWidth;
            // Here the divider is drawn before the bars; the 1px inset still keeps bars from
            // covering it.
            canvas.drawLine(x, 0, x, charHeight * 4, mPaint);

            // Labels only days 5, 10, 15, 20, 25 and 30.
            if (i % 5 == 0) {
                int hText = getTextHeight("30  ", mPaintGreen);
                int wWest = getTextWidth("30", mPaint);
                int y = charHeight * 4 + hText + commonMargin;
                // The label is placed so its right end lands near day i's divider, e.g. barWidth
                // 20 and wWest 14 put "5" at x 86, ending before the divider at 100.
                canvas.drawText(String.valueOf(i), barWidth * i - wWest, y, mPaint);
            }

            //Draw bar
            if (data != null && data.size() > 0) {
                for (StatisticsEntity entity : data) {

                    // Null entries are skipped here, unlike the year loop.
                    if (entity != null && entity.day == i) {
                        int left = x - barWidth + 1;
                        int right = x - 1;

                        // the last drawn bar becomes the touch area
                        Rect rect = null;

                        if (parseEntity.maxHealth > 0) {
                            int top = charHeight - entity.healthIndex * charHeight / parseEntity.maxHealth;
                            rect = new Rect(left, top, right, charHeight);
                            canvas.drawRect(rect, mPaintGreen);
                        }

                        if (parseEntity.maxStep > 0) {
                            int top = charHeight * 2 - entity.stepNumber * charHeight / parseEntity.maxStep;
                            rect = new Rect(left, top, right, charHeight * 2);
                            canvas.drawRect(rect, mPaintYellow);
                        }

                        if (parseEntity.maxCal > 0) {
                            int top = (int) (charHeight * 3 - entity.calorie * charHeight / parseEntity.maxCal);
                            rect = new Rect(left, top, right, charHeight * 3);
                            canvas.drawRect(rect, mPaintBlue);
                        }

                        if (parseEntity.maxBuring > 0) {
                            int top = (int) (charHeight * 4 - entity.fatBurningEfficiency * charHeight / parseEntity.maxBuring);
                            rect = new Rect(left, top, right, charHeight * 4);
                            canvas.drawRect(rect, mPaintRed);
                        }

                        if (rect != null) {
                            TouchEntity touchEntity = new TouchEntity();
                            touchEntity.entity = entity;
                            touchEntity.rect = rect;
                            touchEntities.add(touchEntity);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-down is handled; every other action goes to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float evX = event.getX();
            float evY = event.getY();

            for (TouchEntity entity : touchEntities) {
                Rect rect = entity.rect;
                int left = rect.left;
                int right = rect.right;
                int top = rect.top;
                int bottom = rect.bottom;

                // Bounds are inclusive and entries are tested in draw order, so the first matching
                // rectangle wins.
                if (evX >= left && evX <= right && evY >= top && evY <= bottom) {
                    if (barClickListener != null) {
                        barClickListener.barClick(entity.entity);
                        return true;
                    }
                }
            }

            // Reached when no rectangle matched; with no listener set, the event falls through to
            // super.onTouchEvent.
            if (barClickListener != null) {
                barClickListener.emptyClick();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 画平均指数
     * @param canvas
     */
    private void drawAvgView(Canvas canvas) {
        // Average lines span the full chart width, from leftLabelWidth to xEnd.
        int xEnd = leftLabelWidth + charWidth;

        if (parseEntity != null) {
            // Average values are written in the right-hand label column, commonMargin past the
            // chart's right edge.
            int xStart = leftLabelWidth + charWidth + commonMargin;
            int hText = getTextHeight("30", mPaintGreen);

            if (parseEntity.maxHealth > 0) {
                // Uses the same scaling as the bars, e.g. avgHealth 30, maxHealth 60, charHeight
                // 140 puts the green line at y 70.
                int yGreen = charHeight - parseEntity.avgHealth * charHeight / parseEntity.maxHealth;
                // The green value's baseline sits a full text height below its line; the other
                // three bands offset by half a text height.
                canvas.drawText(String.valueOf(parseEntity.avgHealth), xStart, yGreen + hText, mPaintGreen);
                canvas.drawLine(leftLabelWidth, yGreen, xEnd, yGreen, mPaintGreen);
            }

            if (parseEntity.maxStep > 0) {
                int yYellow = charHeight * 2 - parseEntity.avgStep * charHeight / parseEntity.maxStep;
                canvas.drawText(String.valueOf(parseEntity.avgStep), xStart, yYellow + hText / 2, mPaintYellow);
                canvas.drawLine(leftLabelWidth, yYellow, xEnd, yYellow, mPaintYellow);
            }

            if (parseEntity.maxCal > 0) {
                float yBlue = charHeight * 3 - parseEntity.avgCal * charHeight / parseEntity.maxCal;
                canvas.drawText(String.valueOf(parseEntity.avgCal), xStart, yBlue + hText / 2, mPaintBlue);
                canvas.drawLine(leftLabelWidth, yBlue, xEnd, yBlue, mPaintBlue);
            }

            if (parseEntity.maxBuring > 0) {
                float yRed = charHeight * 4 - parseEntity.avgBuring * charHeight / parseEntity.maxBuring;
                // The fat-burning average is shown multiplied by 100 with a percent sign.
                canvas.drawText(parseEntity.avgBuring * 100 + "%", xStart, yRed + hText / 2, mPaintRed);
                canvas.drawLine(leftLabelWidth, yRed, xEnd, yRed, mPaintRed);
            }
        }
    }


    /**
     * Both helpers measure the tight glyph bounds from getTextBounds, not font ascent or descent,
     * so results differ per string.
     */
    private int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    private int getTextWidth(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * Replaces the data, mode and summary in one step; call it after layout so getWidth() gives
     * the real width.
     */
    public void setData(List<StatisticsEntity> data, int charType, StatisticsParseEntity parseEntity) {
        this.data = data;
        this.charType = charType;
        this.parseEntity = parseEntity;

        // charWidth is taken from the current width on each call.
        charWidth = getWidth() - rightLabelWidth;

        //invoke onDraw method
        postInvalidate();
    }

    /**
     * Pairs a drawn rectangle with the entity it represents for onTouchEvent.
     */
    class TouchEntity {
        public Rect rect;
        public StatisticsEntity entity;
    }

    public void setBarClickListener(BarClickListener barClickListener) {
        this.barClickListener = barClickListener;
    }
    
}
