/*
 * Date and time helpers: relative-time labels in Chinese, formatting and parsing with Locale.CHINA
 * patterns, pace strings in the minute'second'' form, calendar arithmetic relative to the current
 * time, and clock strings built from second counts. Each method that needs a Calendar or
 * SimpleDateFormat builds a new one per call, so callers can use them in any order. The
 * relative-time path is format, which picks a unit by comparing elapsed milliseconds with the
 * constants below and then divides through the chained to* helpers.
 */
package com.jalroto.underwear.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期转换
 */
object DateFormatUtils {

    /**
     * Suffixes that format appends to a whole count, as in "3分钟前".
     */
    private const val ONE_SECOND_AGO = "秒前"          /* UI通用字符 */
    private const val ONE_MINUTE_AGO = "分钟前"
    private const val ONE_HOUR_AGO = "小时前"
    private const val ONE_DAY_AGO = "天前"
    private const val ONE_MONTH_AGO = "月前"
    private const val ONE_YEAR_AGO = "年前"

    /**
     * The trailing 1L makes ONE_MINUTE a Long of 60000, so every constant derived from it, and
     * products such as 12L * 4L * ONE_WEEK, stay in Long arithmetic.
     */
    private const val ONE_MINUTE = 60 * 1000 * 1L        /* 秒、毫秒的相互转换 */
    private const val ONE_HOUR = 60 * ONE_MINUTE        /* 秒、毫秒的相互转换 */
    private const val ONE_DAY = 24 * ONE_HOUR
    private const val ONE_WEEK = 7 * ONE_DAY

    private val dayNames: Array<String> = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    /**
     * mm holds 60000 and hour holds 3600000 milliseconds; both can be read from outside but
     * assigned only inside this object.
     */
    var mm: Long = ONE_MINUTE/* 毫秒单位 */
        private set
    var hour: Long = mm * 60 /* 毫秒单位 */
        private set

    /**
     * Date转String
     */
    fun format(date: Date): String {
        // A date in the future gives a negative delta, which falls into the first branch and, with
        // the clamp to 1, comes out as "1秒前".
        val delta = Date().time - date.time
        if (delta < ONE_MINUTE) {
            val seconds = toSeconds(delta)
            return (if (seconds <= 0) 1 else seconds).toString() + ONE_SECOND_AGO
        }
        if (delta < ONE_HOUR) {
            val minutes = toMinutes(delta)
            return (if (minutes <= 0) 1 else minutes).toString() + ONE_MINUTE_AGO
        }
        if (delta < ONE_DAY) {
            val hours = toHours(delta)
            return (if (hours <= 0) 1 else hours).toString() + ONE_HOUR_AGO
        }
        // From 24 up to 48 hours the label is "昨天", so day counts shown by the next branch start
        // at 2.
        if (delta < 48L * ONE_HOUR) {
            return "昨天"
        }
        if (delta < 30L * ONE_DAY) {
            val days = toDays(delta)
            return (if (days <= 0) 1 else days).toString() + ONE_DAY_AGO
        }
        // The limit is 336 days; below it, months are whole days divided by 30, so 200 days gives
        // "6月前".
        if (delta < 12L * 4L * ONE_WEEK) {
            val months = toMonths(delta)
            return (if (months <= 0) 1 else months).toString() + ONE_MONTH_AGO
        } else {
            // Years are whole days divided by 360 through toMonths, so 400 days gives 13 months
            // and then "1年前".
            val years = toYears(delta)
            return (if (years <= 0) 1 else years).toString() + ONE_YEAR_AGO
        }
    }

    /**
     * Each step divides the truncated result of the one before, so every unit is rounded down.
     */
    private fun toSeconds(date: Long): Long {
        return date / 1000L
    }

    private fun toMinutes(date: Long): Long {
        return toSeconds(date) / 60L
    }

    private fun toHours(date: Long): Long {
        return toMinutes(date) / 60L
    }

    private fun toDays(date: Long): Long {
        return toHours(date) / 24L
    }

    private fun toMonths(date: Long): Long {
        return toDays(date) / 30L
    }

    private fun toYears(date: Long): Long {
        return toMonths(date) / 12L
    }

    /**
     * A new formatter is built on each call, and Locale.CHINA decides how month and day names are
     * written.
     */
    fun getFormatTime(date: Date, format: String): String {
        return SimpleDateFormat(format, Locale.CHINA).format(date)
    }

    fun getFormatTime(time: Long, formatStr: String): String {
        return SimpleDateFormat(formatStr, Locale.CHINA).format(Date(time))
    }

    /**
     * String转Date
     */
    @Throws(ParseException::class)
    fun dateFormat(date: String, type: String): Date {
        val format = SimpleDateFormat(type, Locale.CHINA)
        try {
            // If parsing fails, the stack trace is printed and the current time is returned
            // instead of a parsed date.
            return format.parse(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Date()
    }

    /**
     * String转时间戳（毫秒）
     */
    fun getFormatTime(time: String, formatStr: String): Long {
        val format = SimpleDateFormat(formatStr, Locale.CHINA)
        try {
            // A ParseException yields 0 rather than an exception.
            return format.parse(time).time
        } catch (e: ParseException) {
            e.printStackTrace()
            return 0
        }
    }

    /**
     * 06'28'' -> 388秒
     */
    fun getSplitTime(time: String): Int {
        var pace = 0
        // For "06'28''" the first quote is at index 2 and the double quote at index 5, giving 6 *
        // 60 + 28 = 388. Input without both markers gives 0, and a non-numeric part throws
        // NumberFormatException from toInt.
        if (time.contains("'") && time.contains("''")) {
            pace = pace + time.substring(0, time.indexOf("'")).toInt() * 60
            pace = pace + time.substring(time.indexOf("'") + 1, time.indexOf("''")).toInt()
        }
        return pace
    }

    /**
     * 388秒 -> 6'28''
     */
    fun getSplitTime(time: Int): String {
        // Zero and negative input return "0'00''".
        var pace = "0'00''"
        if (time > 0) {
            if (time < 60) {
                // The seconds are kept whole, so 5 gives "00'5''" and 45 gives "00'45''".
                pace = "00'" + time + "''"
            } else {
                val minute = time / 60
                val second = time - minute * 60
                val buffer = StringBuilder()
                buffer.append(minute).append("'")
                // Seconds below 10 get a leading zero, so 65 gives "1'05''".
                if (second < 10) buffer.append("0")
                pace = buffer.append(second.toString()).append("''").toString()
            }
        }
        return pace
    }


    /**
     * 388秒 -> 6'28''
     */
    fun getSplitTime(time: Double): String {
        // Unlike the Int overload, zero or negative input returns an empty string.
        var pace = ""
        if (time > 0) {
            if (time < 60) {
                pace = "0'" + time.toInt() + "''"
            } else {
                val minute = (time / 60).toInt()
                // second keeps its fraction, so the zero-padding check runs before truncation:
                // 65.5 gives "1'05''" and 388.7 gives "6'28''".
                var second = time - minute * 60
                val buffer = StringBuilder()
                buffer.append(minute).append("'")
                if (second < 10) buffer.append("0")
                pace = buffer.append(second.toInt().toString()).append("''").toString()
            }
        }
        return pace
    }

    /**
     * 根据生日返回年龄
     */
    @Throws(Exception::class, Throwable::class)
    private fun getAge(birthDay: Date): Int {
        val cal = Calendar.getInstance()
        if (cal.before(birthDay)) {//出生日期晚于当前时间，无法计算
            throw IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!")
        }
        val yearNow = cal.get(Calendar.YEAR)  //当前年份
        val monthNow = cal.get(Calendar.MONTH)  //当前月份
        val dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH) //当前日期
        cal.time = birthDay
        val yearBirth = cal.get(Calendar.YEAR)
        val monthBirth = cal.get(Calendar.MONTH)
        val dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH)
        // The year difference drops by one when this year's birthday has not yet come: an earlier
        // month, or the same month with an earlier day.
        var age = yearNow - yearBirth   //计算整岁数
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--//当前日期在生日之前，年龄减一
            } else {
                age--//当前月份在生日之前，年龄减一
            }
        }
        return age
    }

    /**
     * 根据日期 返回星期
     */
    fun getWeek(formatYMD: SimpleDateFormat, date: String): String {
        val instance = Calendar.getInstance()
        try {
            // An unparseable string yields an empty result.
            instance.time = formatYMD.parse(date)
            return getWeek(instance.time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 根据日期 返回星期
     */
    fun getWeek(date: Date): String {
        var week = ""
        val instance = Calendar.getInstance()
        try {
            instance.time = date
            val dayForWeek: Int = instance.get(Calendar.DAY_OF_WEEK)
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching dayNames, which
            // starts with 星期日.
            week = dayNames[dayForWeek - 1]
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return week
    }

    /**
     * 获取当前日期之前的年数
     *
     * @param year < 0为当前日期之前 ; > 0为当前日期之后
     */
    fun getYear(year: Int): Date {
        val instance = Calendar.getInstance(Locale.CHINA)
        instance.time = Date()
        // A negative count moves back from now; the time of day is kept.
        instance.add(Calendar.YEAR, year)
        return instance.time
    }

    /**
     * 获取当前日期之前的月数
     *
     * @param month < 0为当前日期之前 ; > 0为当前日期之后
     */
    fun getMonth(month: Int): Date {
        val instance = Calendar.getInstance(Locale.CHINA)
        instance.time = Date()
        // Calendar.add clamps the day, so adding one month from the 31st lands on the last day of
        // a 30-day month.
        instance.add(Calendar.MONTH, month)
        return instance.time
    }

    /**
     * 获取当前日期是一年当中的第几周
     */
    fun getWeekOfYear(date: Date): Int {
        //一周的起始设置为周一
        val instance = Calendar.getInstance()
        // firstDayOfWeek must be set before WEEK_OF_YEAR is read, so that week numbers change on
        // Mondays.
        instance.firstDayOfWeek = Calendar.MONDAY
        instance.time = date
        return instance.get(Calendar.WEEK_OF_YEAR)
    }

    /**
     * 获取当前日期是一年当中的第几月
     */
    fun getMonthOfYear(date: Date?): Int {
        val instance: Calendar = Calendar.getInstance()
        instance.time = date
        // Calendar.MONTH is zero-based, so 1 is added to return 1 to 12.
        return instance.get(Calendar.MONTH) + 1
    }

    /**
     * 获取日期的年份
     */
    fun getYearOfDate(date: Date?): Int {
        val instance: Calendar = Calendar.getInstance()
        instance.time = date
        return instance.get(Calendar.YEAR)
    }

    /**
     * 获取日期所在月份的天数
     */
    fun getDaysOfMonth(date: Date): Int {
        val instance: Calendar = Calendar.getInstance()
        instance.time = date
        // The result is the real length of that month, for example 28 or 29 for February.
        return instance.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    /**
     * 获取当前日期向后加减几天的日期
     */
    fun getDayDateOfDate(date: Date?, day: Int): Date {
        val instance: Calendar = Calendar.getInstance()
        instance.time = date
        // add rolls across month and year ends; -1 from the first of a month gives the last day of
        // the month before.
        instance.add(Calendar.DAY_OF_MONTH, day)
        return instance.time
    }

    /**
     * 获取当前日期向后加减几月的日期
     */
    fun getMonthDateOfDate(date: Date?, month: Int): Date {
        val instance: Calendar = Calendar.getInstance()
        instance.time = date
        instance.add(Calendar.MONTH, month)
        return instance.time
    }

    /**
     * 获取当前日期是第几周的周一
     */
    fun getWeekDateMonday(week: Int): Date {
        val instance = getWeekDate(week)
        // The calendar from getWeekDate sits on a Sunday with Monday as the first day of the week,
        // so setting MONDAY moves six days back within that week.
        instance.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        return instance.time
    }

    /**
     * 获取当前日期是第几周的周日
     */
    fun getWeekDateSunday(week: Int): Date {
        val instance = getWeekDate(week)
        // getWeekDate already returns a Sunday, so this keeps that day and its time of day.
        instance[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        return instance.time
    }

    /**
     * 获取当前日期是第几周的日期
     */
    private fun getWeekDate(week: Int): Calendar {
        val instance: Calendar = Calendar.getInstance()
        instance.timeInMillis = System.currentTimeMillis()
        // A Sunday is moved back to Saturday so that it counts as the end of the Monday-based
        // week, not the start of a new one.
        if (Calendar.SUNDAY == instance.get(Calendar.DAY_OF_WEEK)) {
            instance.add(Calendar.DAY_OF_MONTH, -1)
        }
        instance.firstDayOfWeek = Calendar.MONDAY
        val day: Int = instance.get(Calendar.DAY_OF_WEEK)
        // MONDAY is 2, so on a Wednesday (4) this adds -2 to reach Monday; the next step adds 6 to
        // reach that week's Sunday.
        instance.add(Calendar.DAY_OF_MONTH, instance.firstDayOfWeek - day)
        instance.add(Calendar.DAY_OF_MONTH, 6)
        if (week != 0) {
            // week shifts whole weeks from the current one: -1 gives the previous week's Sunday
            // and 1 the next week's.
            instance.add(Calendar.DAY_OF_MONTH, 7 * week)
        }
        return instance
    }

    fun formatMiss(miss: Int): String {
        // Each part below 10 gets a leading zero, so 3725 gives "01:02:05"; hours above 99 print
        // in full.
        val hh: String = if ((miss / 3600) > 9) "${(miss / 3600)}" else "0${(miss / 3600)}"
        val mm: String = if (((miss % 3600) / 60) > 9) "${((miss % 3600) / 60)}" else "0${((miss % 3600) / 60)}"
        val ss: String = if ((miss % 60) > 9) "${(miss % 60)}" else "0${(miss % 60)}"
        return "$hh:$mm:$ss"
    }

    fun formatMiss2(miss: Int): String {
        // Hours are dropped, leaving minutes within the hour, so 3725 gives "02:05".
        val mm: String = if (((miss % 3600) / 60) > 9) "${((miss % 3600) / 60)}" else "0${((miss % 3600) / 60)}"
        val ss: String = if ((miss % 60) > 9) "${(miss % 60)}" else "0${(miss % 60)}"
        return "$mm:$ss"
    }

    fun formatMiss1(miss: Int): String {
        val hh: String = if ((miss / 3600) > 9) "${(miss / 3600)}" else "0${(miss / 3600)}"
        val mm: String = if (((miss % 3600) / 60) > 9) "${((miss % 3600) / 60)}" else "0${((miss % 3600) / 60)}"
        val ss: String = if ((miss % 60) > 9) "${(miss % 60)}" else "0${(miss % 60)}"
        // The same split as formatMiss with unit labels, so 3725 gives "01h 02min 05s".
        return "${hh}h ${mm}min ${ss}s"
    }
}
