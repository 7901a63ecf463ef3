/*
 * Draws a three-row summary chart with a green, a yellow and a red row, each mBarHeight tall. Each
 * row has an icon in a square column at the left, a horizontal bar whose length is that row's
 * share of good + normal + bad, and its value as text to the right. When positive start and end
 * times are set, it prints them under the chart. When datas is non-empty and spans at least ten
 * minutes, it overlays a line of the samples grouped into 10-minute buckets. Callers pass
 * everything through setData, which stores it and invalidates, and onDraw reads only those fields.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalroto.underwear.R;
import com.jalroto.underwear.utils.CommonUtil;
import com.jalroto.underwear.utils.DateUtil;

import java.util.TreeMap;

public class HRView extends View {
    private Context context;
    private Paint mPaint;
    private Paint whitePaint;
    private Paint mPaintGreen;
    private Paint mPaintYellow;
    private Paint mPaintRed;
    private Paint mPaintLine;
    /**
     * Full chart height: three stacked rows of mBarHeight each.
     */
    private int chatHeight;
    /**
     * Height of one row and also the width of the icon column, so the bar area starts at x =
     * mBarHeight.
     */
    private int mBarHeight = 0;
    private int chatWidth;
    /**
     * Start and end of the shown span in seconds: they are multiplied by 1000 for formatting and
     * divided by 60 to get minutes.
     */
    private long firstTime;
    private long endTime;
    /**
     * Samples keyed by time in seconds, in the same unit as firstTime; iteration runs in ascending
     * key order.
     */
    private TreeMap<Long,Integer> datas;
    /**
     * Row totals; only their ratios set bar lengths, and each is also printed beside its row.
     */
    private float good;
    private float bad;
    private float normal;

    public HRView(Context context) {
        super(context);
        init(context);
    }

    public HRView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HRView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        mBarHeight = CommonUtil.dip2px(context,50);
        chatWidth = CommonUtil.dip2px(context,220);
        chatHeight = mBarHeight*3;

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setAntiAlias(true);
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whitePaint.setColor(getResources().getColor(R.color.default_bg_color));

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(getResources().getColor(R.color.default_text_color_gray));
        mPaint.setTextSize(getResources().getDimension(R.dimen.default_f3_size));
        mPaint.setTextAlign(Paint.Align.LEFT);

        mPaintGreen = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintGreen.setColor(getResources().getColor(R.color.common_green_color));
        mPaintGreen.setTextSize(getResources().getDimension(R.dimen.default_f3_size));
        mPaintGreen.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintGreen.setTextAlign(Paint.Align.LEFT);
        mPaintGreen.setAntiAlias(true);

        mPaintYellow = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintYellow.setColor(getResources().getColor(R.color.common_yellow_color));
        mPaintYellow.setTextSize(getResources().getDimension(R.dimen.default_f3_size));
        mPaintYellow.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintYellow.setTextAlign(Paint.Align.LEFT);
        mPaintYellow.setAntiAlias(true);

        mPaintRed = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRed.setColor(getResources().getColor(R.color.common_red_color));
        mPaintRed.setTextSize(getResources().getDimension(R.dimen.default_f3_size));
        mPaintRed.setTextAlign(Paint.Align.LEFT);
        mPaintRed.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintRed.setAntiAlias(true);


        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaintLine.setColor(getResources().getColor(R.color.line_chart_color));
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // White background for the bar area only; the icon column left of x = mBarHeight is not
        // painted.
        canvas.drawRect(mBarHeight,0,mBarHeight+chatWidth,chatHeight,whitePaint);
        BitmapDrawable drawableGreen = (BitmapDrawable)context.getResources().getDrawable(R.drawable.home_lianghao);
        Bitmap greenBitmap = drawableGreen.getBitmap();
        int bw = greenBitmap.getWidth();
        int bh = greenBitmap.getHeight();
        // Centers the icon in the first row's square cell; the other two icons reuse left and
        // cTop, shifted down one and two rows, so this relies on the three icons having the same
        // size.
        int left = (mBarHeight - bw) / 2;
        int cTop = (mBarHeight - bh) / 2;

        canvas.drawBitmap(greenBitmap, left, cTop, mPaint);
        BitmapDrawable drawableYellow = (BitmapDrawable)context.getResources().getDrawable(R.drawable.home_yiban);
        Bitmap bitmapYellow = drawableYellow.getBitmap();
        canvas.drawBitmap(bitmapYellow, left, cTop + mBarHeight, mPaint);
        BitmapDrawable drawableRed = (BitmapDrawable)context.getResources().getDrawable(R.drawable.home_buhao);
        Bitmap bitmapRed = drawableRed.getBitmap();
        canvas.drawBitmap(bitmapRed, left, cTop + mBarHeight * 2, mPaint);
        // end time used for this draw only, so repeated draws do not keep extending it
        long showEndTime = endTime;
        if(firstTime > 0 && showEndTime > 0){
            // A null map counts as one entry, so the five-minute widening below applies to it too.
            int len = datas == null ? 1 : datas.size();
            // Labels sit 20px below the chart, offset by the measured height of a sample time
            // string.
            int h = getTextHeight("12:00",mPaint) + 20;
            int xLeft = mBarHeight;
            // Shifting left by the width of "12:00" keeps the end label inside the chart's right
            // edge.
            int xRight = mBarHeight + chatWidth - getTextWidth("12:00",mPaint);
            canvas.drawText(DateUtil.timeFormartHHMM(firstTime * 1000),xLeft,chatHeight + h,mPaint);
            if(len == 1){
                // Times are in seconds, so this adds five minutes, both to the printed end and to
                // the span used for the line below.
                showEndTime += 5*60;
            }
            canvas.drawText(DateUtil.timeFormartHHMM(showEndTime * 1000),xRight,chatHeight + h,mPaint);
        }


        float sum = good + bad + normal;
        if(sum > 0f){
            // Example: good 120, normal 60 and bad 20 give sum 200, so the green bar spans 0.6 of
            // chatWidth, the yellow 0.3 and the red 0.1.
            float gw = chatWidth * good / sum ;
            canvas.drawRect(mBarHeight,0,mBarHeight+gw,mBarHeight,mPaintGreen);

            float yw = chatWidth * normal / sum ;
            canvas.drawRect(mBarHeight,mBarHeight,mBarHeight+yw,mBarHeight*2,mPaintYellow);

            float rw = chatWidth * bad / sum ;
            canvas.drawRect(mBarHeight,mBarHeight*2,mBarHeight+rw,chatHeight,mPaintRed);

            int nLeft = mBarHeight + chatWidth + 20;
            // The baseline is the row's middle plus half the text height, which centers the label
            // vertically in its row.
            int nTop = mBarHeight/2 + getTextHeight("小时",mPaintGreen)/2;
            canvas.drawText(DateUtil.getHourByMin(good),nLeft,nTop,mPaintGreen);
            canvas.drawText(DateUtil.getHourByMin(normal),nLeft,nTop+mBarHeight,mPaintYellow);
            canvas.drawText(DateUtil.getHourByMin(bad),nLeft,nTop+mBarHeight * 2,mPaintRed);
        }

        if(datas != null && datas.size() > 0){

            // Span in whole minutes, then in whole 10-minute buckets; a span under ten minutes
            // returns here and ends onDraw with no line.
            int count = (int)((showEndTime - firstTime) / 60);
            int x = count / 10;
            if(x <= 0){
                return;
            }

            try {
                // Horizontal step per bucket by integer division: chatWidth 660 and x 7 give 94,
                // so bucket 7 lands at 658 past the bar area's left edge.
                float ex = chatWidth / x;
                TreeMap<Integer,Integer> map = new TreeMap<Integer,Integer>();
                for(Long key : datas.keySet()){
                    int k = (int)((key - firstTime)/60);
                    int offset = k / 10;
                    // Samples are log-scaled: a value of 100 gives ln 100 ≈ 4.61, so tmp is 66.
                    // Samples in the same bucket overwrite each other, leaving the value of the
                    // latest time.
                    double cur = Math.log(datas.get(key));
                    int tmp = (int)(cur * 10 + 20);
                    map.put(offset,tmp);
                }
                if(map.size() > 0){
                    Path path = new Path();
                    int i = 1;
                    for(int j = 0;j <= x;j++){
                        float m = chatHeight;
                        int yLevel = 0;
                        if(map.containsKey(j)){
                            yLevel = map.get(j);
                            // Levels 0-39 map into the bottom row, 40-59 into the middle row and
                            // 60 and up rise one row per 60 levels, each from that row's bottom
                            // edge; for 66, m is mBarHeight - mBarHeight*6/60, a tenth of a row
                            // below the top. A negative level keeps m at the chart bottom.
                            if(yLevel >= 0 && yLevel < 40){
                                m = (mBarHeight * 3) - (mBarHeight * yLevel / 40);
                            }else if(yLevel >= 40 && yLevel < 60){
                                m = (mBarHeight * 2 ) - mBarHeight * (yLevel-40) / 20;
                            }else if(yLevel >= 60){
                                m = mBarHeight - mBarHeight*(yLevel - 60) / 60;
                            }
                            float n = mBarHeight + (j * ex);
                            // The first bucket with data starts the path; empty buckets are
                            // skipped, so the line joins the nearest filled buckets directly.
                            if(i == 1){
                                path.moveTo(n,m);
                            }else{
                                path.lineTo(n,m);
                            }
                            i++;
                        }
                    }

                    canvas.drawPath(path,mPaintLine);
                }
            }catch (Exception e){
                // Any exception while building the path is printed and no line is drawn in this
                // pass.
                e.printStackTrace();
            }

        }

    }

    /**
     * 获取文字高度
     */
    private int getTextHeight(String text, Paint paint) {
        // Uses the tight glyph bounds of the given text rather than the font's full ascent and
        // descent.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * 获取文字宽度
     */
    private int getTextWidth(String text,Paint paint){
        Rect rect = new Rect();
        paint.getTextBounds(text,0,text.length(),rect);
        return rect.width();
    }

    /**
     * The argument order is good, normal, bad; the map is stored as passed, and invalidate
     * schedules onDraw with the new values.
     */
    public void setData(TreeMap<Long,Integer> datas,long firstTime,long endTime,float good,float normal,float bad){
        this.datas = datas;
        this.firstTime = firstTime;
        this.endTime = endTime;
        this.good = good;
        this.bad = bad;
        this.normal = normal;
        invalidate();
    }
}
