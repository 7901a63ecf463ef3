/*
 * History entry pairing a health index with its timestamp.
 */
package com.jalroto.underwear.entity;

/**
 * Desc:统计历史
 */
public class StatisticsHisEntity {
    public int id;
    public int healthIndex;
    public long timestamp;
    public int isUpdate;
}
