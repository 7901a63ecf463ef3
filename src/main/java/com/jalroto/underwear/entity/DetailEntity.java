/*
 * Flat record of one day's activity and heart data; EcgResultEntity.setData copies its numeric
 * fields and parses activityIntensity and otherStr as JSON lists.
 */
package com.jalroto.underwear.entity;

public class DetailEntity {
    public int id;
    public int userid;
    public int year;
    public int month;
    public int day;
    public int quarter;
    public int week;
    public long timestamp;
    public int isUpdate;
    public int stepNumber;
    public float calorie;
    public float fatBurningEfficiency;
    public int healthIndex;
    public int state;
    public String sportdateFormat;
    public String activityIntensity;
    public int ahr;
    public int preBeat;
    public int leaBeat;
    public String abnormalFrequency;
    public String ec;
    public String sentimentArr;
    public String otherStr;
}
