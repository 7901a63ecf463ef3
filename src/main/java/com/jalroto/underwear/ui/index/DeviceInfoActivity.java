/*
 * Screen showing the bound device's battery level, name and hardware and software versions, with
 * buttons to go back, check for a firmware upgrade and unbind. initData reads the device
 * SharedPreferencesUtil returns for argument 1 and prepares a DeviceUpdateManager whose listener
 * opens DeviceUpdateActivity. Unbinding only sends a release request. The screen closes later,
 * when onMessageEvent receives the matching bind message over EventBus, which is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.jalroto.underwear.ui.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.bean.MessageEvent;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.alberia.bleinteraction.utils.BleConstant;
import com.alberia.bleinteraction.utils.DeviceBindUtil;
import com.alberia.bleinteraction.utils.SharedPreferencesUtil;
import com.alberia.bleinteraction.utils.deviceUpdate.DeviceUpdateManager;
import com.jalroto.underwear.R;
import com.jalroto.underwear.service.DfuService;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.ui.main.DeviceUpdateActivity;
import com.jalroto.underwear.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class DeviceInfoActivity extends BaseAct {

    TextView tvDeviceElectric;
    TextView tvDeviceDevicename;
    TextView tvDeviceHardware;
    TextView tvDeviceSoftware;
    TextView tvTitle;

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceInfoActivity.class);
    }

    /**
     * Created in initData during onCreate, so it exists before any upgrade click can reach
     * checkDeviceUpdate.
     */
    DeviceUpdateManager deviceUpdateManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        tvDeviceElectric = findViewById(R.id.tv_device_electric);
        tvDeviceDevicename = findViewById(R.id.tv_device_devicename);
        tvDeviceHardware = findViewById(R.id.tv_device_hardware);
        tvDeviceSoftware = findViewById(R.id.tv_device_software);
        tvTitle = findViewById(R.id.tv_title);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.upgrade_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared static flag is cleared before the check starts, so anything reading
                // BleConstant.IS_MAIN_ACT afterwards sees false.
                BleConstant.IS_MAIN_ACT = false;
                checkDeviceUpdate();
            }
        });

        findViewById(R.id.tv_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unBindDevice();
            }
        });

        initData();
        // Must stay balanced by the unregister in onDestroy; otherwise EventBus keeps a reference
        // to the finished activity and keeps delivering events to it.
        EventBus.getDefault().register(this);
    }

    protected void initData() {
        deviceUpdateManager = new DeviceUpdateManager(this);
        deviceUpdateManager.setDfuService(DfuService.class);
        deviceUpdateManager.setOnDeviceUpdateListener(new DeviceUpdateManager.OnDeviceUpdateListener() {
            // The manager supplies the new firmware version and its download path, which are
            // passed on unchanged to the upgrade screen.
            @Override
            public void onDeviceToUpdate(@NotNull String version, @NotNull String path) {

                startActivity(DeviceUpdateActivity.createIntent(DeviceInfoActivity.this, version, path));
            }
        });

        BleDevice bleDevice = SharedPreferencesUtil.getDeviceFromSP(1);
        if (bleDevice != null) {

            // 获取电量
            int electric = BleConnectionProxy.getInstance().getClothCurrBatteryPowerPercent();
            // A negative battery reading, e.g. -1, is shown as 0. Without a saved device, all five
            // text views keep their layout defaults.
            if (electric < 0) electric = 0;
            tvDeviceElectric.setText(String.valueOf(electric));
            tvDeviceDevicename.setText(bleDevice.getLEName());
            tvTitle.setText(bleDevice.getLEName());
            tvDeviceHardware.setText(bleDevice.getHardWareVersion());
            tvDeviceSoftware.setText(bleDevice.getSoftWareVersion());
        }
    }


    /**
     * EventBus 是我们接收收发给我们的通知
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only bind messages whose singleValue is 3 show the release toast and close the screen;
        // any other value or message type is ignored.
        switch (event.messageType) {
            case msgType_Bind:
                if (event.singleValue == 3) {
                    //解绑
                    ToastUtil.showShortToast(getString(R.string.release_label));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void checkDeviceUpdate() {
        // Returns nothing; the only path to the upgrade screen here is the OnDeviceUpdateListener
        // set in initData.
        deviceUpdateManager.uploadHardWare(true);
    }

    /**
     * 解绑设备
     */
    public void unBindDevice() {

        // 防止在未选择设备前点击解绑
        if (Ble.connectionProxy() != null && !TextUtils.isEmpty(Ble.connectionProxy().getmClothDeviceConnecedMac())) {
            DeviceBindUtil.sendReleaseBle(Ble.connectionProxy().getmClothDeviceConnecedMac());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
