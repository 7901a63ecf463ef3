/*
 * Per-day totals for steps, calories, fat-burning efficiency and health index, carried alongside
 * their averages in the AVG fields.
 */
package com.jalroto.underwear.entity;

public class StatisticsEntity {
    public int day;
    public int month;
    public int stepNumber;
    public float calorie;
    public float fatBurningEfficiency;
    public int healthIndex;
    /**
     * 平均
     */
    public float calorieAVG;
    public float fatBurningAVG;
    public int healthIndexAVG;
    public int stepNumberAVG;
}
