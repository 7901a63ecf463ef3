/*
 * Base activity that drops any touch-down arriving within one second of the last accepted one. On
 * every resume it records itself as MPApp's current activity. When the BLE proxy reports no
 * connection and a scan engine exists, it also restarts device scanning on a new thread.
 */
package com.jalroto.underwear.ui.base;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleScanEngine;
import com.jalroto.underwear.MPApp;
import com.jalroto.underwear.view.LoadingPager;
import com.jalroto.underwear.view.TopbarView;

public class BaseAct extends FragmentActivity {

    private long    lastClickTime;
    public TopbarView topbarView;
    public LoadingPager loadingPager;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MPApp.getInstance().setCurrentActivity(this);
        boolean isBlueToothConnected = Ble.connectionProxy().ismIsConnected();
        if (!isBlueToothConnected && BleScanEngine.getInStance() != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BleScanEngine.getInStance().reStartScanBleDevice("", "");
                }
            }).start();
        }
    }

    /**
     * lastClickTime starts at 0, so the first touch passes. Only passed touches update the stamp,
     * so downs at 5000, 5800 and 6100 ms give pass, block (800 ≤ 1000), then pass (1100).
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD  = time - lastClickTime;
        if (timeD >= 0 && timeD <= 1000) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
}
