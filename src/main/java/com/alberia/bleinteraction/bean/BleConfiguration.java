/*
 * Holds the user and device settings the BLE layer reads, built through one of three constructors
 * that each fill a different subset of fields. setUser turns one or more ids into a JSON array
 * string and stores it as userid. When the connection proxy has a device store, setUser then asks
 * it to move every cached device to that id. DatabaseHelper reads userid through
 * Ble.configuration() to scope device rows, so changing userid changes which devices queries
 * return.
 */
package com.alberia.bleinteraction.bean;

import com.alberia.amsubaselib.utils.IStringUtils;
import com.alberia.bleinteraction.database.BleDeviceDataUtils;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public class BleConfiguration {
    public int userAge;
    public String userid; //当前用户登录账号
    public boolean isAutoOffline; //是否自动计算离线
    public boolean isNeedWriteFileHead = true; //是否需要写入app头数据到本地
    public int deviceType; //蓝牙设备类型  对应BleDevice.DEVICE_TYPE_。。。
    public String userName; //用户名
    public int sex; //性别  男 1  女 0
    public double height; //身高  cm
    public double weight; //体重  kg
    public BleConnectionProxy.userLoginWay userLoginWay;
    public boolean isOpenReceiveDataTest; //是否开启接收数据测试
    public int clothDeviceType;
    public BleConfiguration(int userAge, boolean isAutoOffline, int deviceType,boolean isNeedWriteFileHead,String userid, com.alberia.bleinteraction.proxy.BleConnectionProxy.userLoginWay userLoginWay){
        this.userAge = userAge;
        this.isAutoOffline = isAutoOffline;
        this.deviceType = deviceType;
        this.isNeedWriteFileHead = isNeedWriteFileHead;
        this.userid = userid;
        this.userLoginWay = userLoginWay;
    }
    /**
     * Leaves isAutoOffline false and userName, sex, height and weight at their defaults.
     */
    public BleConfiguration(int userAge,boolean isNeedWriteFileHead,int deviceType,String userid, com.alberia.bleinteraction.proxy.BleConnectionProxy.userLoginWay userLoginWay){
        this.userAge = userAge;
        this.isNeedWriteFileHead = isNeedWriteFileHead;
        this.deviceType = deviceType;
        this.userid = userid;
        this.userLoginWay = userLoginWay;
    }
    /**
     * height and weight are taken as int and widened into the double fields, so fractional values
     * cannot be passed here.
     */
    public BleConfiguration(int userAge, boolean isAutoOffline, int deviceType,boolean isNeedWriteFileHead,String userid,
                            String userName, com.alberia.bleinteraction.proxy.BleConnectionProxy.userLoginWay userLoginWay, boolean isOpenReceiveDataTest, int sex, int height, int weight){
        this.userAge = userAge;
        this.isAutoOffline = isAutoOffline;
        this.deviceType = deviceType;
        this.isNeedWriteFileHead = isNeedWriteFileHead;
        this.userid = userid;
        this.userName = userName;
        this.userLoginWay = userLoginWay;
        this.isOpenReceiveDataTest = isOpenReceiveDataTest;
        this.sex = sex;
        this.height = height;
        this.weight = weight;
    }

    /**
     * Example: setUser("a", "b") stores ["a","b"] as userid; with no arguments getUserStr returns
     * null.
     */
    public void setUser(String... userStr){
        String userStrs = getUserStr(userStr);
        if(!IStringUtils.INSTANCE.isNullOrEmpty(userStrs)){
            this.userid = userStrs;
            BleDeviceDataUtils bleDeviceDataUtils = Ble.connectionProxy().getBleDeviceDataUtils();
            if(bleDeviceDataUtils != null){
                // updateUserId rewrites each cached device row whose stored userId matched the old
                // id so that it carries the new one.
                bleDeviceDataUtils.updateUserId();
            }
        }
    }
    /**
     * Gson serializes the list as a JSON array, so ("u1") gives ["u1"]; a null varargs array makes
     * Arrays.asList throw NullPointerException.
     */
    public static String getUserStr(String... open_id) {
        List<String> list = Arrays.asList(open_id);
        String str_user = null;
        if (!list.isEmpty()) {
            Gson gson = new Gson();
            str_user = gson.toJson(list);
        }
        return str_user;
    }
}
