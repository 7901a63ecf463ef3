/*
 * Queues reads of three Device Information characteristics through LeProxy, then files each
 * returned value into the BleDevice stored for the chosen slot.
 */
package com.alberia.bleinteraction.utils;

import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.alberia.bleinteraction.proxy.LeProxy;

import java.util.UUID;

/**
 * 读取设备信息服务（型号、硬件版本、软件版本），保存到本地设备后通知 msgType_DEVICE_INFO
 */
public class ReadDeviceInfoUtil {
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    private static final UUID HARDWARE_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private static final UUID SOFTWARE_REVISION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");

    /**
     * Read by onRead to pick the stored device. A second request with another slot before results
     * arrive redirects every later result.
     */
    private int slot = 1;

    public void readSecondGenerationDeviceInfo(String mac, int slot) {
        this.slot = slot;
        // LeProxy runs queued requests in order, so when all three succeed the software revision
        // arrives last. A read that cannot be queued returns false, which is ignored here.
        LeProxy.getInstance().read(mac, DEVICE_INFO_SERVICE, MODEL_NUMBER);
        LeProxy.getInstance().read(mac, DEVICE_INFO_SERVICE, HARDWARE_REVISION);
        LeProxy.getInstance().read(mac, DEVICE_INFO_SERVICE, SOFTWARE_REVISION);
    }

    /** 软件版本最后读到，读到后保存并通知 */
    public void onRead(String mac, UUID uuid, String value) {
        BleDevice device = SharedPreferencesUtil.getDeviceFromSP(slot);
        // Results for a different device than the one stored in the slot are dropped.
        if (device == null || !mac.equals(device.getMac())) {
            return;
        }
        if (MODEL_NUMBER.equals(uuid)) {
            device.setModelNumber(value);
        } else if (HARDWARE_REVISION.equals(uuid)) {
            device.setHardWareVersion(value);
        } else if (SOFTWARE_REVISION.equals(uuid)) {
            device.setSoftWareVersion(value);
        } else {
            // Unknown characteristics leave storage untouched.
            return;
        }
        // Saved after each of the three values, so partial info persists even if the last read
        // fails.
        SharedPreferencesUtil.saveDeviceToSP(device, slot);
        // Only the software revision result updates the database helper and posts
        // msgType_DEVICE_INFO. If that read fails, no notification is sent.
        if (SOFTWARE_REVISION.equals(uuid)) {
            BleConnectionProxy proxy = BleConnectionProxy.getInstance();
            if (proxy.getBleDeviceDataUtils() != null) {
                proxy.getBleDeviceDataUtils().updateBleDevice(device);
            }
            proxy.post(BleConnectionProxy.MessageEventType.msgType_DEVICE_INFO, 0, mac);
        }
    }
}
