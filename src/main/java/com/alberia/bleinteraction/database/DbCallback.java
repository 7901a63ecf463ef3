/*
 * Opens ble.db at schema version 2: onCreate builds tb_device on a fresh database, and onUpgrade
 * leaves existing tables unchanged when an older version is opened.
 */
package com.alberia.bleinteraction.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;

public class DbCallback extends SupportSQLiteOpenHelper.Callback {
    private static final int DATABASE_VERSION = 2;
    public DbCallback() {
        super(DATABASE_VERSION);
    }
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        db.execSQL(Db.BleDeviceTable.CREATE);
    }
    @Override
    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
