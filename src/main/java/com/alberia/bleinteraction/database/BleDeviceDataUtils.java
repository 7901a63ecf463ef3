/*
 * Keeps an in-memory set of saved BLE devices in step with the tb_device table through
 * DatabaseHelper. Each write method subscribes to a DatabaseHelper observable and receives the
 * result on the Android main thread. Every subscription is added to one CompositeDisposable, which
 * onDestroy clears. findAllBleDevice loads the current user's rows into the set. saveBleDevice
 * adds to the set only after a successful insert, while delete and update change the set without
 * checking the row count.
 */
package com.alberia.bleinteraction.database;

import android.content.Context;

import com.alberia.amsubaselib.utils.IStringUtils;
import com.alberia.bleinteraction.bean.BleDevice;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BleDeviceDataUtils {
    private static BleDeviceDataUtils bleDeviceDataUtils;
    private DatabaseHelper databaseHelper;
    /**
     * CopyOnWriteArraySet lets updateData and deleteData remove entries while iterating without
     * ConcurrentModificationException; duplicates are judged by BleDevice.equals.
     */
    private Set<BleDevice> bleDeviceList;
    private CompositeDisposable compositeDisposable;
    private BleDeviceDataUtils(Context context){
        bleDeviceList = new CopyOnWriteArraySet<>();
        compositeDisposable = new CompositeDisposable();
        databaseHelper = new DatabaseHelper(context);
    }
    /**
     * Lazy singleton without synchronization; only the Context from the first call is used to open
     * the database.
     */
    public static BleDeviceDataUtils getInstance(Context context){
        if(bleDeviceDataUtils == null){
            bleDeviceDataUtils = new BleDeviceDataUtils(context);
        }
        return bleDeviceDataUtils;
    }

    public Set<BleDevice> getBleDeviceList() {
        return bleDeviceList;
    }

    public void saveBleDevice(BleDevice bleDevice){
        // Observable.create has no subscribeOn, so the insert runs on the calling thread during
        // subscribe; observeOn only moves the result callback to the main thread.
        Disposable disposable = databaseHelper.insertDevice(bleDevice)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // A row id of -1 means nothing was inserted, so only stored devices enter
                        // the set.
                        if(aLong != -1){
                            bleDeviceList.add(bleDevice);
                        }
                    }
                });
        compositeDisposable.add(disposable);
    }
    public void findAllBleDevice(){
        Observable<List<BleDevice>> observable = databaseHelper.findAllBleDevice();
        // DatabaseHelper returns null when no user id is set, and the set then keeps its old
        // contents.
        if(observable == null){
            return;
        }
        Disposable disposable = observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BleDevice>>() {
                    @Override
                    public void accept(List<BleDevice> bleDevices) {
                        if(bleDevices != null){
                            // Clearing and then adding replaces the whole set with the current
                            // rows; createQuery emits again after every tb_device change made
                            // through the same BriteDatabase, so later writes refresh the set
                            // again.
                            bleDeviceList.clear();
                            bleDeviceList.addAll(bleDevices);
                        }
                    }
                });
        compositeDisposable.add(disposable);
    }
    public void updateUserId(){
        try {
            for (BleDevice bleDevice : bleDeviceList) {
                // updateBleUserId sets the new userId on each cached device object before its row
                // is written.
                Observable<Integer> observable = databaseHelper.updateBleUserId(bleDevice);
                // A null observable means no user id is set; return also skips every remaining
                // device.
                if(observable == null){
                    return;
                }
                Disposable disposable = observable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) {
                            }
                        });
                compositeDisposable.add(disposable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void deleteBleDevice(BleDevice bleDevice){
        // The device leaves the set before the delete runs, whatever the delete result.
        deleteData(bleDevice);
        Disposable disposable = databaseHelper.deleteBleDevice(bleDevice)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                    }
                });
        compositeDisposable.add(disposable);
    }
    public void updateBleDevice(BleDevice bleDevice){
        Disposable disposable = databaseHelper.updateBleDevice(bleDevice)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                    }
                });
        compositeDisposable.add(disposable);
        // The row was already written synchronously during subscribe, so the cache is updated
        // afterward regardless of how many rows matched.
        updateData(bleDevice);
    }
    private void updateData(BleDevice bleDevice) {
        if(bleDevice == null){
            return;
        }
        String mac = bleDevice.getMac();
        if(IStringUtils.INSTANCE.isNullOrEmpty(mac)){
            return;
        }
        for (BleDevice device : bleDeviceList) {
            // Matches by MAC rather than by object, so a different instance describing the same
            // device is replaced by the new one.
            if(mac.equals(device.getMac())){
                bleDeviceList.remove(device);
                bleDeviceList.add(bleDevice);
            }
        }
    }
    private void deleteData(BleDevice bleDevice) {
        if(bleDevice == null){
            return;
        }
        String mac = bleDevice.getMac();
        if(IStringUtils.INSTANCE.isNullOrEmpty(mac)){
            return;
        }
        for (BleDevice device : bleDeviceList) {
            // Removes every cached device with this MAC, so all duplicates saved under one MAC are
            // dropped.
            if(mac.equals(device.getMac())){
                bleDeviceList.remove(device);
            }
        }
    }
    public void onDestroy(){
        // clear disposes every tracked subscription, including the live findAllBleDevice query,
        // but leaves the container usable for later calls.
        compositeDisposable.clear();
    }
}
