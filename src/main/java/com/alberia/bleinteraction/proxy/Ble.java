/*
 * Static entry point of the Bluetooth module that stores the application context and configuration
 * and hands out the connection, data and device singletons. init must run first. It wires up
 * LeProxy and the connection proxy, creates the scan engine, and then starts a scan for the
 * locally saved cloth device.
 */
package com.alberia.bleinteraction.proxy;

import android.content.Context;

import com.alberia.bleinteraction.bean.BleConfiguration;
import com.alberia.bleinteraction.utils.DeviceUtil;

/**
 * 蓝牙模块入口
 */
public class Ble {
    private static Context context;
    private static BleConfiguration configuration;

    /**
     * 保存配置，准备连接与扫描，并自动连接本地保存的衣服
     */
    public static void init(Context ctx, BleConfiguration cfg) {
        context = ctx.getApplicationContext();
        configuration = cfg;
        LeProxy.getInstance().init(context);
        BleConnectionProxy.getInstance().init(context, cfg);
        // BleScanEngine.getInStance returns null until this runs, so it must come before the scan
        // call.
        BleScanEngine.init();
        BleScanEngine.getInStance().reStartScanBleDevice("", "");
    }

    public static Context context() {
        return context;
    }

    public static BleConfiguration configuration() {
        return configuration;
    }

    /**
     * 未初始化时也可调用，此时返回未连接状态
     */
    public static BleConnectionProxy connectionProxy() {
        return BleConnectionProxy.getInstance();
    }

    public static BleDataProxy dataProxy() {
        return BleDataProxy.getInstance();
    }

    public static DeviceUtil device() {
        return DeviceUtil.getInstance();
    }
}
