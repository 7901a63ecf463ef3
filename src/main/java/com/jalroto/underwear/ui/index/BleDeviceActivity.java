/*
 * Screen that hosts the BLE library's DeviceFragment in contentFl, asks for fine and coarse
 * location on creation, and opens DeviceInfoActivity when the fragment reports a device click. The
 * insole and bind callbacks do nothing. The permission result is only logged, so nothing here
 * waits for the grant.
 */
package com.jalroto.underwear.ui.index;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.ui.DeviceFragment;
import com.jalroto.underwear.R;
import com.jalroto.underwear.ui.base.BaseAct;

/**
 * 设备页面
 */
public class BleDeviceActivity extends BaseAct {
    private final String TAG = BleDeviceActivity.class.getSimpleName();
    private final int ACCESS_LOCATION = 1001;

    public static Intent createIntent(Context context) {
        return new Intent(context, BleDeviceActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_content);

        // The request is issued before the fragment is added, and the transaction commits without
        // waiting for the user's answer.
        getPermission();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        DeviceFragment deviceFragment = new DeviceFragment();

        deviceFragment.setOnDeviceDetailClickListener(new DeviceFragment.OnDeviceDetailClickListener() {
            @Override
            public void onInsoleDeviceClick() {

            }

            @Override
            public void onDeviceClick() {
                startActivity(DeviceInfoActivity.createIntent(BleDeviceActivity.this));
            }

            @Override
            public void onDeviceBind(BleDevice bleDevice, int type) {

            }
        });

        fragmentTransaction.add(R.id.contentFl, deviceFragment);
        fragmentTransaction.commit();
    }

    @SuppressLint("WrongConstant")
    private void getPermission() {
        // Runs from M on, where permissions are asked at run time. checkSelfPermission returns 0 for granted and -1 for
        // denied, so the sum is 0 only when both are granted; e.g. granted plus denied gives -1
        // and triggers the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = this.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    + this.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permissionCheck != 0) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_LOCATION);
            }
        }
    }

    /**
     * ACCESS_LOCATION ties this answer to the request made in getPermission; other request codes
     * fall through the switch untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ACCESS_LOCATION: {
                if (hasAllPermissionGranted(grantResults)) {
                    Log.d(TAG, "onRequestPermissionsResult: OK");
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: NOT OK");
                }
                break;
            }
        }
    }

    /**
     * An empty grantResults array, which Android delivers when the request is cancelled, returns
     * true and is logged as OK.
     */
    private boolean hasAllPermissionGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
