/*
 * Numeric helpers for statistics screens: percentages and rounding with BigDecimal, float
 * averages, folding a list of statistics records into maximum and average values, and joining two
 * bytes into a short. The two parse methods share the same aggregation and differ only in which
 * record fields they read. Both return null for a null or empty list.
 */
package com.jalroto.underwear.utils;

import com.jalroto.underwear.entity.StatisticsEntity;
import com.jalroto.underwear.entity.StatisticsParseEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataUtil {

    /**
     * Returns 100 when part reaches total. Otherwise it divides to 5 decimals rounding away from
     * zero, scales by 100 and rounds half up: 1 of 3 gives 0.33334, then 33.334, then 33, while 2
     * of 3 gives 0.66667, then 66.667, then 67.
     */
    public static int getPercentageValue(float part, float total) {
        if (part >= total) {
            return 100;
        } else {
            BigDecimal bd1 = new BigDecimal(part);
            BigDecimal bd2 = new BigDecimal(total);
            float percent = bd1.divide(bd2, 5, BigDecimal.ROUND_UP).floatValue() * 100;
            BigDecimal bd3 = new BigDecimal(percent);
            return bd3.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }


    }

    /**
     * Rounds half up, away from zero for negatives: 2.5 gives 3 and -2.5 gives -3.
     */
    public static int getIntValue(float value) {
        BigDecimal bd = new BigDecimal(value);
        return bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * Rounds to scale decimals half up, so 1.25 with scale 1 gives 1.3; zero is returned directly.
     */
    public static float getFloatValue(float value, int scale) {
        if (value == 0.f) {
            return 0.f;
        }
        BigDecimal bd = new BigDecimal(value);
        return bd.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Returns the mean, or 0 for a null or empty list.
     */
    public static float getAVG(List<Float> vlues) {
        float sum = 0;
        if (vlues != null && vlues.size() > 0) {

            for (float value : vlues) {
                sum += value;
            }
            sum = sum / (float) vlues.size();
        }
        return sum;
    }

    /**
     * Reads each record's per-period average fields. Maxima come from Collections.max, and float
     * averages are rounded to 3 decimals. Health and step averages use integer division, so 70, 75
     * and 81 average to 75.
     */
    public static StatisticsParseEntity parseStatisticsData(List<StatisticsEntity> entities) {
        StatisticsParseEntity statisticsData = null;
        if (entities != null && entities.size() > 0) {
            statisticsData = new StatisticsParseEntity();
            float sumBuring = 0;
            List<Float> buringList = new ArrayList<>();
            float sumCal = 0;
            List<Float> calList = new ArrayList<>();
            int sumHealth = 0;
            List<Integer> healthlList = new ArrayList<>();
            int sumStep = 0;
            List<Integer> stepList = new ArrayList<>();

            // Sums and per-field lists are filled in one pass, so the maxima and averages cover
            // the same records.
            for (StatisticsEntity entity : entities) {
                sumBuring += entity.fatBurningAVG;
                sumCal += entity.calorieAVG;
                sumHealth += entity.healthIndexAVG;
                sumStep += entity.stepNumberAVG;

                buringList.add(entity.fatBurningAVG);
                calList.add(entity.calorieAVG);
                healthlList.add(entity.healthIndexAVG);
                stepList.add(entity.stepNumberAVG);
            }

            int size = entities.size();
            //最大燃脂值
            statisticsData.maxBuring = Collections.max(buringList);
            //平均燃脂值
            statisticsData.avgBuring = DateUtil.setUnitsFloatValue(sumBuring / (float) size, 3);
            //最大卡路里
            statisticsData.maxCal = Collections.max(calList);
            //平均卡路里
            statisticsData.avgCal = DateUtil.setUnitsFloatValue(sumCal / (float) size, 3);

            //最大健康指标
            statisticsData.maxHealth = Collections.max(healthlList);
            //平均健康指标
            statisticsData.avgHealth = sumHealth / size;
            //最大步数
            statisticsData.maxStep = Collections.max(stepList);
            //平均步数
            statisticsData.avgStep = sumStep / size;
        }
        return statisticsData;
    }


    /**
     * Same aggregation as parseStatisticsData, but over each record's fatBurningEfficiency,
     * calorie, healthIndex and stepNumber values instead of the average fields.
     */
    public static StatisticsParseEntity parseStatisticsMonthData(List<StatisticsEntity> entities) {
        StatisticsParseEntity statisticsData = null;
        if (entities != null && entities.size() > 0) {
            statisticsData = new StatisticsParseEntity();
            float sumBuring = 0;
            List<Float> buringList = new ArrayList<>();
            float sumCal = 0;
            List<Float> calList = new ArrayList<>();
            int sumHealth = 0;
            List<Integer> healthlList = new ArrayList<>();
            int sumStep = 0;
            List<Integer> stepList = new ArrayList<>();

            for (StatisticsEntity entity : entities) {
                sumBuring += entity.fatBurningEfficiency;
                sumCal += entity.calorie;
                sumHealth += entity.healthIndex;
                sumStep += entity.stepNumber;

                buringList.add(entity.fatBurningEfficiency);
                calList.add(entity.calorie);
                healthlList.add(entity.healthIndex);
                stepList.add(entity.stepNumber);
            }

            int size = entities.size();
            //最大燃脂值
            statisticsData.maxBuring = Collections.max(buringList);
            //平均燃脂值
            statisticsData.avgBuring = DateUtil.setUnitsFloatValue(sumBuring / (float) size, 3);
            //最大卡路里
            statisticsData.maxCal = Collections.max(calList);
            //平均卡路里
            statisticsData.avgCal = DateUtil.setUnitsFloatValue(sumCal / (float) size, 3);

            //最大健康指标
            statisticsData.maxHealth = Collections.max(healthlList);
            //平均健康指标
            statisticsData.avgHealth = sumHealth / size;
            //最大步数
            statisticsData.maxStep = Collections.max(stepList);
            //平均步数
            statisticsData.avgStep = sumStep / size;
        }
        return statisticsData;
    }

    /**
     * The first argument becomes the low byte and the second, shifted by 8, the high byte; masking
     * the first stops its sign bits from overwriting the high byte. For example, (0x34, 0x12)
     * gives 0x1234, which is 4660, and a second byte of 0x80 or more yields a negative short.
     */
    public static short getShortByTwoBytes(byte byteH, byte byteL) {
        return (short) (byteH & 0xFF | byteL << 8);
    }
}
