/*
 * Scans for one known device address and connects to it on the first match. init creates the
 * single instance, so getInStance returns null before Ble.init has run. reStartScanBleDevice
 * checks its guards and posts the scan to the main looper. startScan runs at most one scan at a
 * time, a timer stops it after SCAN_DURATION, and a scan result stops it and hands the address to
 * LeProxy.connect.
 */
package com.alberia.bleinteraction.proxy;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.utils.BleConstant;
import com.alberia.bleinteraction.utils.SharedPreferencesUtil;

import java.util.Collections;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * 设备扫描，Ble.init 之后才存在：扫描到本地保存的衣服后自动连接
 */
public class BleScanEngine {
    /**
     * In milliseconds, so a scan that finds nothing stops after ten seconds.
     */
    private static final long SCAN_DURATION = 10000;
    private static BleScanEngine instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Prevents a second scan from starting while one is running.
     */
    private boolean scanning;

    public static BleScanEngine getInStance() {
        return instance;
    }

    static void init() {
        if (instance == null) {
            instance = new BleScanEngine();
        }
    }

    /**
     * 重新扫描并自动连接已绑定的设备；mac 为空时取本地保存的衣服
     */
    public void reStartScanBleDevice(String mac, String name) {
        BleDevice saved = SharedPreferencesUtil.getDeviceFromSP(1);
        // A non-empty mac wins; otherwise the saved cloth device's MAC is used, and with neither
        // there is no target. Ble.init passes "", so it scans for the saved device.
        final String target = mac != null && !mac.isEmpty() ? mac : saved == null ? null : saved.getMac();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No scan starts when the target was disconnected on purpose, during an update, without an
        // enabled adapter, or while a device is already connected.
        if (target == null || target.equals(BleConstant.disconnectDeviceMac) || BleConstant.inUpdate
                || adapter == null || !adapter.isEnabled() || BleConnectionProxy.getInstance().ismIsConnected()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                startScan(target);
            }
        });
    }

    private void startScan(String mac) {
        if (scanning) {
            return;
        }
        scanning = true;
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // Filtering by address keeps scan results to the target device only.
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(mac).build());
        BluetoothLeScannerCompat.getScanner().startScan(filters, settings, scanCallback);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, SCAN_DURATION);
    }

    private void stopScan() {
        if (scanning) {
            scanning = false;
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            stopScan();
            // Stopping first keeps further results from triggering a second connect.
            LeProxy.getInstance().connect(result.getDevice().getAddress());
        }
    };
}
