/*
 * Builds hex command strings for a connected BLE device's offline mode and writes them to its UART
 * write characteristic through LeProxy. A lazily created singleton holds the preferences helper
 * and proxy. init runs a fixed setup sequence on the shared thread pool, pausing between commands.
 * The Wi-Fi and delete-all methods schedule paced sequences on the same pool, while the other
 * public methods send one command. String commands pass through sendOrder, which checks offOn and
 * targets the MAC the connection proxy reports.
 */
package com.alberia.bleinteraction.utils;

import android.content.Context;
import android.util.Log;

import com.alberia.amsubaselib.data.local.PreferencesHelper;
import com.alberia.amsubaselib.utils.IStringUtils;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.LeProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfflineOrder {

    private static final String TAG = "OfflineOrder";
    private static OfflineOrder mInstance;
    private PreferencesHelper preferencesHelper;
    /**
     * Checked by init and the string sendOrder; while false, neither the setup sequence nor any
     * string command goes out.
     */
    private boolean offOn = true;//离线开关

    private LeProxy mLeProxy;

    private OfflineOrder(Context context) {

        mLeProxy = LeProxy.getInstance();
        preferencesHelper = PreferencesHelper.getInstance(context);
    }


    /**
     * The first call builds the instance with its context; later calls return it and ignore their
     * argument.
     */
    public static OfflineOrder getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OfflineOrder(context);
        }
        return mInstance;
    }


    /**
     * Returns at once when offOn is false; otherwise the setup runs off the caller's thread
     * because its sleeps add up to about 3.1 seconds.
     */
    public void init(){

        if (!offOn) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    initOrder();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);

    }


    /**
     * The order is user id, offline-upload query, user profile, clock, a one-minute capture
     * interval, then the memory query, with writes spaced at least 300 ms apart. An
     * InterruptedException ends the remaining steps.
     */
    private void initOrder() throws InterruptedException{

        //第一步 - 发送用户id / 用户信息 / 校准时间 / 离线采集时间 / 别的查询
        Thread.sleep(800);
        setUserId();
        Thread.sleep(300);
        queryOfflineUpload();
        Thread.sleep(300);

        setUser();
        Thread.sleep(300);
        setDeviceTime();
        Thread.sleep(300);
        setOfflineTime(1);
        Thread.sleep(300);

        queryDeviceRAM();

    }

    //-----离线开关-----------------------------------------------------------------------------------------------------------------------------------

    public void offOn(boolean open){

        // The last byte 01 enables and 00 disables, so open=true sends 44382B01; the offOn field
        // itself is left unchanged.
        String order = "";
        if (!open){
            order = "44382B"+"00";
        }else {
            order = "44382B"+"01";
        }
        sendOrder(order);
        LogUtil.e(TAG,order);
    }

    //-----设置用户id-----------------------------------------------------------------------------------------------------------------------------

    private void setUserId(){

        // The stored id must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException, which initOrder does not catch, so the later setup steps are
        // skipped.
        String userId = preferencesHelper.getPref("serviceUserId","");

        if(!IStringUtils.INSTANCE.isNullOrEmpty(userId)) {
            int longId = Integer.parseInt(userId);
            StringBuilder sb = new StringBuilder();
            if (longId < 0x100) {
                sb.append(OrderUtil.toHexInt(longId));
            } else {
                // Two to four bytes, low byte first. For example, 300 is sent as 44 followed by 1.
                for (int rest = longId; rest > 0; rest /= 0x100) {
                    sb.append(OrderUtil.toHexInt(rest % 0x100));
                }
            }

            String hexId = sb.toString();
            // Zeros are appended on the right, which, with the bytes in low-first order, fills the
            // high bytes up to eight hex characters; the padding < 8 check skips this only for an
            // empty hexId.
            int padding = 8 - hexId.length();
            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < padding; i++) {
                sb2.append("0");
            }

            if (padding < 8) {
                hexId += sb2.toString();
            }

            sendOrder("43322B" + hexId);
        }

        // Runs whether or not an id was stored, so 4333 is sent in both cases.
        sleep(500);

        sendOrder("4333");

    }

    //-----设置用户昵称-----------------------------------------------------------------------------------------------------------------------------

    private void setUserName(){

        // Names over 16 bytes are cut to their first 16 bytes (32 hex characters) with length 16,
        // so a 20-byte name sends only bytes 0 to 15; 4335 follows after 500 ms.
        String hex = OrderUtil.convertStringToHex(Ble.configuration().userName);
        int mLength = hex.length() / 2;
        if (mLength > 16) {
            sendOrder("43342B" + OrderUtil.lengthToInt(16) + hex.substring(0, 32));
        } else {
            hex = "43342B" + OrderUtil.lengthToInt(mLength) + hex;
            LogUtil.e(TAG,hex);
            sendOrder(hex);
        }

        sleep(500);

        sendOrder("4335");

    }

    private void setUser(){
        // Height and weight are truncated to ints; the payload is one toHexInt field each, in the
        // order sex, age, height, weight.
        int height = (int) Ble.configuration().height;
        int weight = (int) Ble.configuration().weight;
        int sex = Ble.configuration().sex;
        int age = Ble.configuration().userAge;
        sendOrder("43362B" + OrderUtil.toHexInt(sex) + OrderUtil.toHexInt(age) + OrderUtil.toHexInt(height) + OrderUtil.toHexInt(weight));
    }

    //-----设置wifi-----------------------------------------------------------------------------------------------------------------------------

    public void setWifiName(final String wifiName){

        // Runs on the pool so the 200 ms lead-in and the gap between packets do not block the
        // caller.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sleep(200);
                String hex = OrderUtil.convertStringToHex(wifiName);
                Log.e("devlog", "wifiName=" + wifiName);
                int mLength = hex.length() / 2;
                // names longer than 32 bytes are not sent
                if (mLength > 32) {
                } else {
                    // Names of 17 to 32 bytes go in two packets: the full length and bytes 0 to
                    // 15, then length 00 and the rest. For 20 bytes, 16 are sent, then after 200
                    // ms the last 4 (hex characters 32 to 39).
                    if (mLength > 16) {
                        String head = "44322B" + OrderUtil.lengthToInt(mLength) + hex.substring(0, 32);
                        sendOrder(head);
                        String end = hex.substring(32, mLength * 2);
                        end = "44322B00" + end;
                        sleep(200);
                        sendOrder(end);
                    } else {
                        hex = "44322B" + OrderUtil.lengthToInt(mLength) + hex;
                        sendOrder(hex);
                    }
                }
            }
        };

        ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);

    }

    public void setWifiPassword(){

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sleep(200);
                // The password comes from preferences rather than a parameter, and only the fact
                // that it was set is logged; packets follow setWifiName's one- or two-part scheme
                // under prefix 44342B.
                String wifiPassword = preferencesHelper.getPref("offline_mode_wifi_pwd", "");
                Log.e("devlog", "wifiPassword set");
                String hex = OrderUtil.convertStringToHex(wifiPassword);
                int mLength = hex.length() / 2;
                // passwords longer than 32 bytes are not sent
                if (mLength > 32) {
                } else {
                    if (mLength > 16) {
                        String head = "44342B" + OrderUtil.lengthToInt(mLength) + hex.substring(0, 32);
                        sendOrder(head);
                        String end = hex.substring(32, mLength * 2);
                        end = "44342B00" + end;
                        sleep(200);
                        sendOrder(end);
                    } else {
                        hex = "44342B" + OrderUtil.lengthToInt(mLength) + hex;
                        sendOrder(hex);
                    }
                }
            }
        };

        ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);

    }

    //-----设置设备时间-----------------------------------------------------------------------------------------------------------------------------

    private void sleep(int mills){
        // Interruption is only printed, so the calling sequence goes on to its next command after
        // a shortened pause.
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setDeviceTime(){
        Date date = new Date();
        // The fixed locale keeps the numeric pattern independent of the device locale; the default
        // time zone gives local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm/ss", Locale.CHINA);
        String nowTime = format.format(date);
        String[] timeSplit = nowTime.split("/");
        StringBuilder sbTime = new StringBuilder();
        int year = Integer.parseInt(timeSplit[0]);
        // The year goes low byte first: 2024 gives big 7 and smaller 232, appended as 232 then 7,
        // followed by month, day, hour, minute and second.
        int big = year / 256;
        int smaller = year % 256;
        sbTime.append(OrderUtil.toHex(String.valueOf(smaller)));
        sbTime.append(OrderUtil.toHex(String.valueOf(big)));
        for (int i = 1; i < timeSplit.length; i++) {
            sbTime.append(OrderUtil.toHex(timeSplit[i]));
        }
        sendOrder("44362B" + sbTime.toString());
        // After 300 ms the device clock is read back with 4437.
        sleep(300);
        getDeviceTime();
    }

    public void getDeviceTime(){
        sendOrder("4437");
    }

    //-----设置离线采集时间-----------------------------------------------------------------------------------------------------------------------------

    private void setOfflineTime(int minute){
        // Sends the minute count as one field; init passes 1.
        sendOrder("44392B" + OrderUtil.toHexInt(minute));
    }

    //-----查询离线状态、数据-----------------------------------------------------------------------------------------------------------------------------

    public void queryOfflineUpload(){
        sendOrder("443A");
    }

    private void queryDeviceRAM(){
        sendOrder("443B");
    }

    //-----删除设备端数据-----------------------------------------------------------------------------------------------------------------------------

    public void deleteDeviceData(){
        sendOrder("443C");
    }

    //-----删除设备全部数据-----------------------------------------------------------------------------------------------------------------------------

    public void deleteAllDeviceData(){

        // Sends 443D twice, with a 300 ms wait before each, all on the pool thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sleep(300);
                sendOrder("443D");
                sleep(300);
                sendOrder("443D");
            }
        };

        ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);

    }

    //-----查询wifi信息-----------------------------------------------------------------------------------------------------------------------------

    public void queryWifi(){

        // Queries 4433, then 4435, with 500 ms before each, off the caller's thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sleep(500);
                sendOrder("4433");
                sleep(500);
                sendOrder("4435");
            }
        };
        ThreadManager.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    //-----发送命令-----------------------------------------------------------------------------------------------------------------------------

    private void sendOrder(String mOrder){
        // Commands are dropped silently when offOn is false; otherwise each is logged at error
        // level and written to the UART write characteristic of the device whose MAC the
        // connection proxy reports.
        if (offOn){
            LogUtil.e(TAG,mOrder);
            mLeProxy.send(Ble.connectionProxy().getmClothDeviceConnecedMac(), LeProxy.UART_SERVICE, LeProxy.UART_WRITE, mOrder, false);
        }
    }

    private void sendOrder(byte[] mOrder){
            // Writes raw bytes to the same characteristic without the offOn check.
            mLeProxy.send(Ble.connectionProxy().getmClothDeviceConnecedMac(), LeProxy.UART_SERVICE, LeProxy.UART_WRITE, mOrder, false);
    }
}
