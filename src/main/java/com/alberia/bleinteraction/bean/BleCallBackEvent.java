/*
 * Holds one BLE callback result as public fields set by the caller: the device address, the event
 * type and the GATT characteristic involved.
 */
package com.alberia.bleinteraction.bean;

import android.bluetooth.BluetoothGattCharacteristic;

import com.alberia.bleinteraction.proxy.BleConnectionProxy;

public class BleCallBackEvent {
    public String address; //地址
    public BleConnectionProxy.MessageEventType messageType; //类型
    public BluetoothGattCharacteristic characteristic;
    @Override
    public String toString() {
        return "BleCallBackEvent{" +
                "address='" + address + '\'' +
                ", messageType=" + messageType +
                ", characteristic=" + characteristic +
                '}';
    }
}
