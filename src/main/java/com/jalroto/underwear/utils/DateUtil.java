/*
 * Date, time and number helpers: days in a month, minutes shown as hours, rounding to a given
 * number of decimals, percentage scaling, rounding axis values up to a tidy step, HH:mm
 * formatting, parsing yyyy-MM-dd dates in GMT+8 and mapping months to quarters. DataUtil uses
 * setUnitsFloatValue for its averages.
 */
package com.jalroto.underwear.utils;

import android.content.Context;
import android.util.Log;

import com.jalroto.underwear.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * 获取当月有多少天
     * @param date
     * @return
     */
    public static int getDaysOfMonth(Date date) {
        // Uses the default time zone and locale; the result is 28 to 31 depending on the month and
        // leap year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * 将分钟数转换成时分字符串
     */
    public static String getHourMin(Context context, float minute) {
        // Splits minutes into whole hours and a truncated remainder: 135.5 gives 2 and 15.
        int hourPart = (int) Math.floor(minute / 60.0f);
        int minPart = (int) (minute % 60.0f);
        return context.getString(R.string.index_hour_label, String.valueOf(hourPart), String.valueOf(minPart));
    }


    public static String getHourByMin(float minute) {

        // One decimal, rounded half up, plus a fixed hour suffix; 90 minutes gives 1.5.
        return setUnitsFloatValue(minute / 60.0f,1) + "小时";
    }


    /**
     * 保留小数
     *
     * @param f
     * @param digits 小数位数
     * @return
     */
    public static float setUnitsFloatValue(float f, int digits) {
        BigDecimal b = new BigDecimal(String.valueOf(f));
        return b.setScale(digits, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 计算成百分比
     *
     * @param f
     * @return
     */
    public static float getPercentNum(float f) {
        // Going through Float.toString uses the printed decimal rather than the float's binary
        // expansion, so 0.123 gives 12.3.
        BigDecimal b1 = new BigDecimal(Float.toString(f));
        BigDecimal b2 = new BigDecimal(Float.toString(100f));
        return b1.multiply(b2).floatValue();
    }


    /**
     * 计算整数的刻度
     * @param num
     * @return
     */
    public static int forwardNum(int num) {
        // Above 100, a remainder over 5 within the hundred rounds up to the next hundred: 123
        // gives 200, while 105 stays 105. From 11 to 100 the same rule applies per ten: 47 gives
        // 50, while 43 stays 43. Values of 10 or less are returned unchanged.
        if (num > 100) {
            int tempA = num % 100;

            int tempB = num / 100;

            if (tempA > 5) {
               return (tempB + 1) * 100;

            }
        } else if (num > 10) {
            int tempA = num % 10;

            int tempB = num / 10;

            if (tempA > 5) {
                return (tempB + 1) * 10;
            }
        }
        return num;


    }

    /**
     * 将时间戳转换成时间
     *
     * @param uploadTime
     * @return
     */
    public static String timeFormartHHMM(long uploadTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // Formats epoch milliseconds on a 24-hour clock in the device's default time zone.
        return sdf.format(uploadTime);
    }

    /**
     * 字符串的日期格式的计算
     */
    public static long strToTime(String day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        // Parses as midnight in GMT+8, so the result does not depend on the device zone; on any
        // failure it logs and returns 0.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        long out_res = 0;
        try {
            out_res = sdf.parse(day).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DateUtil", "strToTime:" + e.toString());
        }
        return out_res;
    }

    /**
     * 获取月份所在的季度
     */
    public static String getQuater(int month) {
        // Month is 1-based; values outside 1 to 12 give an empty string.
        if (month >= 1 && month <= 3) {
            return "1";
        } else if (month >= 4 && month <= 6) {
            return "2";
        } else if (month >= 7 && month <= 9) {
            return "3";
        } else if (month >= 10 && month <= 12) {
            return "4";
        }
        return "";
    }


}
