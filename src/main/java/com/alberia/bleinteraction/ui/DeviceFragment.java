/*
 * Lists nearby and cached Bluetooth LE wearables in two lists, split by whether the hardware
 * reports them unbound, and routes taps to binding, switching devices or a detail callback. Setup
 * in onActivityCreated registers with EventBus, loads cached devices into dataList and fills both
 * adapters. A refresh clears everything and runs a five-second low-latency scan; its batched
 * results go through addDevice into dataList and then into setBleAdapter. EventBus messages on the
 * main thread feed scan results, connection changes and bind changes into the lists and a
 * BindDialog. dataList is the shared working set that scanning, cache loading, activity results
 * and insole pairing all rebuild.
 */
package com.alberia.bleinteraction.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alberia.amsubaselib.data.remote.BaseAPI;
import com.alberia.amsubaselib.utils.IStringUtils;
import com.alberia.bleinteraction.R;
import com.alberia.bleinteraction.bean.BleDevice;
import com.alberia.bleinteraction.bean.MessageEvent;
import com.alberia.bleinteraction.database.BleDeviceDataUtils;
import com.alberia.bleinteraction.proxy.Ble;
import com.alberia.bleinteraction.proxy.BleConnectionProxy;
import com.alberia.bleinteraction.proxy.BleUtil;
import com.alberia.bleinteraction.utils.BleConstant;
import com.alberia.bleinteraction.utils.DeviceBindUtil;
import com.alberia.bleinteraction.utils.DeviceUtil;
import com.alberia.bleinteraction.utils.SharedPreferencesUtil;
import com.alberia.bleinteraction.utils.ThreadManager;
import com.alberia.bleinteraction.utils.bind.BindDialog;
import com.alberia.bleinteraction.view.NonScrollableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private String tag = "DeviceFragment";
    /**
     * Set when a scan starts and cleared by onActivityResult for non-cache results, so duplicate
     * filtering and stopping the scan happen once per scan.
     */
    private boolean isNewData = false;
    /** The running insole battery poll, if any. */
    private Future<?> batteryPoll;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Shows bindDatas; lvNoBind below shows noBindDatas.
     */
    private NonScrollableListView lvBind;
    private NonScrollableListView lvNoBind;
    private TextView tvRefresh;
    private BleConnectionProxy bleConnectionProxy;
    //是否支持旧设备
    private boolean needSuperOldDevice = true;
    private BleBindAdapter bindAdapter;
    private BleNoBindAdapter noBindAdapter;
    /**
     * These lists are only cleared and refilled, never reassigned, and each change is followed by
     * notifyDataSetChanged on the matching adapter.
     */
    private List<BleDevice> bindDatas=new ArrayList<>();
    private List<BleDevice> noBindDatas=new ArrayList<>();
    private OnDeviceDetailClickListener onDeviceDetailClickListener;
    /**
     * Used only to post the delayed stop that ends a scan after SCAN_DURATION.
     */
    private final Handler mHandler = new Handler();
    private BleUtil     bleUtil;

    /**
     * Scan window in milliseconds, after which the delayed task in startScanLeDevice stops the
     * scan.
     */
    private static final long SCAN_DURATION = 5000;
    /**
     * Non-null while a dialog made by startBind is live; its bind-over callback resets this to
     * null, and onMessageEvent forwards events to it.
     */
    private BindDialog bindDialog = null;
    /**
     * True from a successful startScan until stopScan; lets the delayed stop do nothing if the
     * scan already ended and keeps the scanner from being stopped twice.
     */
    private boolean mIsScanning = false;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_device_list, null);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_ff38ce8a));
        // Pull-to-refresh calls onRefresh, which rescans.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        tvRefresh = view.findViewById(R.id.tv_refresh_ble);
        view.findViewById(R.id.refresh_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scans only when openBle returns true, which it does unless the BLE feature check
                // passes and bleUtil.openBle reports failure.
                if(openBle()) {
                    scanDeviceData();
                }
            }
        });
        lvBind = view.findViewById(R.id.lv_bind);
        bindAdapter = new BleBindAdapter(getActivity(), bindDatas);
        lvBind.setAdapter(bindAdapter);
        lvBind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes bindDatas directly, so every change to that list must be
                // followed by notifying bindAdapter before the next tap.
                onDeviceClick(bindDatas.get(position));
            }
        });
        lvNoBind = view.findViewById(R.id.lv_no_bind);
        noBindAdapter = new BleNoBindAdapter(getActivity(), noBindDatas);
        lvNoBind.setAdapter(noBindAdapter);
        lvNoBind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDeviceClick(noBindDatas.get(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapters that loadCache fills already exist.
        initDatas();
    }

    private void initDatas() {
        BaseAPI.Creator.newApiService("http://203.0.113.10:8081/intellingence-web/");
        // Order matters: bleConnectionProxy must be set before loadCache, whose addConnectDevice
        // reads it without a null check, and bleUtil before openBle.
        bleConnectionProxy = Ble.connectionProxy();
        bleUtil = new BleUtil(getActivity());
        mBluetoothAdapter = bleUtil.getBluetoothAdapter();
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        openBle();
        loadCache();
    }

    /**
     * Routes a tap by device kind. A cloth with type 5 is judged by its hardware bind type:
     * supported types either open details (same device connected, or nothing connected after
     * saving it to slot 1) or switch to it. Other types show a toast or, if unbound, connect and
     * start binding. Other cloths and insoles are compared by MAC with the device saved in
     * SharedPreferences slot 1 or 2: a different device goes to the bind callback only when its
     * state text equals the click-bind string, and the saved device opens details.
     */
    private void onDeviceClick(BleDevice bleDevice) {
        if(bleDevice==null){
            return;
        }
        if(bleDevice.getDeviceType()==BleDevice.DEVICE_TYPE_CLOTH){
            // Type 5 is set by disposeScanReceive only when the name supports hardware binding and
            // a scan record was present.
            if(bleDevice.getClothDeviceType()==5){
                BleConnectionProxy.DeviceBindByHardWareType bindType =DeviceUtil.getBindType(bleDevice.getBindType()) ;
                if(DeviceUtil.deviceSupport(bindType)){
                    if(bleConnectionProxy.ismIsConnected()){
                        String connecedMac = bleConnectionProxy.getmClothDeviceConnecedMac();
                        // A null or empty connected MAC counts as a different device, so the tap
                        // switches to this one.
                        if(IStringUtils.INSTANCE.isNullOrEmpty(connecedMac)||!connecedMac.equals(bleDevice.getMac())){
                            showToast(getString(R.string.device_change));
                            connectNewDevice(bleDevice);
                        }else{
                            BleConstant.disconnectDeviceMac=null;
                            if(onDeviceDetailClickListener!=null){
                                onDeviceDetailClickListener.onDeviceClick();
                            }
                        }
                    }else{
                        // Nothing is connected, so the tapped device is saved to slot 1, the slot
                        // that addConnectDevice and the older-cloth path read, before details
                        // open.
                        SharedPreferencesUtil.saveDeviceToSP(bleDevice,1);
                        BleConstant.disconnectDeviceMac=null;
                        if(onDeviceDetailClickListener!=null){
                            onDeviceDetailClickListener.onDeviceClick();
                        }
                    }
                }else{
                    if(bindType == BleConnectionProxy.DeviceBindByHardWareType.bindByOther){
                        showToast(getString(R.string.device_hint));
                    }else if (bindType == BleConnectionProxy.DeviceBindByHardWareType.bindByNO){
                        connectNewDevice(bleDevice);
                    }else if (bindType == BleConnectionProxy.DeviceBindByHardWareType.devideNOSupport){
                        showToast(getString(R.string.no_support));
                    }else{
                        showToast(getString(R.string.bind_error));
                    }
                }
            }else{
                if (!needSuperOldDevice){
                    showToast(getString(R.string.no_support_1));
                    return;
                }
                // Older cloth devices are matched by MAC against the cloth saved in slot 1.
                BleDevice clothFromSP = SharedPreferencesUtil.getDeviceFromSP(1);
                if(clothFromSP==null){
                    // Binding is offered only when the state text equals the click-bind string,
                    // which disposeDeviceList sets on cloths and paired insoles; other states do
                    // nothing.
                    if(bleDevice.getState().equals(getResources().getString(R.string.click_bind))){
                        deviceBind(bleDevice,1);
                    }
                }else{
                    if(!bleDevice.getMac().equals(clothFromSP.getMac())){
                        if(bleDevice.getState().equals(getResources().getString(R.string.click_bind))){
                            deviceBind(bleDevice,1);
                        }
                    }else{
                        if(onDeviceDetailClickListener!=null){
                            onDeviceDetailClickListener.onDeviceClick();
                        }
                    }
                }
            }
        }else if(bleDevice.getDeviceType()==BleDevice.DEVICE_TYPE_INSOLE){
            // Insoles use slot 2.
            BleDevice insoleFromSP = SharedPreferencesUtil.getDeviceFromSP(2);
            if(insoleFromSP==null){
                if(bleDevice.getState().equals(getResources().getString(R.string.click_bind))){
                    deviceBind(bleDevice,2);
                }else {
                    // No saved insole and not marked for binding: a fresh scan starts and the
                    // search screen opens with request code 33, whose result pairs insoles in
                    // onActivityResult.
                    if(openBle()){
                        scanDeviceData();
                        startActivityForResult(SearchBleActivity.createIntent(getContext()),33);
                    }
                }
            }else{
                if(!bleDevice.getMac().equals(insoleFromSP.getMac())){
                    if(bleDevice.getState().equals(getResources().getString(R.string.click_bind))){
                        deviceBind(bleDevice,2);
                    }
                }else{
                    // When any insole reports zero battery, a pool thread repeats the battery
                    // query every second until no insole reports zero or the screen is gone; a
                    // further tap replaces the running poll.
                    boolean isnonedevicePower = JudgeIsContainNoPower(BleConnectionProxy.getInstance().getmInsoleDeviceBatteryInfos());
                    if(isnonedevicePower){
                        Runnable deviceBatteryThread = new Runnable() {
                            @Override
                            public void run() {
                                do {
                                    BleConnectionProxy.getInstance().sendLookBleBatteryInfoOrder();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        // Interruption from cancel(true) ends the poll at once.
                                        return;
                                    }
                                } while (isAdded() && JudgeIsContainNoPower(BleConnectionProxy.getInstance().getmInsoleDeviceBatteryInfos()));
                            }
                        };
                        if (batteryPoll != null) {
                            batteryPoll.cancel(true);
                        }
                        batteryPoll = ThreadManager.THREAD_POOL_EXECUTOR.submit(deviceBatteryThread);
                    }
                    if(onDeviceDetailClickListener!=null){
                        onDeviceDetailClickListener.onInsoleDeviceClick();
                    }
                }
            }
        }
    }
    @Override
    public void onRefresh() {
        // Same full rescan as the refresh button, but without the openBle check.
        scanDeviceData();
    }

    /**
     * Rebuilds both visible lists from list. Null entries are skipped; devices whose bind type
     * maps to bindByNO go to the unbound list, and every other type, including unsupported and
     * bound by others, goes to the bound list. A null list leaves both lists untouched.
     */
    private void setBleAdapter(List<BleDevice> list) {
        if(list==null){
            return;
        }
        bindDatas.clear();
        noBindDatas.clear();
        for (BleDevice ble:list) {
            if(ble==null){
                continue;
            }
            if(DeviceUtil.getBindType(ble.getBindType()) == BleConnectionProxy.DeviceBindByHardWareType.bindByNO){
                noBindDatas.add(ble);
            }else{
                bindDatas.add(ble);
            }

        }
        if(bindAdapter!=null){
            bindAdapter.notifyDataSetChanged();
        }
        if(noBindAdapter!=null){
            noBindAdapter.notifyDataSetChanged();
        }
    }

    private void cleanBleList() {
        // Used at the start of a rescan so old rows disappear while scanning.
        bindDatas.clear();
        noBindDatas.clear();
        if(bindAdapter!=null){
            bindAdapter.notifyDataSetChanged();
        }
        if(noBindAdapter!=null){
            noBindAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the bind type on the first row whose MAC equals address, searching the unbound list
     * before the bound one, and refreshes only that list. The row stays in its list even if the
     * new type belongs to the other list. A null or empty address, or no match, changes nothing.
     */
    private void notifyBleAdapter(String address,int state) {
        if(TextUtils.isEmpty(address)){
            return;
        }
        for (BleDevice bleDevice:noBindDatas){
            if(bleDevice.getMac().equals(address)){
                bleDevice.setBindType(state);
                if(noBindAdapter!=null){
                    noBindAdapter.notifyDataSetChanged();
                }
                return;
            }
        }

        for (BleDevice bleDevice:bindDatas){
            if(bleDevice.getMac().equals(address)){
                bleDevice.setBindType(state);
                if(bindAdapter!=null){
                    bindAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    private void notifyBleAdapter() {
        // Refreshes both lists after changes that may move rows between them or alter row state.
        if(noBindAdapter!=null){
            noBindAdapter.notifyDataSetChanged();
        }
        if(bindAdapter!=null){
            bindAdapter.notifyDataSetChanged();
        }
    }

    private void refreshing(boolean isRefresh) {
        // While true, the spinner shows and pull-to-refresh and the refresh label are disabled,
        // with the label showing the searching text; false restores both.
        mSwipeRefreshLayout.setRefreshing(isRefresh);
        mSwipeRefreshLayout.setEnabled(!isRefresh);
        if(isRefresh){
            tvRefresh.setEnabled(false);
            tvRefresh.setText(getString(R.string.device_search_label));
        }else{
            tvRefresh.setEnabled(true);
            tvRefresh.setText(getString(R.string.device_refresh_label));
        }
    }

    private void deviceBind(BleDevice bleDevice,int type){
        // type is the SharedPreferences slot the caller matched against, 1 for cloth and 2 for
        // insole; nothing happens without a listener.
        if(onDeviceDetailClickListener!=null){
            onDeviceDetailClickListener.onDeviceBind(bleDevice,type);
        }
    }

    private boolean JudgeIsContainNoPower(Map<String,BleDevice> insoleDeviceBatteryInfos) {
        // Returns true as soon as any entry reports battery 0; an empty map gives false. The map
        // must not be null.
        boolean isnoneDevicePower = false;
        for(BleDevice insoleDeviceBatteryInfo:insoleDeviceBatteryInfos.values()){
            if(insoleDeviceBatteryInfo.getBattery()==0){
                isnoneDevicePower = true;
                break;
            }
        }
        return isnoneDevicePower;
    }

    private boolean openBle() {
        //支持ble&&未开启蓝牙 =>false需开启
        if(bleUtil.checkBLEFeature()&&!bleUtil.openBle()){
            return false;
        }
        return true;
    }
    /**
     * 加载缓存的设备
     */
    List<BleDevice> dataList=new ArrayList<>();
    /**
     * Appends cached devices without clearing dataList, so callers that want a fresh load clear it
     * first, as onActivityResult does for request 10. The connected cloth is then put first if
     * missing, and both lists are rebuilt.
     */
    private void loadCache(){
        if(bleConnectionProxy!=null){
            BleDeviceDataUtils bleDeviceDataUtils = bleConnectionProxy.getBleDeviceDataUtils();
            if(bleDeviceDataUtils!=null){
                Set<BleDevice> bleDeviceList = bleDeviceDataUtils.getBleDeviceList();
                dataList.addAll(bleDeviceList);
            }
        }
        addConnectDevice();
        if(dataList!=null){
            setBleAdapter(dataList);
        }
    }
    /**
     * 扫描可连接的设备
     */
    private void scanDeviceData(){
        // The UI enters the searching state, the working set and both lists are emptied, the scan
        // starts, and the connected cloth is re-added to dataList. The lists show it only at the
        // first batch or a later setBleAdapter.
        refreshing(true);
        dataList.clear();
        cleanBleList();
        startScanLeDevice();
        addConnectDevice();
    }

    private void startBind(Activity activity) {
        // Stores the new dialog in bindDialog; the bind-over callback clears the field so a later
        // bind-start event can open a fresh one.
        bindDialog = new BindDialog(activity);
        bindDialog.setOnBindListener(new BindDialog.OnBindOverListener() {
            @Override
            public void onBindOver() {
                bindDialog = null;
            }
        });
    }
    //绑定释放
    private void bindRelese(String address) {
        // The last bound row with a matching MAC is chosen, since the loop does not stop at the
        // first match. It is marked unbound and moved to the unbound list. With no match, only a
        // refresh happens.
        BleDevice selectBleDevice=null;
        for (BleDevice bleDevice:bindDatas){
            if(bleDevice.getMac().equals(address)){
                selectBleDevice=bleDevice;
            }
        }
        if(selectBleDevice!=null){
            selectBleDevice.setBindType(DeviceUtil.getBindType(BleConnectionProxy.DeviceBindByHardWareType.bindByNO));
            bindDatas.remove(selectBleDevice);
            noBindDatas.add(selectBleDevice);
        }
        notifyBleAdapter();
    }

    /**
     * Applies a finished bind to the lists, matching by MAC in the unbound list first. A row in
     * the unbound list gets the new bind type and moves to the bound list, a row in the bound list
     * just gets the type, and an unknown device is added by its bind type. A null device is
     * ignored.
     */
    private void bindSuccess(BleDevice device) {
        if(device!=null){
            BleDevice selectBleDevice=null;
            boolean isBind = false,isNoBind=false;
            for (BleDevice bleDevice:noBindDatas){
                if(bleDevice.getMac().equals(device.getMac())){
                    selectBleDevice = bleDevice;
                    isNoBind=true;
                    break;
                }
            }
            if(selectBleDevice==null){
                for (BleDevice bleDevice:bindDatas){
                    if(bleDevice.getMac().equals(device.getMac())){
                        selectBleDevice = bleDevice;
                        isBind=true;
                        break;
                    }
                }
            }
            if(selectBleDevice==null){
                // A device not found in either list is placed by its bind type, as setBleAdapter
                // does: bound ones go to the bound list.
                if(DeviceUtil.getBindType(device.getBindType()) != BleConnectionProxy.DeviceBindByHardWareType.bindByNO){
                    bindDatas.add(device);
                    if(bindAdapter!=null){
                        bindAdapter.notifyDataSetChanged();
                    }
                }else{
                    noBindDatas.add(device);
                    if(noBindAdapter!=null){
                        noBindAdapter.notifyDataSetChanged();
                    }
                }
            }else{
                selectBleDevice.setBindType(device.getBindType());
                if(isBind){
                    if(bindAdapter!=null){
                        bindAdapter.notifyDataSetChanged();
                    }
                }else if (isNoBind){
                    noBindDatas.remove(selectBleDevice);
                    bindDatas.add(selectBleDevice);
                    notifyBleAdapter();
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        boolean isProces=true;
        switch (event.messageType){
            case msgType_Device:
                isProces=false;
                // Scan results sent as events go into dataList only; the lists update at the next
                // setBleAdapter.
                addDevice(event.scanResult);
                break;
            case msgType_Connect:
                isProces=false;
                Log.i(tag,"连接变化:"+event.singleValue);
                setDeviceConnectedState(event);
                break;
            case msgType_Bind:
                Log.i(tag,"绑定变化:"+event.singleValue);
                int bindType = event.singleValue;
                String address = event.address;
                // Bind value 3 releases the device at address, 1 applies the cloth held by
                // DeviceUtil as bound, 0 starts the dialog and 4 marks the row as bound by
                // another. Other values only forward the event.
                if(bindType==3){
                    bindRelese(address);
                    isProces=false;
                }else if (bindType==1){
                    bindSuccess(DeviceUtil.getInstance().getClothDevice());
                    isProces=false;
                }else if (bindType==0){
                    // A dialog opens only when none is showing, so repeated start events don't
                    // open a second one over it.
                    if(bindDialog==null||!bindDialog.isShow()){
                        startBind(getActivity());
                        // startBind has just set bindDialog, so it is non-null here; the connected
                        // step is reported before the start step.
                        bindDialog.bindProgress(BindDialog.BindProgress.BIND_CONNECTED);
                        bindDialog.bindProgress(BindDialog.BindProgress.BIND_START);
                    }
                }else if(bindType==4){
                    notifyBleAdapter(address,DeviceUtil.getBindType(BleConnectionProxy.DeviceBindByHardWareType.bindByOther));
                    if(bindDialog!=null){
                        bindDialog.dismiss();
                    }
                    isProces=false;
                }else{
                    isProces=false;
                }
                break;
            case msgType_serviceDiscover:
                isProces=false;
                Log.i(tag,"发现服务");
                break;
            default:
                isProces=false;
                break;
        }

        if(bindDialog!=null&&!isProces){
            bindDialog.setProgressIndex(event);
        }
    }
    private void connectNewDevice(BleDevice bleDevice){
        // Any device that is not unbound flags a device change, then the current connection is
        // dropped, the held cloth is cleared, connectTime is stamped and the device is saved as
        // bound through the proxy. Only an unbound device also gets a bind dialog.
        if(bleDevice.getBindType()!= DeviceUtil.getBindType(BleConnectionProxy.DeviceBindByHardWareType.bindByNO)){
            BleConstant.isChangeDevice=true;
        }
        if(bleConnectionProxy.ismIsConnected()){
            Ble.connectionProxy().disconnected();
        }
        Ble.device().setBleClothDevice(null);
        BleConstant.connectTime = System.currentTimeMillis();
        setDeviceBindSuccess(bleDevice);
        notifyBleAdapter();
        if(bleDevice.getBindType() == DeviceUtil.getBindType(BleConnectionProxy.DeviceBindByHardWareType.bindByNO)){
            startBind(getActivity());//打开绑定
        }
    }
    //判断连接状态
    private void setDeviceConnectedState(MessageEvent event) {
        // Value 1 and value 0 are only logged, and 2 shows the connection-timeout toast; every
        // value, known or not, ends with a refresh of both lists.
        int bindType = event.singleValue;
        String address = event.address;
        if(bindType==1){
           Log.i(tag,"设备连接");
        }else if (bindType==0){
            Log.i(tag,"设备断开");
        }else if(bindType==2){
            showToast(getString(R.string.connection_timeout));
        }
        notifyBleAdapter();
    }
    private void setDeviceBindSuccess(BleDevice bleDevice) {
        // Used both when switching devices and when disposeDeviceList binds a cloth in the
        // background.
        bleConnectionProxy.deviceBindSuccessAndSaveToLocalSP(bleDevice);
    }
    /**
     * 开始扫描可连接的设备
     */
    private void startScanLeDevice() {
        try {
            if (mBluetoothAdapter.isEnabled()){
                // Marks this data as coming from a scan, so the next non-cache activity result
                // filters duplicates once.
                isNewData=true;
                Log.i(tag,"startLeScan");
                final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
                // A 1000 ms report delay makes results arrive in batches about once a second
                // through onBatchScanResults. With hardware batching off, the scanner library does
                // the batching in software, and setLegacy(false) also admits extended
                // advertisements.
                final ScanSettings settings = new ScanSettings.Builder()
                        .setLegacy(false)
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setReportDelay(1000L)
                        .setUseHardwareBatchingIfSupported(false).build();
                final List<ScanFilter> filters = new ArrayList<>();
                // One empty filter matches every advertiser; names are filtered later in
                // disposeScanReceive.
                filters.add(new ScanFilter.Builder().build());
                scanner.startScan(filters, settings, scanCallback);
                mIsScanning=true;
                // After SCAN_DURATION the scan stops unless stopScan already ran; stopScan also
                // ends the refreshing state.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsScanning) {
                            stopScan();
                        }
                    }
                }, SCAN_DURATION);
            }else{
                Log.i(tag,"蓝牙未连接");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void stopScan() {
        // Leaves the refreshing state on every call. The scanner is stopped only while mIsScanning
        // is true, so a second call does not stop it again.
        refreshing(false);
        if(mIsScanning) {
            BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            mIsScanning = false;
        }
    }
    private ScanCallback scanCallback = new ScanCallback() {
        // Each batch first adds new supported devices to dataList, then rebuilds both lists once
        // from it.
        @Override
        public void onBatchScanResults(@NonNull List<ScanResult> results) {
            for (ScanResult result:results) {
                addDevice(result);
            }
            setBleAdapter(dataList);
        }
    };
    private void addDevice(ScanResult result) {
        // 如果容器里面不存在本次扫描的设备，则添加；否则不添加
        if (findDevice(result.getDevice()) == null) {
            // disposeScanReceive can still return null, for unsupported names or names already in
            // dataList.
            BleDevice bleDevice = disposeScanReceive(result);
            if(bleDevice!=null){
                dataList.add(bleDevice);
            }

        }
    }
    //匹配设备
    private BleDevice findDevice(BluetoothDevice bluetoothDevice) {
        // 设备的mac唯一，使用mac作为唯一标识，进行匹配
        for (BleDevice device : dataList) {
            String mac = device.getMac();
            String address = bluetoothDevice.getAddress();
            // Null MACs in dataList never match, and a null address matches nothing either.
            if (mac != null && mac.equals(address)) {
                return device;
            }
        }
        return null;
    }
    //构造新的设备
    private BleDevice disposeScanReceive(ScanResult result) {
        // Builds a row only for names that DeviceUtil supports and whose LE name is not already in
        // dataList, so of two devices advertising the same name only the first seen is kept.
        BluetoothDevice bluetoothDevice = result.getDevice();
        String LeName = bluetoothDevice.getName();
        if(!DeviceUtil.isSupportDevice(LeName)){
            return null;
        }
        boolean isHaveDevice=false;
        for (BleDevice bleDevice:dataList){
            if(bleDevice.getLEName().equals(LeName)){
                isHaveDevice=true;
            }
        }
        if(isHaveDevice){
            return null;
        }
        BleDevice bleDevice;
        //AMSU_P代表鞋垫
        if(LeName.startsWith("AMSU_P")){
            // The name prefix alone decides insole or cloth; the row takes the label string, MAC,
            // LE name and RSSI.
            bleDevice = new BleDevice(getString(R.string.insole),"",bluetoothDevice.getAddress(),LeName,BleDevice.DEVICE_TYPE_INSOLE,result.getRssi());
        }else{
            bleDevice = new BleDevice(getString(R.string.sportswear),"",bluetoothDevice.getAddress(),LeName,BleDevice.DEVICE_TYPE_CLOTH,result.getRssi());
        }
        // The bind type defaults to unsupported. It changes only when the proxy supports hardware
        // binding for this name and a scan record exists; then the advertised bytes decide it and
        // the cloth type is set to 5, on insole rows as well.
        BleConnectionProxy.DeviceBindByHardWareType deviceBindByHardWareType = BleConnectionProxy.DeviceBindByHardWareType.devideNOSupport;
        if(bleConnectionProxy.isSupportBindByHardware(bluetoothDevice.getName())){
            //支持硬件识别 ,判断类型
            ScanRecord scanRecord = result.getScanRecord();
            if(scanRecord!=null){
                deviceBindByHardWareType = DeviceBindUtil.getDeviceBindTypeByBleBroadcastInfo(scanRecord.getBytes());

                bleDevice.setClothDeviceType(5);
            }
        }
        bleDevice.setBindType(DeviceUtil.getBindType(deviceBindByHardWareType));
        Log.i(tag,bleDevice.toString());
        return bleDevice;
    }

    //添加已连接的设备
    private void addConnectDevice(){
        // The cloth saved in slot 1 goes to the head of dataList only when a cloth is connected,
        // the saved device has that same MAC, and dataList does not already contain it by equals.
        BleDevice bleDeviceFromSP = SharedPreferencesUtil.getDeviceFromSP(1);//获取本地衣服
        String connecedMac = bleConnectionProxy.getmClothDeviceConnecedMac();
        if(bleDeviceFromSP!=null&&!IStringUtils.INSTANCE.isNullOrEmpty(connecedMac)){
            if(!dataList.contains(bleDeviceFromSP)){
                String mac = bleDeviceFromSP.getMac();
                if(!IStringUtils.INSTANCE.isNullOrEmpty(mac)&&mac.equals(connecedMac)){
                    dataList.add(0,bleDeviceFromSP);
                }
            }
        }
    }



    //过滤重复数据
    private void filtrationData() {
        // Keeps one device per MAC, and the last one seen wins; rows with a null MAC collapse into
        // one. dataList order is lost because HashMap values have no set order.
        Map<String,BleDevice> map = new HashMap<>();
        for (BleDevice device:dataList){
            map.put(device.getMac(),device);
        }
        dataList.clear();
        dataList.addAll(map.values());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running scan and ends the refreshing state before unregistering; the pending
        // delayed stop then finds mIsScanning false and does nothing.
        stopScan();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request 10 reloads dataList from the cache; every other code
        // re-adds the connected cloth and, once per scan, removes duplicate MACs and stops the
        // scan. Request 33 then also pairs insoles and rebuilds the lists, and any exception from
        // that is printed and swallowed.
        if(resultCode== Activity.RESULT_OK){
            if(requestCode==10){
                dataList.clear();
                loadCache();
            }else{
                addConnectDevice();
                if(isNewData){
                    filtrationData();
                    isNewData=false;
                    stopScan();
                }
            }
            //匹配左右鞋垫
            if(requestCode== 33){
                try {
                    disposeDeviceList();
                    setBleAdapter(dataList);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds dataList from a copy sorted strongest signal first. Insoles are taken in pairs in
     * that order: the second of each pair is relabelled with both names' last three characters,
     * given both MACs joined by a comma and the click-bind state, and kept; the first is dropped,
     * as is an unpaired last insole. For example, insoles X, Y and Z in signal order give one row
     * for X+Y and none for Z. Cloths get the click-bind state and are bound in the background when
     * bound by phone or bindByWeiXin while nothing is connected.
     */
    private void disposeDeviceList() throws Exception{
        if(dataList!=null&&dataList.size()>0){
            Collections.sort(dataList,new RssiComparator());
            List<BleDevice> sortedList = new ArrayList<>(dataList);
            dataList.clear();
            BleDevice firstInsole=null;
            int insolePosition = 0;
            for (BleDevice bleDevice:sortedList){
                if(bleDevice.getDeviceType()==BleDevice.DEVICE_TYPE_INSOLE){//鞋垫
                    insolePosition++;
                   if(insolePosition==1){//第一个鞋垫
                       firstInsole=bleDevice;
                   }else{
                       if(insolePosition==2&&firstInsole!=null){
                           //组包
                           bleDevice.setLEName("鞋垫:鞋垫1("+firstInsole.getLEName().substring(firstInsole.getLEName().length()-3)+")+鞋垫2("+bleDevice.getLEName().substring(bleDevice.getLEName().length()-3)+")");
                           bleDevice.setMac(firstInsole.getMac()+","+bleDevice.getMac());
                           bleDevice.setState(getResources().getString(R.string.click_bind));
                           bleDevice.setName(firstInsole.getLEName()+","+bleDevice.getLEName());
                           dataList.add(bleDevice);
                           // Reset so the next two insoles form a new pair.
                           firstInsole=null;
                           insolePosition=0;
                       }
                   }
                }else if(bleDevice.getDeviceType()==BleDevice.DEVICE_TYPE_CLOTH){//衣服
                    bleDevice.setState(getResources().getString(R.string.click_bind));
                    BleConnectionProxy.DeviceBindByHardWareType bindType = DeviceUtil.getBindType(bleDevice.getBindType());
                    if(bindType == BleConnectionProxy.DeviceBindByHardWareType.bindByPhone
                            ||bindType == BleConnectionProxy.DeviceBindByHardWareType.bindByWeiXin){
                        //开启后台绑定，已经连接不绑定
                        if(!BleConnectionProxy.getInstance().ismIsConnected()){
                            setDeviceBindSuccess(bleDevice);
                        }
                    }
                    if(isNeedAddToList(bleDevice.getMac(),dataList)){
                        dataList.add(bleDevice);
                    }
                }
            }
        }
    }

    private boolean isNeedAddToList(String name, List<BleDevice> dataList) {
        // Returns false when any row has an LE name equal to the given string, and true otherwise,
        // including for an empty list.
        for (BleDevice bleDevice:dataList){
            if(bleDevice.getLEName().equals(name)){
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts by RSSI in descending order, so -40 comes before -70 and the strongest signal is
     * first; getRssi must not return null.
     */
    private class RssiComparator implements Comparator<BleDevice> {
        @Override
        public int compare(BleDevice o1, BleDevice o2) {
            return o2.getRssi().compareTo(o1.getRssi());
        }
    }

    public void setOnDeviceDetailClickListener(OnDeviceDetailClickListener onDeviceDetailClickListener) {
        // May stay null; every call site checks before calling it.
        this.onDeviceDetailClickListener = onDeviceDetailClickListener;
    }

    private void showToast(String info){
        IStringUtils.INSTANCE.showToast(getContext(),info);
    }


    /**
     * Host callbacks: onDeviceClick for cloth details, onInsoleDeviceClick for the saved insole,
     * and onDeviceBind with the device and slot 1 or 2.
     */
    public interface OnDeviceDetailClickListener{
        void onDeviceClick();
        void onInsoleDeviceClick();
        void onDeviceBind(BleDevice bleDevice,int type);
    }



}
