/*
 * A mutable holder for one day of history: a date, lists of distance, speed, heart-rate and
 * abnormal-heart-rate values, and averages that start at zero until callers set them. It computes
 * nothing itself.
 */
package com.jalroto.underwear.entity

import java.util.ArrayList
import java.util.Date

/**
 * 历史数据对象
 */
class HistoryDataItem {
    var everydayTotalDate: Date? = null /* 日期 */
    var everydayTotalDistance = ArrayList<Double>() /* 距离 */
    var everydayTotalSpeed = ArrayList<Double>() /* 速度 */
    var everydayTotalAHR = ArrayList<Double>() /* 心率 */
    var everydayTotalAbnormal = ArrayList<Double>() /* 心率异常 */
    var averageEverydayTotalDistance: Int = 0 /* 日平均距离 */
    var averageEverydayTotalAbnormal: Int = 0 /* 日平均心率异常 */
    var averageEverydayTotalSpeed: Float = 0f/* 日平均速度 */
    var averageEverydayTotalAHR: Int = 0 /* 日平均心率 */
}
