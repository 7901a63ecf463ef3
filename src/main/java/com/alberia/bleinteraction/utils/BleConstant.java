/*
 * Holds process-wide flags and values for the Bluetooth module as unsynchronized public static
 * fields that any class may read or write.
 */
package com.alberia.bleinteraction.utils;

/**
 * 蓝牙模块的运行状态
 */
public class BleConstant {
    /** 服务器返回的最新固件版本 */
    public static String AFTER_UPDATE_VERSION;
    /** 主页面自动检查固件时不提示已是最新 */
    public static boolean IS_MAIN_ACT;
    public static long connectTime;
    /** 用户主动断开的设备，不自动重连 */
    public static String disconnectDeviceMac;
    public static boolean inBind;
    /** 固件升级中，不自动重连 */
    public static boolean inUpdate;
    public static boolean isChangeDevice;
    /** 心电采样率 */
    public static int oneSecondFrame = 150;
}
