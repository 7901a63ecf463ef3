/*
 * Defines the tb_device schema and maps BleDevice objects to and from its rows. CREATE builds the
 * table with an autoincrement id and NOT NULL mac and LEName columns. toContentValues writes every
 * column except id, so SQLite assigns it, and parseCursor reads every column back, id included.
 * The column names in both mappers must match CREATE, and DatabaseHelper's raw SQL spells
 * tb_device, mac and userId literally. DbCallback runs CREATE only when the database is first
 * created.
 */
package com.alberia.bleinteraction.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.alberia.bleinteraction.bean.BleDevice;

public class Db {
    /**
     * Abstract with only static members, so it acts as a namespace and is never instantiated.
     */
    public static abstract class BleDeviceTable{
        public static final String TABLE_NAME = "tb_device";
        private static final String COLUMN_ID = "id";
        private static final String COLUMN_NAME = "name";
        private static final String COLUMN_STATE = "state";
        public static final String COLUMN_MAC = "mac";
        private static final String COLUMN_LENAME = "LEName";
        private static final String COLUMN_DEVICE_TYPE = "deviceType";
        private static final String COLUMN_RSSI = "rssi";
        private static final String COLUMN_HARD_WARE_VERSION = "hardWareVersion";
        private static final String COLUMN_SOFT_WARE_VERSION = "softWareVersion";
        private static final String COLUMN_MODEL_NUMBER = "modelNumber";
        private static final String COLUMN_BATTERY = "battery";
        private static final String COLUMN_CLOTH_DEVICE_TYPE = "clothDeviceType";
        private static final String COLUMN_BIND_TYPE = "bindType";
        public static final String COLUMN_USERID = "userId"; //用户id
        /**
         * mac has no UNIQUE constraint, so one MAC can be stored several times, for example once
         * per user; under CONFLICT_FAIL a conflict here can come only from the NOT NULL columns.
         */
        public static final String CREATE =
                "CREATE TABLE " + TABLE_NAME + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_NAME + " TEXT, "
                        + COLUMN_STATE + " TEXT, "
                        + COLUMN_MAC + " TEXT NOT NULL, "
                        + COLUMN_LENAME + " TEXT NOT NULL, "
                        + COLUMN_DEVICE_TYPE + " INTEGER, "
                        + COLUMN_RSSI + " INTEGER, "
                        + COLUMN_HARD_WARE_VERSION + " TEXT, "
                        + COLUMN_SOFT_WARE_VERSION + " TEXT, "
                        + COLUMN_MODEL_NUMBER + " TEXT, "
                        + COLUMN_BATTERY + " INTEGER, "
                        + COLUMN_CLOTH_DEVICE_TYPE + " INTEGER, "
                        + COLUMN_BIND_TYPE + " INTEGER, "
                        + COLUMN_USERID + " TEXT "
                        + "); ";

        /**
         * A null device yields empty ContentValues; id is never put, so an insert gets a fresh
         * autoincrement id and an update leaves id as it was.
         */
        public static ContentValues toContentValues(BleDevice bleDevice) {
            ContentValues values = new ContentValues();
            if(bleDevice != null){
                values.put(COLUMN_NAME, bleDevice.getName());
                values.put(COLUMN_STATE, bleDevice.getState());
                values.put(COLUMN_MAC, bleDevice.getMac());
                values.put(COLUMN_LENAME, bleDevice.getLEName());
                values.put(COLUMN_DEVICE_TYPE, bleDevice.getDeviceType());
                values.put(COLUMN_RSSI, bleDevice.getRssi());
                values.put(COLUMN_HARD_WARE_VERSION, bleDevice.getHardWareVersion());
                values.put(COLUMN_SOFT_WARE_VERSION, bleDevice.getSoftWareVersion());
                values.put(COLUMN_MODEL_NUMBER, bleDevice.getModelNumber());
                values.put(COLUMN_BATTERY, bleDevice.getBattery());
                values.put(COLUMN_CLOTH_DEVICE_TYPE, bleDevice.getClothDeviceType());
                values.put(COLUMN_BIND_TYPE, bleDevice.getBindType());
                // userId is written as well, so both updateBleDevice and updateBleUserId set the
                // owner column from the object.
                values.put(COLUMN_USERID, bleDevice.getUserId());
            }
            return values;
        }
        /**
         * Expects a cursor already positioned on a row; getColumnIndexOrThrow throws
         * IllegalArgumentException when a query selects fewer columns than SELECT * returns.
         */
        public static BleDevice parseCursor(Cursor cursor) {
            BleDevice bleDevice = new BleDevice();
            bleDevice.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
            bleDevice.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
            bleDevice.setState(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STATE)));
            bleDevice.setMac(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MAC)));
            bleDevice.setLEName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LENAME)));
            bleDevice.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_DEVICE_TYPE)));
            bleDevice.setRssi(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RSSI)));
            bleDevice.setHardWareVersion(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_HARD_WARE_VERSION)));
            bleDevice.setSoftWareVersion(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SOFT_WARE_VERSION)));
            bleDevice.setModelNumber(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MODEL_NUMBER)));
            bleDevice.setBattery(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_BATTERY)));
            bleDevice.setClothDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CLOTH_DEVICE_TYPE)));
            bleDevice.setBindType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_BIND_TYPE)));
            bleDevice.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_USERID)));
            return bleDevice;
        }
    }
}
