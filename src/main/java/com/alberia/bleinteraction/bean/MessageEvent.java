/*
 * BLE proxy event typed by messageType, carrying whichever payload applies: one int, an int array,
 * text, an address or a scan result.
 */
package com.alberia.bleinteraction.bean;

import com.alberia.bleinteraction.proxy.BleConnectionProxy;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class MessageEvent {
    public BleConnectionProxy.MessageEventType messageType; //类型
    public int singleValue; //数据包
    public int[] dataArray; //数据包
    public String msg;
    public String address; //地址
    public int testIndex;
    public ScanResult scanResult;
}
