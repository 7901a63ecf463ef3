/*
 * Formatting helpers for display: fixed-decimal number strings, Chinese numerals for small
 * integers, and the line height of a Paint. ToCH works by digit count, writing the leading digit
 * with GetCH and a unit, then calling itself on the remainder.
 */
package com.jalroto.underwear.utils;

import android.graphics.Paint;

import java.text.DecimalFormat;

public class FormatUtil {

    public static String formatNumber(Double rotateAngle) {
        // The pattern always prints two decimals and drops a leading zero, so 0.5 gives .50 and
        // 3.14159 gives 3.14, using the default locale's decimal separator.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        return decimalFormat.format(rotateAngle);
    }

    /**
     * 普通字符进行  转换后的结果
     *
     * @param num
     * @return
     */
    public static String ToCH(int num) {
        // Handles numbers whose decimal text is one to five characters long; six or more digits
        // fall through every branch and return an empty string.
        String NumStr = String.valueOf(num);
        int ten = 10;
        String result = "";  //返回的结果
        if (NumStr.length() == 1) {
            return GetCH(num);

        } else {
            if (NumStr.length() == 2) {
                String Char = NumStr.substring(0, 1);

                // A leading 1 is written as 十 alone, so 15 gives 十五; 23 gives 二十三.
                if ("1".equals(Char)) {
                    result += "十";
                } else {
                    result += GetCH(num / ten);

                    result += "十";
                }
                // ToCH(0) returns an empty string, so 20 ends as 二十. Recursion also drops the 一
                // before 十 in larger numbers, for example 115 gives 一百十五.
                result += ToCH(num % 10);
            } else {
                if (NumStr.length() == 3) {
                    result += GetCH(num / (ten * ten));
                    result += "百";

                    // Inserts 零 when the rest has a zero gap, e.g. 105 gives 一百零五; 100 gives 一百.
                    if (num % (ten * ten) != 0 && String.valueOf(num % (ten * ten)).length()
                            < 2) {
                        result += "零";
                    }
                    result += ToCH(num % (ten * ten));
                } else {
                    if (NumStr.length() == 4) {
                        result += GetCH(num / (ten * ten * ten));
                        result += "千";

                        // 1010 leaves 10, two digits, so 零 is inserted to give 一千零十.
                        if (num % (ten * ten * ten) != 0 && String.valueOf(num
                                % (ten * ten * ten)).length() < 3) {
                            result += "零";
                        }
                        result += ToCH(num
                                % (ten * ten * ten));
                    } else {
                        if (NumStr.length() == 5) {
                            result += GetCH(num
                                    / (ten * ten * ten * ten));

                            // Five-digit numbers use 萬 as the unit, e.g. 20005 gives 二萬零五.
                            result += "萬";

                            if (num % (ten * ten * ten * ten) != 0 && String.valueOf(num
                                    % (ten * ten * ten * ten))
                                    .length() < 4) {
                                result += "零";

                            }
                            result += ToCH(num
                                    % (ten * ten * ten * ten));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 计算文字的高度
     * @param paint
     * @return
     */
    public static Float getFontHeight1(Paint paint) {

        // Paint's ascent is negative above the baseline, so subtracting it gives the full positive
        // line height.
        return paint.descent() - paint.ascent();
    }

    /**
     * 普通数值转换后的字符
     *
     * @param num
     * @return
     */
    private static String GetCH(int num) {
        //不显示零
        String ch = "";
        // Only 1 through 9 get a character; 0 and any other value return an empty string.
        switch (num) {
            case 0:
                break;
            case 1:
                ch = "一";
                break;
            case 2:
                ch = "二";
                break;
            case 3:
                ch = "三";
                break;
            case 4:
                ch = "四";
                break;
            case 5:
                ch = "五";
                break;
            case 6:
                ch = "六";
                break;
            case 7:
                ch = "七";
                break;
            case 8:
                ch = "八";
                break;
            case 9:
                ch = "九";
                break;
        }
        return ch;
    }

    /**
     * 保留小数点后digits位转
     * @param value
     * @param digits
     * @return
     */
    public static String formatNumber(Double value,int digits) {
        // The digit count builds the pattern, e.g. 2 gives %.2f. The value is rounded half-up in
        // the default locale, so 2.345 with 2 digits gives 2.35.
        return String.format("%." + digits + "f",value) ;
    }
}
