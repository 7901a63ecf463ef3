package com.jalroto.underwear.constants;

/**
 * 全局状态标记
 */
public class CommonConstants {
    /** 用户信息已修改，发现页需重新计算 */
    public static boolean IS_CHANGE_USERINFO = false;
    /** 设备已回复WiFi设置结果 */
    public static boolean IS_WIFI_SET_SUCCESS = false;
    /** true：查询设备WiFi；false：设置设备WiFi */
    public static boolean IS_CHECK_WIFI_INFO = false;
}
