/*
 * Hosts a DeviceUpdateFragment in the content container and gives it the DfuService class plus the
 * version and path extras set by createIntent. The fragment reports through a listener whether an
 * update is running, and that updates inUpdate. While an update runs, the top bar hides its back
 * button and the hardware back key is swallowed. On destroy the activity may ask the BLE
 * connection proxy to drop the device connection.
 */
package com.jalroto.underwear.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.utils.SharedPreferencesUtil;
import com.alberia.bleinteraction.utils.deviceUpdate.DeviceUpdateFragment;
import com.jalroto.underwear.R;
import com.jalroto.underwear.service.DfuService;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.view.TopbarView;

public class DeviceUpdateActivity extends BaseAct
{
    private TopbarView topbarView;
    /**
     * Set only by the fragment's listener and read by onKeyDown to block leaving mid-update.
     */
    private boolean inUpdate = false;
    /**
     * Launch version kept from onCreate for onDestroy; it becomes null if the extra was absent.
     */
    private String version = "";


    /**
     * The extra keys must match the ones onCreate reads and forwards to the fragment.
     */
    public static Intent createIntent(Context context, String version, String path)
    {
        Intent intent = new Intent(context, DeviceUpdateActivity.class);
        intent.putExtra("version", version);
        intent.putExtra("path", path);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        topbarView = findViewById(R.id.topbar);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DeviceUpdateFragment deviceUpdateFragment = new DeviceUpdateFragment();
        deviceUpdateFragment.setDfuService(DfuService.class);
        deviceUpdateFragment.setOnDeviceUpdateListener(new DeviceUpdateFragment.OnDeviceUpdateListener()
        {
            @Override
            public void onUpdate(boolean inUpdate)
            {
                DeviceUpdateActivity.this.inUpdate = inUpdate;
                topbarView.isShowBack(!inUpdate);
            }
        });
        Bundle bundle = new Bundle();
        version = getIntent().getStringExtra("version");
        bundle.putString("version", version);
        bundle.putString("path", getIntent().getStringExtra("path"));
        deviceUpdateFragment.setArguments(bundle);
        transaction.add(R.id.contentFl, deviceUpdateFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key while updating; every other key, or back when idle,
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && inUpdate) return true;
        else return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            BleDevice bleDevice = SharedPreferencesUtil.getDeviceFromSP(1);
            if (bleDevice != null) {
                String version = bleDevice.getSoftWareVersion();
                String forcedFirmware = SharedPreferencesUtil.getStringValueFromSP("forcedFirmware");
                // This reads the field, not the local read from the stored device, so any
                // non-empty version given at launch triggers a disconnect.
                if (!TextUtils.isEmpty(this.version)) {
                    Ble.connectionProxy().deviceUpdateDisconnect();
                }
                // Disconnects only when both strings are non-empty and the stored version is
                // numerically below forcedFirmware, e.g. "3" against "5"; "5" against "5" skips
                // it. Non-numeric text throws NumberFormatException, which the catch below
                // absorbs.
                if (!(TextUtils.isEmpty(forcedFirmware) || TextUtils.isEmpty(version) || Integer.parseInt(version) >= Integer.parseInt(forcedFirmware))) {
                    // It needs to be force upgraded.
                    Ble.connectionProxy().deviceUpdateDisconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
