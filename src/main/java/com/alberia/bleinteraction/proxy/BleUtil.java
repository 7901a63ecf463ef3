/*
 * Checks Bluetooth LE support and the adapter state, and asks the user to turn Bluetooth on. The
 * default adapter is null on hardware without Bluetooth, which checkBLEFeature and
 * checkBluetoothiSOpen both report as false.
 */
package com.alberia.bleinteraction.proxy;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 蓝牙开关与 BLE 支持
 */
public class BleUtil {
    private final Context context;
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    public BleUtil(Context context) {
        this.context = context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean checkBLEFeature() {
        return bluetoothAdapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /** 已开启返回 true；否则请求用户开启并返回 false */
    public boolean openBle() {
        if (bluetoothAdapter.isEnabled()) {
            return true;
        }
        // This only opens the system prompt and does not wait for the user's answer, so it returns
        // false and callers must check the state again later.
        context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        return false;
    }

    public static boolean checkBluetoothiSOpen(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
