/*
 * Works out whether a scanned device is bound, and to whom, from the user id in its advertised
 * manufacturer data. It also sends the command that clears that binding over the UART write
 * characteristic.
 */
package com.alberia.bleinteraction.utils;

import com.alberia.bleinteraction.bean.BleConfiguration;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.alberia.bleinteraction.proxy.BleConnectionProxy.DeviceBindByHardWareType;
import com.alberia.bleinteraction.proxy.LeProxy;

/**
 * 硬件绑定：设备广播的厂商数据带有绑定的用户 id（4 字节小端，0 为未绑定）
 */
public class DeviceBindUtil {
    private static final int AD_TYPE_MANUFACTURER = 0xFF;

    public static DeviceBindByHardWareType getDeviceBindTypeByBleBroadcastInfo(byte[] scanRecord) {
        int i = 0;
        // Walks the advertising structures, each a length byte followed by that many bytes of type
        // and data. The walk stops at a zero length or the end of the record, and a null record
        // gives devideNOSupport.
        while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0) {
            int length = scanRecord[i] & 0xFF;
            // 厂商数据：2 字节厂商号 + 4 字节用户 id
            if ((scanRecord[i + 1] & 0xFF) == AD_TYPE_MANUFACTURER && length >= 7 && i + 7 < scanRecord.length) {
                // The user id is little-endian after the 2-byte manufacturer code. Bytes 01 00 00
                // 00 give 1. The long cast on the top byte keeps ids of 2^31 and above positive.
                long boundId = (scanRecord[i + 4] & 0xFF) | (scanRecord[i + 5] & 0xFF) << 8
                        | (scanRecord[i + 6] & 0xFF) << 16 | (long) (scanRecord[i + 7] & 0xFF) << 24;
                return getBindType(boundId);
            }
            // Skips the length byte plus the structure's content to reach the next structure.
            i += length + 1;
        }
        return DeviceBindByHardWareType.devideNOSupport;
    }

    /** 设备上保存的用户 id 与当前用户比较 */
    public static DeviceBindByHardWareType getBindType(long boundId) {
        if (boundId == 0) {
            return DeviceBindByHardWareType.bindByNO;
        }
        BleConfiguration configuration = Ble.configuration();
        // Compares the id's decimal form with the stored userid string. A nonzero id with no
        // configuration or no match counts as bound to another user.
        if (configuration != null && String.valueOf(boundId).equals(configuration.userid)) {
            return configuration.userLoginWay == BleConnectionProxy.userLoginWay.weixin
                    ? DeviceBindByHardWareType.bindByWeiXin : DeviceBindByHardWareType.bindByPhone;
        }
        return DeviceBindByHardWareType.bindByOther;
    }

    /** 解除绑定：把设备上的用户 id 设为 0 */
    public static void sendReleaseBle(String mac) {
        // Sent as a write without response through LeProxy's shared queue. The result of queueing
        // is ignored.
        LeProxy.getInstance().send(mac, LeProxy.UART_SERVICE, LeProxy.UART_WRITE, "43322B00000000", false);
    }
}
