/*
 * Singleton that tracks the one connected cloth device and the battery of known insoles, and runs
 * the hardware bind and release flow. It turns device replies into MessageEvent posts on EventBus.
 * The package-level callbacks onConnected, onDisconnected, onRead and onReceive update the
 * volatile state, which other threads read through the getters. The saved cloth device lives under
 * key 1 of SharedPreferencesUtil, in the BleDeviceDataUtils list and in DeviceUtil. init must run
 * before anything that needs the context, such as getOfflineOrder.
 */
package com.alberia.bleinteraction.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.bluetooth.BluetoothAdapter;

import com.alberia.bleinteraction.bean.BleConfiguration;
import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.bean.MessageEvent;
import com.alberia.bleinteraction.bean.OfflineEvent;
import com.alberia.bleinteraction.database.BleDeviceDataUtils;
import com.alberia.bleinteraction.utils.BleConstant;
import com.alberia.bleinteraction.utils.DeviceBindUtil;
import com.alberia.bleinteraction.utils.DeviceUtil;
import com.alberia.bleinteraction.utils.LogUtil;
import com.alberia.bleinteraction.utils.OfflineOrder;
import com.alberia.bleinteraction.utils.ReadDeviceInfoUtil;
import com.alberia.bleinteraction.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备连接管理：连接、硬件绑定、设备回复的解析，并以 MessageEvent 通知界面
 */
public class BleConnectionProxy {
    private static final String TAG = "BleConnectionProxy";
    /**
     * The standard Bluetooth Battery Level characteristic, which holds a one-byte percentage.
     */
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private static BleConnectionProxy instance;
    /**
     * Volatile so that writes made from callback threads are visible to readers on other threads.
     */
    private volatile boolean mIsConnected;
    private volatile String mClothDeviceConnecedMac;
    /**
     * -1 means no reading yet; onDisconnected resets it to -1.
     */
    private volatile int clothCurrBatteryPowerPercent = -1;
    /**
     * Keyed by MAC. This class only reads the keys and updates existing entries, so insoles are
     * added by callers through the getter, which returns this live map.
     */
    private final Map<String, BleDevice> mInsoleDeviceBatteryInfos = new ConcurrentHashMap<>();
    private Context context;
    private BleConfiguration mConnectionConfiguration;
    private BleDeviceDataUtils bleDeviceDataUtils;
    private final ReadDeviceInfoUtil readDeviceInfoUtil = new ReadDeviceInfoUtil();

    public enum MessageEventType {
        msgType_Device, msgType_Connect, msgType_Bind, msgType_serviceDiscover, msgType_DEVICE_INFO,
        msgType_HeartRate, msgType_HRV_Data, msgType_ecgDataArray_AfterFiter, msgType_Offline_WIFI_Data
    }

    public enum DeviceBindByHardWareType {
        bindByNO, bindByOther, bindByPhone, bindByWeiXin, devideNOSupport
    }

    public enum userLoginWay {
        phone, weixin
    }

    public static synchronized BleConnectionProxy getInstance() {
        if (instance == null) {
            instance = new BleConnectionProxy();
        }
        return instance;
    }

    void init(Context context, BleConfiguration configuration) {
        this.context = context;
        this.mConnectionConfiguration = configuration;
        bleDeviceDataUtils = BleDeviceDataUtils.getInstance(context);
        context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public boolean ismIsConnected() {
        return mIsConnected;
    }

    public String getmClothDeviceConnecedMac() {
        return mClothDeviceConnecedMac;
    }

    public Map<String, BleDevice> getmInsoleDeviceBatteryInfos() {
        return mInsoleDeviceBatteryInfos;
    }

    public int getClothCurrBatteryPowerPercent() {
        return clothCurrBatteryPowerPercent;
    }

    public BleDeviceDataUtils getBleDeviceDataUtils() {
        return bleDeviceDataUtils;
    }

    public OfflineOrder getOfflineOrder() {
        return OfflineOrder.getInstance(context);
    }

    public BleConfiguration getmConnectionConfiguration() {
        return mConnectionConfiguration;
    }

    /** 鞋垫电量查询 */
    public void sendLookBleBatteryInfoOrder() {
        for (String mac : mInsoleDeviceBatteryInfos.keySet()) {
            LeProxy.getInstance().read(mac, ReadDeviceInfoUtil.BATTERY_SERVICE, BATTERY_LEVEL);
        }
    }

    /** 新一代衣服（AMSU_E）在广播中带有绑定信息 */
    public boolean isSupportBindByHardware(String leName) {
        return leName != null && leName.startsWith("AMSU_E");
    }

    /**
     * 保存为当前设备并连接；未绑定的设备连接后由 OfflineOrder.init 写入用户 id 完成绑定
     */
    public void deviceBindSuccessAndSaveToLocalSP(BleDevice bleDevice) {
        // For a cloth device the type is 1, the same key that onConnected and the bind handlers
        // pass to getDeviceFromSP. Saving before connect lets onConnected find the device.
        SharedPreferencesUtil.saveDeviceToSP(bleDevice, bleDevice.getDeviceType());
        if (bleDevice.getDeviceType() == BleDevice.DEVICE_TYPE_CLOTH) {
            DeviceUtil.getInstance().setBleClothDevice(bleDevice);
        }
        // contains compares by MAC, so each address is stored in the list only once.
        if (bleDeviceDataUtils != null && !bleDeviceDataUtils.getBleDeviceList().contains(bleDevice)) {
            bleDeviceDataUtils.saveBleDevice(bleDevice);
        }
        // Clearing the manually disconnected MAC lets BleScanEngine reconnect this device again.
        BleConstant.disconnectDeviceMac = null;
        LeProxy.getInstance().connect(bleDevice.getMac());
    }

    public void disconnected() {
        // Copied to a local because onDisconnected can clear the volatile field between the check
        // and its use.
        String mac = mClothDeviceConnecedMac;
        if (mac != null) {
            // Recorded so that reStartScanBleDevice skips this MAC instead of reconnecting; the
            // connection state itself is cleared later in onDisconnected.
            BleConstant.disconnectDeviceMac = mac;
            LeProxy.getInstance().disconnect(mac);
        }
    }

    /** 拒绝强制升级：断开且不再自动连接 */
    public void deviceUpdateDisconnect() {
        disconnected();
    }

    public void unRegisterReceiver() {
        if (context != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is only logged here.
                context.unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    public void unRegisterService() {
        String mac = mClothDeviceConnecedMac;
        if (mac != null) {
            // Unlike disconnected, this leaves disconnectDeviceMac untouched, so a later scan may
            // reconnect the device.
            LeProxy.getInstance().disconnect(mac);
        }
    }

    void onConnected(String mac) {
        // State is set before the posts, so listeners that query ismIsConnected or the MAC already
        // see the new connection.
        mIsConnected = true;
        mClothDeviceConnecedMac = mac;
        BleConstant.isChangeDevice = false;
        // Listeners get serviceDiscover, then Connect with value 1, then Bind 0 if the saved cloth
        // device is still unbound.
        post(MessageEventType.msgType_serviceDiscover, 0, mac);
        post(MessageEventType.msgType_Connect, 1, mac);
        BleDevice device = SharedPreferencesUtil.getDeviceFromSP(1);
        if (device != null && DeviceUtil.getBindType(device.getBindType()) == DeviceBindByHardWareType.bindByNO) {
            post(MessageEventType.msgType_Bind, 0, mac);
        }
        // Reads start after the events: battery level first, then device info, then OfflineOrder
        // setup.
        LeProxy.getInstance().read(mac, ReadDeviceInfoUtil.BATTERY_SERVICE, BATTERY_LEVEL);
        readDeviceInfoUtil.readSecondGenerationDeviceInfo(mac, 1);
        getOfflineOrder().init();
    }

    void onDisconnected(String mac) {
        // A disconnect from any other MAC leaves the cloth state untouched.
        if (!mac.equals(mClothDeviceConnecedMac)) {
            return;
        }
        mIsConnected = false;
        mClothDeviceConnecedMac = null;
        clothCurrBatteryPowerPercent = -1;
        post(MessageEventType.msgType_Connect, 0, mac);
    }

    void onRead(String mac, UUID uuid, byte[] value) {
        if (BATTERY_LEVEL.equals(uuid)) {
            if (mac.equals(mClothDeviceConnecedMac)) {
                // Masking turns the signed byte into a value from 0 to 255, so a byte of 0x64 is
                // stored as 100.
                clothCurrBatteryPowerPercent = value[0] & 0xFF;
            } else if (mInsoleDeviceBatteryInfos.containsKey(mac)) {
                mInsoleDeviceBatteryInfos.get(mac).setBattery(value[0] & 0xFF);
            }
        } else {
            // Any other characteristic is decoded as UTF-8 text and handed to ReadDeviceInfoUtil.
            readDeviceInfoUtil.onRead(mac, uuid, new String(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * 设备通知：'E' 开头为心电采样（16 位小端），其余为文本回复 "指令:内容"
     */
    void onReceive(String mac, byte[] value) {
        if (value == null || value.length == 0) {
            return;
        }
        // ECG packets are binary, so they go to BleDataProxy before any text decoding.
        if (value[0] == 'E') {
            Ble.dataProxy().onEcgData(value);
            return;
        }
        String text = new String(value, StandardCharsets.UTF_8);
        // The split is at the first colon, so the content may itself contain colons; text with no
        // colon is ignored.
        int split = text.indexOf(':');
        if (split < 0) {
            return;
        }
        String order = text.substring(0, split);
        String content = text.substring(split + 1);
        LogUtil.i(TAG, "receive " + text);
        switch (order) {
            case "H":
                // For example, "H:72" posts HeartRate with singleValue 72.
                post(MessageEventType.msgType_HeartRate, Integer.parseInt(content), mac);
                break;
            case "V":
                MessageEvent hrv = event(MessageEventType.msgType_HRV_Data, 0, mac);
                // "V:812, 790" becomes dataArray [812, 790], with each item trimmed before
                // parsing.
                String[] values = content.split(",");
                hrv.dataArray = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    hrv.dataArray[i] = Integer.parseInt(values[i].trim());
                }
                EventBus.getDefault().post(hrv);
                break;
            case "C2":
                // Only a content of 0 counts as a release; any other number does nothing.
                if (Long.parseLong(content) == 0) {
                    onRelease(mac);
                }
                break;
            case "C3":
                onBindReply(mac, DeviceBindUtil.getBindType(Long.parseLong(content)));
                break;
            case "D2":
                // A D2 reply triggers sending the WiFi password, and a D4 reply triggers a WiFi
                // query.
                getOfflineOrder().setWifiPassword();
                break;
            case "D4":
                getOfflineOrder().queryWifi();
                break;
            case "DA":
                // 离线记录：all,id,userId,time,hr,cadence,step,sdnn,pnn50,rmssd，id == all 时传完
                int[] r = new int[10];
                // Only the first ten fields are read; any extra fields are ignored.
                String[] fields = content.split(",");
                for (int i = 0; i < r.length; i++) {
                    r[i] = Integer.parseInt(fields[i].trim());
                }
                EventBus.getDefault().post(new OfflineEvent(r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9]));
                break;
            case "D3":
                MessageEvent wifi = event(MessageEventType.msgType_Offline_WIFI_Data, 0, mac);
                // The raw WiFi text travels in msg, with singleValue left at 0.
                wifi.msg = content;
                EventBus.getDefault().post(wifi);
                break;
            default:
                break;
        }
    }

    private void onBindReply(String mac, DeviceBindByHardWareType bindType) {
        BleDevice device = SharedPreferencesUtil.getDeviceFromSP(1);
        // Replies for another MAC, replies with no saved cloth device, and replies that repeat the
        // stored bind type change nothing, so duplicate replies post no events.
        if (device == null || !mac.equals(device.getMac())
                || DeviceUtil.getBindType(device.getBindType()) == bindType) {
            return;
        }
        // DeviceUtil.deviceSupport decides which types are accepted; unsupported types other than
        // bindByOther change nothing.
        if (DeviceUtil.deviceSupport(bindType)) {
            // The enum is turned back into its int code, then saved under key 1, in DeviceUtil and
            // in the database list; listeners then get Bind 1 followed by Bind 2.
            device.setBindType(DeviceUtil.getBindType(bindType));
            SharedPreferencesUtil.saveDeviceToSP(device, 1);
            DeviceUtil.getInstance().setBleClothDevice(device);
            if (bleDeviceDataUtils != null) {
                bleDeviceDataUtils.updateBleDevice(device);
            }
            post(MessageEventType.msgType_Bind, 1, mac);
            post(MessageEventType.msgType_Bind, 2, mac);
        } else if (bindType == DeviceBindByHardWareType.bindByOther) {
            // Key 1 is cleared and Bind 4 is posted before disconnecting, so the scan engine no
            // longer has a saved device to reconnect.
            SharedPreferencesUtil.saveDeviceToSP(null, 1);
            post(MessageEventType.msgType_Bind, 4, mac);
            disconnected();
        }
    }

    private void onRelease(String mac) {
        // Removes the cloth device from the database, key 1 and DeviceUtil, posts Bind 3, then
        // disconnects so automatic reconnection is blocked.
        BleDevice device = SharedPreferencesUtil.getDeviceFromSP(1);
        if (device != null && bleDeviceDataUtils != null) {
            bleDeviceDataUtils.deleteBleDevice(device);
        }
        SharedPreferencesUtil.saveDeviceToSP(null, 1);
        DeviceUtil.getInstance().setBleClothDevice(null);
        post(MessageEventType.msgType_Bind, 3, mac);
        disconnected();
    }

    public void post(MessageEventType type, int value, String mac) {
        // Public so that other classes can post events with the same fields; singleValue carries
        // the numeric code of each event type.
        EventBus.getDefault().post(event(type, value, mac));
    }

    private MessageEvent event(MessageEventType type, int value, String mac) {
        MessageEvent event = new MessageEvent();
        event.messageType = type;
        event.singleValue = value;
        event.address = mac;
        return event;
    }

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the default when the extra is missing, and it matches no handled state.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Turning the adapter off counts as a disconnect of the cloth device; all other states
            // are ignored.
            if (state == BluetoothAdapter.STATE_OFF && mClothDeviceConnecedMac != null) {
                onDisconnected(mClothDeviceConnecedMac);
            }
        }
    };
}
