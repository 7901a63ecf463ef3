/*
 * Draws a grid chart with body fat percentage along the horizontal axis and BMI rising up from the
 * bottom edge, splits it into nine labelled cells, and marks where one reading falls. setData
 * stores the reading and schedules a redraw. onDraw then draws the grid lines, writes every cell
 * label in grey, fills the cell that matches the reading and rewrites its label in white, and last
 * crosses the chart with two dashed red lines at the reading. The fill must come after the grey
 * labels so it covers them, and before the dashed lines so it sits under them.
 */
package com.jalroto.underwear.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.jalroto.underwear.R;
import com.jalroto.underwear.utils.CommonUtil;

public class BMIView extends View {

    private Context context;

    private Paint mPaint;
    private Paint mTextPaint;
    private Paint mTextWPaint;
    private Paint mSelectPaint;
    private Paint mLinePaint;

    /**
     * Last BMI passed to setData; it stays zero until then, which makes drawSelect and
     * drawBMIAndBFR draw nothing.
     */
    private float bmi;
    /**
     * Body fat as a percentage, already multiplied by 100 in setData, so 0.25 arrives as 25 and is
     * compared against the 21, 24 and 28 thresholds.
     */
    private float bfr;

    /**
     * Heights of the horizontal grid lines above the bottom edge, written in dp and turned into
     * pixels once in init. y1 to y4 sit at BMI 18.5, 23, 25 and 28, and y5 is where BMI 38 lands
     * in drawBMIAndBFR.
     */
    private int y1 = 45;
    private int y2 = 90;
    private int y3 = 120;
    private int y4 = 153;
    private int y5 = 175;

    /**
     * Distances of the vertical grid lines from the left edge, in dp until init converts them. x1,
     * x2 and x3 sit at 21, 24 and 28 percent body fat, and x4 is where 100 percent lands. The
     * dashed-line mapping skips x2 and instead puts 24 percent three sevenths of the way from x1
     * to x3, about 91 dp.
     */
    private int x1 = 55;
    private int x2 = 91;
    private int x3 = 140;
    private int x4 = 210;

    /**
     * Every constructor runs init and clears the will-not-draw flag so that onDraw is called.
     */
    public BMIView(Context context) {
        super(context);
        this.context = context;
        init();
        setWillNotDraw(false);
    }

    public BMIView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        setWillNotDraw(false);
    }

    public BMIView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
        setWillNotDraw(false);
    }

    /**
     * Builds the paints and converts the dp offsets to pixels in place, so it must run exactly
     * once per instance; a second call would scale the offsets again.
     */
    private void init () {

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(getResources().getColor(R.color.default_text_color_gray));
        mPaint.setTextSize(getResources().getDimension(R.dimen.default_f4_size));
        mPaint.setStrokeWidth(1.0f);
        mPaint.setTextAlign(Paint.Align.LEFT);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(getResources().getColor(R.color.default_text_color_gray));
        mTextPaint.setTextSize(getResources().getDimension(R.dimen.default_f3_size));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.STROKE);

        // White label paint, used for the selected label drawn over the theme-colour fill of its
        // cell.
        mTextWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextWPaint.setColor(getResources().getColor(R.color.white));
        mTextWPaint.setTextSize(getResources().getDimension(R.dimen.default_f3_size));
        mTextWPaint.setTextAlign(Paint.Align.LEFT);
        mTextWPaint.setAntiAlias(true);
        mTextWPaint.setStyle(Paint.Style.STROKE);

        mSelectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectPaint.setColor(getResources().getColor(R.color.main_theme_color));
        mSelectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSelectPaint.setAntiAlias(true);

        // Red dashed paint for the reading lines, with dashes 10 dp long and 5 dp gaps.
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.RED);
        mLinePaint.setPathEffect(new DashPathEffect(new float[] {CommonUtil.dip2px(context, 10),
                CommonUtil.dip2px(context, 5)}, 0));

        y1 = CommonUtil.dip2px(context, y1);
        y2 = CommonUtil.dip2px(context, y2);
        y3 = CommonUtil.dip2px(context, y3);
        y4 = CommonUtil.dip2px(context, y4);
        y5 = CommonUtil.dip2px(context, y5);

        x1 = CommonUtil.dip2px(context, x1);
        x2 = CommonUtil.dip2px(context, x2);
        x3 = CommonUtil.dip2px(context, x3);
        x4 = CommonUtil.dip2px(context, x4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画线
        drawLine(canvas);

        //写字
        drawText(canvas);

        //画选中颜色
        drawSelect(canvas);

        //画bmi和体脂率线
        drawBMIAndBFR(canvas);
    }

    //画线
    private void drawLine (Canvas canvas) {
        //左侧边线
        canvas.drawLine(0, 0, 0, getHeight(), mPaint);
        //下侧边线
        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), mPaint);
        //上侧边线
        canvas.drawLine(0, 0, getWidth(), 0, mPaint);
        //右侧边线
        canvas.drawLine(getWidth(), 0, getWidth(), getHeight(), mPaint);

        // Grid heights are measured from the bottom, so each is subtracted from the view height to
        // get a canvas y, which grows downward.
        int tempY = getHeight() - y1;
        //BMI下限
        canvas.drawLine(0, tempY, x3, tempY, mPaint);

        // The BMI 23 line is kept in bmiUpperY because the 21 and 24 percent vertical lines below
        // end on it.
        int bmiUpperY = getHeight() - y2;
        //BMI上限
        canvas.drawLine(0, bmiUpperY, getWidth(), bmiUpperY, mPaint);

        tempY = getHeight() - y3;
        //BMI 25
        canvas.drawLine(0, tempY, x2, tempY, mPaint);

        int tempX = x2;
        tempY = getHeight() - y4;
        //BMI 28
        canvas.drawLine(tempX, tempY, x3, tempY, mPaint);

        //体脂率21%
        canvas.drawLine(x1, getHeight(), x1, bmiUpperY, mPaint);
        //体脂率24%
        canvas.drawLine(x2, bmiUpperY, x2, 0, mPaint);

        //体脂率28%
        canvas.drawLine(x3, getHeight(), x3, tempY, mPaint);
        //体脂率28%
        canvas.drawLine(x3, getHeight(), x3, tempY, mPaint);
        canvas.save();
    }

    //画bmi和体脂率线
    private void drawBMIAndBFR (Canvas canvas) {
        // The negated comparisons also reject NaN, and with the default of zero nothing is marked
        // before setData supplies a reading.
        if (canvas == null || !(bmi > 0) || !(bfr > 0)) return;
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Maps body fat to x in pieces: 0 to 21 percent spans 0 to x1, 21 to 28 spans x1 to x3,
        // and above 28 each percent adds a 72nd of x3 to x4, so 100 lands on x4. Taking dp as
        // pixels, 24.5 percent gives 55 + (85 / 7) * 3.5 = 97.5.
        float bfrOffsetX = 0;
        if (bfr <= 21) {
            bfrOffsetX = (x1 / 21f) * bfr;
        } else if (bfr > 21 &&  bfr <= 28) {
            bfrOffsetX = x1 + ((x3 - x1) / 7f) * (bfr - 21);
        } else {
            bfrOffsetX = x3 + ((x4 - x3) / 72f) * (bfr - 28);
        }

        canvas.drawLine(bfrOffsetX, 0, bfrOffsetX, getHeight(), mLinePaint);

        // Maps BMI to a canvas y the same way, with one segment per grid band; the last band
        // covers y4 to y5 over ten units. For BMI 24 in dp: height - 90 - ((120 - 90) / 2) * 1 =
        // height - 105, halfway between the 23 and 25 lines. The cast truncates the result.
        int y = 0;
        if (bmi <= 18.5) {
            y = (int) (getHeight() - (y1 / (18.5)) * bmi);
        } else if (bmi > 18.5 && bmi <= 23) {
            y = (int) (getHeight() - y1 - ((y2 - y1) / 4.5) * (bmi - 18.5));
        } else if (bmi > 23 && bmi <= 25) {
            y = (int) (getHeight() - y2 - ((y3 - y2) / 2.0) * (bmi - 23));
        } else if (bmi > 25 && bmi <= 28) {
            y = (int) (getHeight() - y3 - ((y4 - y3) / 3.0) * (bmi - 25));
        } else {
            y = (int) (getHeight() - y4 - ((y5 - y4) / 10.0) * (bmi - 28));
        }

        canvas.drawLine(0, y, getWidth(), y, mLinePaint);

        canvas.save();
    }

    //写字
    private void drawText (Canvas canvas) {
        // Draws all nine labels unselected. drawSelect later paints over one cell and redraws its
        // label.
        drawXiaoShou(canvas, false);
        drawPianShou(canvas, false);
        drawMote(canvas, false);
        drawJianKang(canvas, false);
        drawYinXing(canvas, false);
        drawDongGan(canvas, false);
        drawJianMei(canvas, false);
        drawPianPang(canvas, false);
        drawFeiPang(canvas, false);
        canvas.save();
    }

    //画选中颜色
    private void drawSelect (Canvas canvas) {
        // Branch order settles the overlaps: the BMI 18.5 and 23 bands are tested before the 24
        // percent columns, and the last branch takes everything left over. For example, 26 percent
        // with BMI 30 and 30 percent with BMI 24 both fall through to it.
        if (canvas == null || !(bmi > 0) || !(bfr > 0)) return;
        int tempX = 0;
        int tempY = 0;
        if (bfr <= 21 && bmi <= 18.5) {
            //消瘦
            tempX = x1;
            tempY = getHeight() - y1;
            canvas.drawRect(0, tempY, tempX, getHeight(), mSelectPaint);
            drawXiaoShou(canvas, true);
        } else if (bfr > 21 && bfr <= 28 && bmi <= 18.5) {
            //偏瘦
            tempX = x3;
            tempY = getHeight() - y1;
            canvas.drawRect(x1, tempY, tempX, getHeight(), mSelectPaint);
            drawPianShou(canvas, true);
        } else if (bfr <= 21 && bmi > 18.5 && bmi <= 23) {
            //模特
            tempX = x1;
            tempY = getHeight() - y2;
            canvas.drawRect(0, tempY, tempX, getHeight() - y1, mSelectPaint);
            drawMote(canvas, true);
        } else if (bfr > 21 && bfr <= 28 && bmi > 18.5 && bmi <= 23) {
            //健康
            tempX = x3;
            tempY = getHeight() - y2;
            canvas.drawRect(x1, tempY, tempX, getHeight() - y1, mSelectPaint);
            drawJianKang(canvas, true);
        } else if (bfr <= 24 && bmi > 23 && bmi <= 25) {
            //动感
            tempX = x2;
            tempY = getHeight() - y3;
            canvas.drawRect(0, tempY, tempX, getHeight() - y2, mSelectPaint);
            drawDongGan(canvas, true);
        } else if (bfr <= 24 && bmi > 25) {
            //健美
            tempX = x2;
            tempY = getHeight() - y3;
            // This cell runs from the BMI 25 line up to the top edge, so its rectangle starts at
            // canvas y 0.
            canvas.drawRect(0, 0, tempX, tempY, mSelectPaint);
            drawJianMei(canvas, true);
        } else if (bfr > 24 && bfr <= 28 && bmi > 23 && bmi <= 28) {
            //偏胖
            tempX = x2;
            tempY = getHeight() - y4;
            canvas.drawRect(tempX, tempY, x3, getHeight() - y2, mSelectPaint);
            drawPianPang(canvas, true);
        } else if (bfr > 28 && bmi <= 23) {
            //隐形肥胖
            tempX = x3;
            tempY = getHeight() - y2;
            canvas.drawRect(tempX, tempY, x4, getHeight(), mSelectPaint);
            drawYinXing(canvas, true);
        } else {
            //肥胖
            tempX = x2;
            tempY = getHeight() - y4;
            canvas.drawRect(tempX, 0, x3, tempY, mSelectPaint);
            tempX = x3;
            tempY = getHeight() - y2;
            canvas.drawRect(tempX, 0, x4, tempY, mSelectPaint);
            drawFeiPang(canvas, true);
        }
    }

    //消瘦
    private void drawXiaoShou (Canvas canvas, boolean isSelected) {
        String text = "消瘦";
        int textHeight = getTextHeight(text, isSelected ? mTextWPaint : mTextPaint);
        int textWidth = getTextWidth(text, isSelected ? mTextWPaint : mTextPaint);
        // Each label is centred in its cell. x is the cell's horizontal midpoint minus half the
        // text width, and the baseline is the cell's vertical midpoint plus half the text height.
        // The integer divisions can shift the result by a pixel.
        canvas.drawText(text, x1 / 2 - textWidth / 2,getHeight() - y1 / 2 + textHeight / 2,
                isSelected ? mTextWPaint : mTextPaint);
    }

    //偏瘦
    private void drawPianShou (Canvas canvas, boolean isSelected) {
        String text = "偏瘦";
        int textHeight = getTextHeight(text, isSelected ? mTextWPaint : mTextPaint);
        int textWidth = getTextWidth(text, isSelected ? mTextWPaint : mTextPaint);
        canvas.drawText(text, x1 + (x3 - x1) / 2 - textWidth / 2,getHeight() - y1 / 2 + textHeight / 2,
                isSelected ? mTextWPaint : mTextPaint);
    }

    //模特
    private void drawMote (Canvas canvas, boolean isSelected) {
        String text = "模特";
        int textHeight = getTextHeight(text, isSelected ? mTextWPaint : mTextPaint);
        int textWidth = getTextWidth(text, isSelected ? mTextWPaint : mTextPaint);
        canvas.drawText(text, x1 / 2 - textWidth / 2,getHeight() - y1 - (y2 - y1) / 2 + textHeight / 2,
                isSelected ? mTextWPaint : mTextPaint);
    }

    //健康
    private void drawJianKang (Canvas canvas, boolean isSelected) {
        String text = "健康";
        int textHeight = getTextHeight(text, isSelected ? mTextWPaint : mTextPaint);
        int textWidth = getTextWidth(text, isSelected ? mTextWPaint : mTextPaint);
        canvas.drawText(text, x1 + (x3 - x1) / 2 - textWidth / 2,getHeight() - y1 - (y2 - y1) / 2 + textHeight / 2,
                isSelected ? mTextWPaint : mTextPaint);
    }

    //隐形肥胖
    private void drawYinXing (Canvas canvas, boolean isSelected) {
        String text = "隐形肥胖";
        int textHeight = getTextHeight(text, isSelected ? mTextWPaint : mTextPaint);
        int textWidth = getTextWidth(text, isSelected ? mTextWPaint : mTextPaint);
        // This cell spans from the y2 line down to the bottom edge, so its vertical centre is
        // y2 / 2 above the bottom.
        canvas.drawText(text, x3 + (x4 - x3) / 2 - textWidth / 2,getHeight() - y2 / 2 + textHeight / 2,
                isSelected ? mTextWPaint : mTextPaint);
    }

    //动感
    private void drawDongGan (Canvas canvas, boolean isSelected) {
        String text = "动感";
        int textHeight = getTextHeight(text, isSelected ? mTextWPaint : mTextPaint);
        int textWidth = getTextWidth(text, isSelected ? mTextWPaint : mTextPaint);
        canvas.drawText(text, x2 / 2 - textWidth / 2,getHeight() - y2 - (y3 - y2)  / 2 + textHeight / 2,
                isSelected ? mTextWPaint : mTextPaint);
    }

    //健美
    private void drawJianMei (Canvas canvas, boolean isSelected) {
        String text = "健美";
        int textHeight = getTextHeight(text, isSelected ? mTextWPaint : mTextPaint);
        int textWidth = getTextWidth(text, isSelected ? mTextWPaint : mTextPaint);
        // This label's cell runs from the BMI 25 line up to the height where BMI 38 lands, so its
        // midpoint uses y5 rather than the top edge.
        canvas.drawText(text, x2 / 2 - textWidth / 2,getHeight() - y3 - (y5 - y3)  / 2 + textHeight / 2,
                isSelected ? mTextWPaint : mTextPaint);
    }

    //偏胖
    private void drawPianPang (Canvas canvas, boolean isSelected) {
        String text = "偏胖";
        int textHeight = getTextHeight(text, isSelected ? mTextWPaint : mTextPaint);
        int textWidth = getTextWidth(text, isSelected ? mTextWPaint : mTextPaint);
        canvas.drawText(text, x2 + (x3 - x2)  / 2 - textWidth / 2,getHeight() - y2 - (y4 - y2)  / 2 + textHeight / 2,
                isSelected ? mTextWPaint : mTextPaint);
    }

    //肥胖
    private void drawFeiPang (Canvas canvas, boolean isSelected) {
        String text = "肥胖";
        int textHeight = getTextHeight(text, isSelected ? mTextWPaint : mTextPaint);
        int textWidth = getTextWidth(text, isSelected ? mTextWPaint : mTextPaint);
        // Centred across the x3 to x4 column and between the BMI 23 line and the BMI 38 height.
        canvas.drawText(text, x3 + (x4 - x3)  / 2 - textWidth / 2,getHeight() - y2 - (y5 - y2)  / 2 + textHeight / 2,
                isSelected ? mTextWPaint : mTextPaint);
    }

    //获取字符串的宽度
    private int getTextWidth (String text, Paint paint) {
        // getTextBounds gives the tight box around the glyphs, not the advance width or the font's
        // line height.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    //获取字符串的高度
    private int getTextHeight (String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Takes body fat as a fraction and stores it as a percentage. postInvalidate schedules the
     * redraw and, unlike invalidate, may be called off the UI thread.
     */
    public void setData (float bmi, float bfr) {
        this.bmi = bmi;
        this.bfr = bfr * 100;
        postInvalidate();
    }
}
