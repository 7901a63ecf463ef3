package com.alberia.bleinteraction.proxy;

/**
 * 设备扫描，Ble.init 之后才存在
 */
public class BleScanEngine {

    private static BleScanEngine instance;

    public static BleScanEngine getInStance() {
        return instance;
    }

    /**
     * 重新扫描并自动连接已绑定的设备
     */
    public void reStartScanBleDevice(String mac, String name) {
    }
}
