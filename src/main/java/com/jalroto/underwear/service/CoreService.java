/*
 * Runs as a foreground service that sets up the Bluetooth connection for the stored user and turns
 * EventBus messages into on-screen feedback. onCreate calls init, which registers for events and
 * initialises Ble, then posts the foreground notification. onMessageEvent receives connection
 * changes and offline Wi-Fi setup results and hands them to setDeviceConnectedState or
 * getWifiSetCallback, which show popups or dialogs over the activity MPApp reports as current. The
 * Wi-Fi handler shares the CommonConstants flags and the wifiDialog field across calls, and
 * onDestroy undoes the EventBus registration and releases the Ble receiver and service.
 */
package com.jalroto.underwear.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alberia.amsubaselib.utils.DialogHelper;
import com.alberia.bleinteraction.bean.BleConfiguration;
import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.bean.MessageEvent;
import com.alberia.bleinteraction.database.BleDeviceDataUtils;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.jalroto.underwear.MPApp;
import com.jalroto.underwear.R;
import com.jalroto.underwear.constants.CommonConstants;
import com.jalroto.underwear.entity.UserInfoEntity;
import com.jalroto.underwear.ui.base.BaseAct;
import com.jalroto.underwear.ui.me.WIFIAct;
import com.jalroto.underwear.utils.PopupWindowUtil;
import com.jalroto.underwear.utils.UserUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description：前台服务，初始化蓝牙连接并处理设备连接及WIFI设置消息
 */
public class CoreService extends Service {

    private static final String TAG = "CoreService";
    /**
     * Serves as the notification channel id on Android 8.0+, tying the channel created in onCreate
     * to the builder in getNotification.
     */
    private String notificationId = "serviceid";
    private String notificationName = "servicename";
    private NotificationManager notificationManager;
    /**
     * Holds the last Wi-Fi completion dialog; while it is showing, later results are ignored.
     */
    private MaterialDialog wifiDialog = null;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onStartCommand");
        init();
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, where a notification needs a channel, so the channel is
        // created before startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(notificationId, notificationName,
                    importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Notification id 1 promotes the service to the foreground state.
        startForeground(1, getNotification());
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("")
                .setContentText("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and init again.
        return START_STICKY;
    }

    /**
     * 初始化
     */
    private void init() {
        // Registered before Ble.init, so the subscriber is in place before any connection work
        // starts; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        UserInfoEntity user = UserUtil.getUser(getApplicationContext());
        if (user != null) {
            // Age and id come from the stored profile; weight and height are set afterwards,
            // before the configuration is passed to Ble.init.
            BleConfiguration configuration = new BleConfiguration(user.age, true, BleDevice.DEVICE_TYPE_CLOTH,
                    user.id, BleConnectionProxy.userLoginWay.phone);
            configuration.weight = user.weight;
            configuration.height = user.height;
            Ble.init(this, configuration);
            BleDeviceDataUtils bleDeviceDataUtils = Ble.connectionProxy().getBleDeviceDataUtils();
            if (bleDeviceDataUtils != null) {
                bleDeviceDataUtils.findAllBleDevice();
            }
        }

    }

    /**
     * MAIN thread mode delivers events on the UI thread, which the popups and dialogs below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.messageType) {
            case msgType_Connect:
                //连接变化
                Log.i(TAG, "onDeviceConnect连接变化");
                setDeviceConnectedState(event.singleValue);
                break;
            case msgType_Offline_WIFI_Data:
                //无网时WIFI设置数据监听
                getWifiSetCallback(event.msg);
                break;
        }
    }

    /**
     * 连接状态更新（手环）
     */
    private void setDeviceConnectedState(int singleValue) {
        BaseAct currentActivity = MPApp.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            String checkWords = "";
            // The value 1 maps to the connected text and 0 to the disconnected text; any other
            // value leaves checkWords empty and no popup appears.
            if (singleValue == 1) {
                //连接成功
                checkWords = getString(R.string.ble_connect_success);
            } else if (singleValue == 0) {
                //断开连接
                checkWords = getString(R.string.ble_disconnect);
            }
            if (!TextUtils.isEmpty(checkWords)) {
                PopupWindowUtil.showDeviceConnectedChangePopWindow(singleValue, checkWords);
            }
        }
    }

    /**
     * 获取设置wifi结果
     */
    private void getWifiSetCallback(String result) {
        BaseAct currentActivity = MPApp.getInstance().getCurrentActivity();
        //需要检测wifi参数、wifi无数据
        if (CommonConstants.IS_CHECK_WIFI_INFO && TextUtils.equals("nodata", result)) {
            // With checking enabled, a "nodata" reply shows a warning and stops.
            DialogHelper.showCommonNoNegativeDialog(currentActivity,
                    getString(R.string.me_wifi_warm), getString(R.string.me_wifi_warm_msg),
                    getString(R.string.confirm), (dialog, which) -> dialog.dismiss());
            return;
        }
        //有值
        if (result.contains(",")) {
            // Expects "ssid,status", so "HomeNet,1" gives ssid HomeNet and status 1; a result
            // without a comma, or "HomeNet," whose trailing empty field split drops, leads to no
            // action.
            String[] results = result.split(",");
            if (results.length >= 2) {
                String ssid = results[0];
                // An empty SSID, as in ",1", gets the same warning as the "nodata" case.
                if (ssid == null || TextUtils.isEmpty(ssid)) {
                    DialogHelper.showCommonNoNegativeDialog(currentActivity,
                            getString(R.string.me_wifi_warm), getString(R.string.me_wifi_warm_msg),
                            getString(R.string.confirm), (dialog, which) -> dialog.dismiss());
                    return;
                }
                String isSuccess = results[1];
                String tip = String.format(getString(R.string.me_wifi_msg), ssid, isSuccess);
                // Returning here leaves the success flag and loading state unchanged while a
                // completion dialog is still open.
                if (wifiDialog != null && wifiDialog.isShowing()) {
                    return;
                }
                if (currentActivity != null) {
                    if (currentActivity instanceof WIFIAct) {
                        ((WIFIAct) currentActivity).dismissLoading();
                    }
                    // Set whenever a non-empty SSID arrives with a current activity, without
                    // inspecting the status field.
                    CommonConstants.IS_WIFI_SET_SUCCESS = true;
                    // The completion dialog appears only when Wi-Fi checking is off; its handle is
                    // kept for the guard above.
                    if (!CommonConstants.IS_CHECK_WIFI_INFO) {
                        wifiDialog = DialogHelper.showCommonNoNegativeDialog(currentActivity,
                                getString(R.string.me_wifi_complete), tip, getString(R.string.confirm),
                                (dialog, which) -> dialog.dismiss());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Service destroy");
        // Unregisters from EventBus to match init, then releases the Ble receiver and service.
        EventBus.getDefault().unregister(this);
        Ble.connectionProxy().unRegisterReceiver();
        Ble.connectionProxy().unRegisterService();
    }
}
