/*
 * Aggregate averages and maximums of health index, calories, steps and fat-burning efficiency;
 * these plain fields default to zero.
 */
package com.jalroto.underwear.entity;

public class StatisticsParseEntity {
    /**
     * 平均健康指数
     */
    public int avgHealth;
    /**
     * 平均卡路里
     */
    public float avgCal;
    /**
     * 平均步数
     */
    public int avgStep;
    /**
     * 平均燃脂效率
     */
    public float avgBuring;
    /**
     * 最大健康指数
     */
    public int maxHealth;
    /**
     * 最大卡路里
     */
    public float maxCal;
    /**
     * 最大步数
     */
    public int maxStep;
    /**
     * 最大燃脂效率
     */
    public float maxBuring;
}
