/*
 * Stores BleDevice objects as Gson JSON under "sp_device_" plus the slot number, for example
 * "sp_device_1", in the "ble_sp" preferences file. Every access looks up Ble.context() again.
 * While that is null, reads return null or the default, and writes are dropped.
 */
package com.alberia.bleinteraction.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.proxy.Ble;
import com.google.gson.Gson;

/**
 * 蓝牙模块的本地存储：1 衣服，2 鞋垫。Ble.init 之前读到默认值
 */
public class SharedPreferencesUtil {
    private static final String SP_NAME = "ble_sp";
    private static final String DEVICE_KEY = "sp_device_";

    private static SharedPreferences sp() {
        Context context = Ble.context();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static BleDevice getDeviceFromSP(int type) {
        String json = getStringValueFromSP(DEVICE_KEY + type);
        // No stored entry gives null rather than an empty device.
        return json == null ? null : new Gson().fromJson(json, BleDevice.class);
    }

    public static void saveDeviceToSP(BleDevice bleDevice, int type) {
        if (bleDevice != null && Ble.configuration() != null) {
            // Mutates the caller's object, not just the stored JSON.
            bleDevice.setUserId(Ble.configuration().userid); // the stored copy is written back to the user's row
        }
        // Passing null stores null, which SharedPreferences treats as removing the key.
        putStringValueFromSP(DEVICE_KEY + type, bleDevice == null ? null : new Gson().toJson(bleDevice));
    }

    public static String getStringValueFromSP(String key) {
        SharedPreferences sp = sp();
        return sp == null ? null : sp.getString(key, null);
    }

    public static void putStringValueFromSP(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            // apply writes to disk asynchronously, but later reads in this process already see the
            // new value.
            sp.edit().putString(key, value).apply();
        }
    }

    public static int getIntValueFromSP(String key, int defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void putIntValueFromSP(String key, int value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }
}
