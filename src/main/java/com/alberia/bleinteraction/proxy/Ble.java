package com.alberia.bleinteraction.proxy;

/**
 * 蓝牙模块入口
 */
public class Ble {

    /**
     * 未初始化时也可调用，此时返回未连接状态
     */
    public static BleConnectionProxy connectionProxy() {
        return BleConnectionProxy.getInstance();
    }
}
