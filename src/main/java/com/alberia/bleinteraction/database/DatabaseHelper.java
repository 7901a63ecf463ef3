/*
 * Wraps the ble.db SQLite database with SqlBrite and exposes tb_device operations as RxJava
 * observables. Writes are wrapped in Observable.create, so nothing touches the database until
 * subscription, and the statement then runs on the subscribing thread. Queries use createQuery and
 * run on the io scheduler given to wrapDatabaseHelper. They emit again each time tb_device changes
 * through this BriteDatabase. The current user id comes from Ble.configuration() and scopes
 * inserts, lookups and user-id changes; the query and user-id methods return null when it is
 * empty.
 */
package com.alberia.bleinteraction.database;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.content.Context;
import android.database.Cursor;

import com.alberia.amsubaselib.utils.IStringUtils;
import com.alberia.bleinteraction.bean.BleConfiguration;
import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.database.Db.BleDeviceTable;
import com.alberia.bleinteraction.proxy.Ble;
import com.squareup.sqlbrite3.BriteDatabase;
import com.squareup.sqlbrite3.SqlBrite;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import static android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL;
import static android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;

public class DatabaseHelper {

    private final BriteDatabase mDb;
    public DatabaseHelper(Context context) {
        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        // DbCallback creates tb_device the first time ble.db is opened.
        final SupportSQLiteOpenHelper.Configuration config =
                SupportSQLiteOpenHelper.Configuration.builder(context)
                        .name("ble.db")
                        .callback(new DbCallback())
                        .build();
        final SupportSQLiteOpenHelper.Factory factory = new FrameworkSQLiteOpenHelperFactory();
        final SupportSQLiteOpenHelper helper = factory.create(config);
        mDb = sqlBrite.wrapDatabaseHelper(helper, Schedulers.io());
        // With logging on, SqlBrite logs each statement and query it runs.
        mDb.setLoggingEnabled(true);//是否开启日志
    }

    public Observable<Long> insertDevice(final BleDevice bleDevice) {
        String userID = getUserID();
        if(!IStringUtils.INSTANCE.isNullOrEmpty(userID)){
            // This changes the caller's object before subscription, so a device later cached by
            // BleDeviceDataUtils already carries the user id.
            bleDevice.setUserId(userID);
        }
        return Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Long> e) {
                // CONFLICT_FAIL aborts the insert on a constraint violation, such as a null mac or
                // LEName, which are NOT NULL; the emitter never calls onComplete, here or in the
                // other create blocks.
                long id = mDb.insert(BleDeviceTable.TABLE_NAME, CONFLICT_FAIL,
                        BleDeviceTable.toContentValues(bleDevice));
                e.onNext(id);
            }
        });
    }
    public Observable<Integer> deleteBleDevice(final BleDevice bleDevice) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) {
                // Deletes this MAC's rows for every user, since the filter has no userId term.
                int result = mDb.delete(BleDeviceTable.TABLE_NAME, "mac = ?", bleDevice.getMac());
                e.onNext(result);
            }
        });
    }

    /**
     * Returns null when bleDevice is null or no user id is set; otherwise it emits a fresh list on
     * each tb_device change.
     */
    public Observable<List<BleDevice>> queryBleDeviceListByMac(BleDevice bleDevice) {
        String userID = getUserID();
        if(bleDevice == null || IStringUtils.INSTANCE.isNullOrEmpty(userID)){
            return null;
        }
        String mac = bleDevice.getMac();
        return mDb.createQuery(BleDeviceTable.TABLE_NAME, "SELECT * FROM tb_device where mac = ? and userId = ?",mac,userID)
                .mapToList(new Function<Cursor, BleDevice>() {
                    @Override
                    public BleDevice apply(Cursor cursor) {
                        return BleDeviceTable.parseCursor(cursor);
                    }
                });
    }
    public Observable<List<BleDevice>> findAllBleDevice(){
        String userID = getUserID();
        if(IStringUtils.INSTANCE.isNullOrEmpty(userID)){
            return null;
        }
        // LIKE without % compares the whole value, ignores ASCII case and treats any _ in the id
        // as a one-character wildcard.
        return mDb.createQuery(BleDeviceTable.TABLE_NAME, "SELECT * FROM tb_device where userId like ?",userID)
                .mapToList(new Function<Cursor, BleDevice>() {
                    @Override
                    public BleDevice apply(Cursor cursor) {
                        return BleDeviceTable.parseCursor(cursor);
                    }
                });
    }
    public Observable<Integer> updateBleDevice(final BleDevice bleDevice) {
        if(bleDevice == null){
            return null;
        }
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) {
                int rows = mDb.update(BleDeviceTable.TABLE_NAME, CONFLICT_NONE,
                        BleDeviceTable.toContentValues(bleDevice), "mac = ?", bleDevice.getMac());
                e.onNext(rows);
            }
        });
    }
    /**
     * Example: a device cached with userId A while the configuration now holds B gets B in memory,
     * and rows with its MAC whose userId is like A are rewritten with B.
     */
    public Observable<Integer> updateBleUserId(final BleDevice bleDevice) {
        String userID = getUserID();
        String oldUserId = bleDevice.getUserId();//原来保存的uid
        bleDevice.setUserId(userID);//新的uid
        if(IStringUtils.INSTANCE.isNullOrEmpty(userID)){
            return null;
        }
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) {
                int rows = mDb.update(BleDeviceTable.TABLE_NAME, CONFLICT_NONE, BleDeviceTable.toContentValues(bleDevice),"mac = ? and userId like ?", bleDevice.getMac(), oldUserId);
                e.onNext(rows);
            }
        });
    }

    /**
     * Returns an empty string when Ble.configuration() is null, and the callers' isNullOrEmpty
     * checks then skip user-scoped work.
     */
    private String getUserID(){
        BleConfiguration bleConfiguration = Ble.configuration();
        if(bleConfiguration != null){
            return bleConfiguration.userid;
        }
        return "";
    }
}
