package com.alberia.bleinteraction.proxy;

/**
 * 设备连接管理
 */
public class BleConnectionProxy {

    private static BleConnectionProxy instance;
    private volatile boolean mIsConnected;

    public enum MessageEventType {
        msgType_Device, msgType_Connect, msgType_Bind, msgType_serviceDiscover, msgType_DEVICE_INFO,
        msgType_HeartRate, msgType_HRV_Data, msgType_ecgDataArray_AfterFiter, msgType_Offline_WIFI_Data
    }

    public enum DeviceBindByHardWareType {
        bindByNO, bindByOther, bindByPhone, bindByWeiXin, devideNOSupport
    }

    public enum userLoginWay {
        phone, weixin
    }

    public static synchronized BleConnectionProxy getInstance() {
        if (instance == null) {
            instance = new BleConnectionProxy();
        }
        return instance;
    }

    public boolean ismIsConnected() {
        return mIsConnected;
    }
}
