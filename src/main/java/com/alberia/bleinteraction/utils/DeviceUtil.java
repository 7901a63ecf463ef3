/*
 * Holds the current cloth device in a volatile field of one eagerly created instance. Static
 * helpers convert bind types to and from enum ordinals and test device names.
 */
package com.alberia.bleinteraction.utils;

import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.proxy.BleConnectionProxy.DeviceBindByHardWareType;

/**
 * 设备类型与绑定状态；也保存当前绑定的衣服（Ble.device()）
 */
public class DeviceUtil {
    private static final DeviceUtil instance = new DeviceUtil();
    private volatile BleDevice clothDevice;

    public static DeviceUtil getInstance() {
        return instance;
    }

    public BleDevice getClothDevice() {
        return clothDevice;
    }

    public void setBleClothDevice(BleDevice bleDevice) {
        clothDevice = bleDevice;
    }

    /** 数据库与 BleDevice.bindType 中保存的是枚举序号 */
    public static DeviceBindByHardWareType getBindType(int code) {
        DeviceBindByHardWareType[] types = DeviceBindByHardWareType.values();
        // Relies on the enum's declaration order. Reordering DeviceBindByHardWareType changes what
        // stored numbers mean, and out-of-range codes fall back to devideNOSupport.
        return code >= 0 && code < types.length ? types[code] : DeviceBindByHardWareType.devideNOSupport;
    }

    public static int getBindType(DeviceBindByHardWareType type) {
        return type.ordinal();
    }

    /** 已绑定到当前用户，可直接连接 */
    public static boolean deviceSupport(DeviceBindByHardWareType type) {
        return type == DeviceBindByHardWareType.bindByPhone || type == DeviceBindByHardWareType.bindByWeiXin;
    }

    public static boolean isSupportDevice(String leName) {
        // A null name is treated as unsupported. Otherwise only the name prefix is checked.
        return leName != null && leName.startsWith("AMSU");
    }
}
