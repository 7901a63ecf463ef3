/*
 * Checks whether the connected host garment needs a firmware update and, once the user agrees,
 * runs that update over Bluetooth. uploadHardWare reads the stored host device and asks
 * DeviceDetailPresenter for version info. The reply arrives in loadDeviceSuccess or handleError,
 * and may raise an update dialog whose positive button passes the target version and package path
 * to OnDeviceUpdateListener. After a package download succeeds, an upgrade command is sent to the
 * device. A scan then finds a device advertising a DFU-mode name and starts the service set by
 * setDfuService, and mDfuProgressListener drives the progress dialog and stores the new version.
 * The field initiative, set on each call, decides whether toasts and the checking dialog appear.
 */
package com.alberia.bleinteraction.utils.deviceUpdate

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.os.Environment
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.alberia.amsubaselib.data.remote.BaseAPI
import com.alberia.amsubaselib.utils.DialogHelper
import com.alberia.amsubaselib.utils.IStringUtils
import com.alberia.amsubaselib.utils.NetworkUtil
import com.alberia.amsubaselib.utils.Utils
import com.alberia.amsubaselib.utils.filedownload.FileDownloadUtil
import com.alberia.bleinteraction.R
import com.alberia.bleinteraction.bean.BleDevice
import com.alberia.bleinteraction.proxy.Ble
import com.alberia.bleinteraction.proxy.BleConnectionProxy
import com.alberia.bleinteraction.proxy.LeProxy
import com.alberia.bleinteraction.utils.BleConstant
import com.alberia.bleinteraction.utils.ReadDeviceInfoUtil
import com.alberia.bleinteraction.utils.SharedPreferencesUtil

import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * Created with the Activity that hosts its dialogs and toasts. The init block registers the DFU
 * progress listener and attaches this object to the presenter, so onDestroy must be called to undo
 * both.
 */
class DeviceUpdateManager(var context: Activity) : DeviceDetailMvpView, FileDownloadUtil.OnDownloadListener {


    /**
     * Shows download and flashing progress. It is non-null only after a download has been started.
     */
    private var bleUpdateDialog: DeviceUpdateDialog? = null //固件升级进度弹窗
    private var TAG = DeviceUpdateManager::class.java.getSimpleName()
    /**
     * Set once onDfuCompleted runs, so a later onError does not also show a failure dialog.
     */
    private var isUpdateSuccess = false //是否升级成功
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private val mBleConnectionProxy: BleConnectionProxy

    private var mLocalSavePath = ""
    private var deviceDetailPresenter: DeviceDetailPresenter
    private var fileDownloadUtil: FileDownloadUtil

    private var dialog //下载
            : MaterialDialog? = null


    /**
     * True for a user-started check and false for an automatic one. It controls showToast, the
     * checking dialog and which versions trigger the update prompt.
     */
    private var initiative = false


    private var alertDialog: AlertDialog? = null
    private var onDeviceUpdateListenerImp: OnDeviceUpdateListener? = null


    /**
     * 创建服务用于开启DFU升级
     */
    private var service: Class<out DfuBaseService>? = null

    /**
     * Set when a DFU-mode device is found, so repeated scan results start only one upload. Cleared
     * when DFU completes, aborts or errors.
     */
    private var isConnecting = false


    /**
     * Entry point for a version check. It runs only when the connection type is the cloth device,
     * a host device is stored in slot 1 and the proxy reports a connection.
     */
    fun uploadHardWare(initiative: Boolean) {
        this.initiative = initiative

        val connected = mBleConnectionProxy.ismIsConnected()
        val hostDevice = SharedPreferencesUtil.getDeviceFromSP(1)
        if (mBleConnectionProxy.getmConnectionConfiguration().deviceType == BleDevice.DEVICE_TYPE_CLOTH && hostDevice != null && connected) {
            // Both model number and hardware version are sent to the server. If either is empty,
            // the device info is read again instead, and the user must retry once it is stored.
            if (!TextUtils.isEmpty(hostDevice.modelNumber) && !TextUtils.isEmpty(hostDevice.hardWareVersion)) {
                checkServerDeviceUpdateInfo(hostDevice)
            } else {
                var text = context.getResources().getString(R.string.host_hardware_error)
                showToast(text)
                ReadDeviceInfoUtil().readSecondGenerationDeviceInfo(hostDevice.mac, 1)
            }
        } else {
            var text = context.getResources().getString(R.string.clothes_not_connected)
            showToast(text)
        }
    }


    /**
     * Shows messages only for user-started checks, so automatic checks stay silent. Calls that go
     * to IStringUtils.showToast directly are shown in both modes.
     */
    private fun showToast(text: String) {
        if (initiative) {
            IStringUtils.showToast(context, text)
        }
    }


    /**
     * 检查更新
     */
    private fun checkServerDeviceUpdateInfo(device: BleDevice) {
        // Skips a new query while an update dialog is still on screen, so two prompts cannot
        // stack.
        if (alertDialog != null && alertDialog!!.isShowing) {
            return
        }
        //手动检测版本，显示查询对话框，自动检测，不显示
        if (initiative) {
            dialog = Utils.showProgressDialog(context, context.getResources().getString(R.string.Checking_version_information), false)
        }
        // The server reply comes back asynchronously through loadDeviceSuccess on success or
        // handleError on failure.
        deviceDetailPresenter.getHardwareVersion(device.modelNumber, device.hardWareVersion)
    }


    /**
     * Parses the version reply. A ret of 0 means version data is present, -20001 means no firmware
     * exists for the model, and any other value is shown as a failure along with the raw JSON.
     * Parse errors are caught and shown as an error toast.
     */
    override fun loadDeviceSuccess(json: String) {
        dismissProgressDialog()
        try {
            val jsonObject = JSONObject(json)
            val ret = jsonObject.getInt("ret")
            if (ret == 0) {
                //版本正常
                val errDesc = jsonObject.getJSONArray("errDesc")
                if (null != errDesc) {
                    // The array is read by position. Element 0 holds the latest firmware and its
                    // download path under "parth", and element 1 holds the minimum forced version,
                    // so an array shorter than two throws JSONException.
                    val inside = errDesc.getJSONObject(0)
                    val errDesc1 = errDesc.getJSONObject(1)
                    val firmware = inside.getString("firmware")
                    val path = inside.getString("parth")
                    val forcedFirmware = errDesc1.getString("forcedFirmware")
                    // Stored globally so the dialog buttons and onDfuCompleted can use the target
                    // version after this method returns.
                    BleConstant.AFTER_UPDATE_VERSION = firmware
                    var currentDevice =
                            SharedPreferencesUtil.getDeviceFromSP(1)
                    //判断版本参数,要全部都正常才会进去
                    if (IStringUtils.isNullOrEmpty(firmware) || IStringUtils.isNullOrEmpty(path)) {
                        var text = context.getResources().getString(R.string.not_need_updated);
                        IStringUtils.showToast(context, text)
                        return
                    }
                    // The forced version is persisted each time the server answers with a usable
                    // firmware and path.
                    SharedPreferencesUtil.putStringValueFromSP(
                            "forcedFirmware",
                            forcedFirmware
                    )
                    var currentVirsion = currentDevice.softWareVersion// 当前版本
                    // A manual check, or a server firmware below "V0.4.0", always goes to
                    // judgeIsUpdate. Otherwise a prompt appears only when the current version is
                    // below "V0.4.0" or below forcedFirmware. For example, an automatic check with
                    // server "V0.5.0", current "V0.4.2" and forced "V0.4.5" prompts, because
                    // "V0.4.2" < "V0.4.5" as strings. With forced "V0.4.1" it stays silent.
                    if (initiative || (!IStringUtils.isNullOrEmpty(firmware) && firmware.compareTo("V0.4.0") < 0)) {
                        judgeIsUpdate(currentVirsion, firmware, path, forcedFirmware)
                    } else {
                        //非手动，且固件版本号不低于0.4.0时，只在以下情况显示对话框
                        if (!IStringUtils.isNullOrEmpty(currentVirsion)
                                && (currentVirsion.compareTo("V0.4.0") < 0 //判断当前固件的版本号是否低于0.4.0
                                || (!IStringUtils.isNullOrEmpty(forcedFirmware) && currentVirsion.compareTo(forcedFirmware) < 0))) { //判断固件是否低于强制升级的版本号
                            judgeIsUpdate(currentVirsion, firmware, path, forcedFirmware)
                        }
                    }
                }
            } else if (ret == -20001) {
                var text = context.getResources().getString(R.string.no_firmware_version)
                showToast(text)
            } else {
                var text = context.getResources().getString(R.string.Request_failure) + json
                showToast(text)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            var text = context.getResources().getString(R.string.abnormal) + " " + json
            showToast(text)
        }
    }

    /**
     * 判断强制升级
     */
    private fun judgeIsUpdate(
            currentVirsion: String,
            virsion: String,
            path: String,
            forcedFirmware: String
    ) {
        if (currentVirsion == virsion) {
            // 当前已经是最新版本
            if (!BleConstant.IS_MAIN_ACT) {
                var text = context.getResources().getString(R.string.not_need_updated)
                IStringUtils.showToast(context, text);
            }
        } else {
            //版本不是最新的，可能需要更新
            if (compareVersion(currentVirsion, forcedFirmware)) {//强制升级
                // Forced branch, taken when compareVersion finds the current version older than
                // forcedFirmware. Declining disconnects through the connection proxy rather than
                // leaving the device running old firmware.
                alertDialog =
                        AlertDialog.Builder(context).setTitle(context.getResources()
                                .getString(R.string.find_new_version)) //设置对话框标题
                                .setMessage(context.getResources()
                                        .getString(R.string.new_firmware_version_updated)) //设置显示的内容
                                .setPositiveButton(context.getResources()
                                        .getString(R.string.update_now),
                                        DialogInterface.OnClickListener { dialog, which ->
                                            //添加确定按钮
                                            //确定按钮的响应事件
                                            if (onDeviceUpdateListenerImp != null) {
                                                // The positive button only notifies the listener
                                                // with the stored target version and path. The
                                                // download and flashing are left to whoever
                                                // implements OnDeviceUpdateListener.
                                                onDeviceUpdateListenerImp?.onDeviceToUpdate(
                                                        BleConstant.AFTER_UPDATE_VERSION,
                                                        path
                                                )
                                            }
                                        })
                                .setNegativeButton(context.getResources()
                                        .getString(R.string.update_disconnect),
                                        DialogInterface.OnClickListener { dialog, which ->
                                            //添加取消按钮
                                            Ble.connectionProxy().deviceUpdateDisconnect()
                                        }).create()
                // Neither an outside tap nor the back key closes the dialog, so the user has to
                // pick one of the two buttons.
                alertDialog!!.setCanceledOnTouchOutside(false)
                alertDialog!!.setCancelable(false)
                alertDialog!!.show()
            } else {//非强制
                // Optional branch, taken when forcedFirmware is empty, its first character differs
                // from the current one, or the current version is not older than it.
                alertDialog =
                        AlertDialog.Builder(context).setTitle(context.getResources()
                                .getString(R.string.find_new_version)) //设置对话框标题
                                .setMessage(context.getResources()
                                        .getString(R.string.new_firmware_version_updated)) //设置显示的内容
                                .setPositiveButton(context.getResources()
                                        .getString(R.string.update_now),
                                        DialogInterface.OnClickListener { dialog, which ->
                                            //添加确定按钮
                                            //确定按钮的响应事件
                                            if (onDeviceUpdateListenerImp != null) {
                                                onDeviceUpdateListenerImp?.onDeviceToUpdate(
                                                        BleConstant.AFTER_UPDATE_VERSION,
                                                        path
                                                )
                                            }
                                        }).setNegativeButton(context.getResources()
                                        .getString(R.string.update_later),
                                        DialogInterface.OnClickListener { dialog, which ->
                                            //添加取消按钮
                                            alertDialog!!.dismiss()
                                        }).create()
                alertDialog!!.setCanceledOnTouchOutside(false)
                alertDialog!!.setCancelable(false)
                alertDialog!!.show()
            }
        }
    }

    //currentVirsion当前版本  forcedFirmware目标版本
    private fun compareVersion(
            currentVirsion: String,
            forcedFirmware: String
    ): Boolean {
        // Returns true only when forcedFirmware is non-empty, both strings share the same first
        // character, and the rest of the current version sorts before the rest of the target in
        // plain string order.
        if (TextUtils.isEmpty(forcedFirmware)) {
            return false
        }
        try {
            // Throws if currentVirsion is empty. The catch turns that into false, which means no
            // forced update.
            val firstCurrent = currentVirsion.substring(0, 1)
            val firstTarget = forcedFirmware.substring(0, 1)
            if (TextUtils.equals(firstCurrent, firstTarget)) {
                val substring = currentVirsion.substring(1, currentVirsion.length)//当前版本
                val goalVersion = forcedFirmware.substring(1, forcedFirmware.length)//目标版本
                // Example: "V0.3.1" and "V0.4.0" share "V", then "0.3.1".compareTo("0.4.0") < 0,
                // so the result is true (forced).
                return substring.compareTo(goalVersion) < 0  //为true，要与目标版本升级为目标版本，反之不升级
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return false
    }

    /**
     * 下载固件，并开启更新
     */
    private fun downLoadAppAndShowProgressNotify(path: String) {
        val basePath = Environment.getExternalStorageDirectory().absolutePath + "/amsu/firmware_update/"
        val fileName = System.currentTimeMillis().toString() + ".zip"
        mLocalSavePath = basePath + fileName
        val service = IStringUtils.splitFilePath(path)
        if (service != null) {
            if (!NetworkUtil.isNetworkConnected(context)) {
                var text = context.getResources().getString(R.string.network_error)
                IStringUtils.showToast(context, text)
                return
            }
            fileDownloadUtil.fileDownloadFile(service, basePath, fileName, this)
            bleUpdateDialog = DeviceUpdateDialog(context)
        }
    }


    /**
     * Marks the download part of the progress dialog as finished, sends the upgrade command that
     * starts the OTA scan, and resets the flashing progress to 0.
     */
    override fun onDownloadSuccess() {
        dismissProgressDialog()
        if (null != bleUpdateDialog) {
            bleUpdateDialog!!.downloadProgress(0, 0, true)
        }
        sendUploadOrder()
        if (null != bleUpdateDialog) {
            bleUpdateDialog!!.bleUpdateProgress(0)
        }
    }

    /**
     * Feeds both the checking dialog, when it exists, and the update dialog. The update dialog
     * receives the raw byte counts rather than the percentage.
     */
    override fun onDownloadProgress(progress: Long, current: Long, total: Long) {
        if (null != dialog) {
            dialog!!.setProgress(progress.toInt())
        }
        if (null != bleUpdateDialog) {
            bleUpdateDialog!!.downloadProgress(current, total, false)
        }
    }

    /**
     * On failure the update dialog is closed, so no scan or DFU step follows.
     */
    override fun onDownloadFailure() {
        dismissProgressDialog()
        var text = context.getResources().getString(R.string.package_download_failure)
        IStringUtils.showToast(context, text)
        if (null != bleUpdateDialog) {
            bleUpdateDialog!!.dismiss()
        }
    }

    /**
     * 发送升级指令
     */
    private fun sendUploadOrder() {
        // Writes the upgrade command to the UART characteristic of the stored host device. This
        // should make the device restart in a mode whose advertised name the scan callback looks
        // for.
        val hostDevice = SharedPreferencesUtil.getDeviceFromSP(1)
        LeProxy.getInstance().send(
                hostDevice.mac,
                LeProxy.UART_SERVICE,
                LeProxy.UART_WRITE,
                "4231",
                false
        )

        //开始ota扫描
        object : Thread() {
            // Waits 500 ms on a background thread after the command, giving the device time to
            // switch modes before the scan starts.
            override fun run() {
                SystemClock.sleep(500)
                startScan()
            }
        }.start()
    }


    /**
     * The adapter is kept in a field so the scan callback and onDestroy can stop the same scan.
     */
    private fun startScan() {
        mBluetoothAdapter =
                (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager)
                        .adapter
        mBluetoothAdapter!!.startLeScan(mLeScanCallback)
    }


    /**
     * Must be called before a scan reaches startUpload, or startUpload throws
     * NullPointerException.
     */
    fun setDfuService(service: Class<out DfuBaseService>) {
        this.service = service
    }


    /**
     * Matches any device whose name starts with "OTA_" or "AMSU_DFU_E". Devices with no name are
     * ignored.
     */
    private val mLeScanCallback: BluetoothAdapter.LeScanCallback =
            BluetoothAdapter.LeScanCallback { bluetoothDevice, rssi, scanRecord ->
                val name = bluetoothDevice.name
                if (null != name) {
                    if (name.startsWith("OTA_") || name.startsWith("AMSU_DFU_E")) {

                        // Scan results can keep arriving after a match, so the flag lets only the
                        // first one stop the scan and start the upload.
                        if (isConnecting) return@LeScanCallback
                        isConnecting = true
                        mBluetoothAdapter!!.stopLeScan(mLeScanCallback)
                        //执行开启升级
                        startUpload(bluetoothDevice.address, mLocalSavePath)
                    }
                }
            }

    /**
     * 开启升级
     *
     * @param mac  蓝牙MAC 地址
     * @param path 升级包路径
     */
    private fun startUpload(mac: String, path: String) {
        // Enforces the setDfuService precondition. The check comes before the empty-argument test,
        // so a missing service throws even when the path is empty.
        if (service == null) {
            throw NullPointerException("DfuBaseService 不能为空")
        }

        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(path)) {
            var text = context.getResources().getString(R.string.package_does_not_exist)
            IStringUtils.showToast(context, text)
            return
        }

        // Builds the DFU request from the matched address and the zip saved to mLocalSavePath,
        // with the service's notification turned off. Progress is reported through
        // mDfuProgressListener.
        val starter =
                DfuServiceInitiator(mac).setDisableNotification(true).setZip(path)


        starter.start(context, service!!)
    }

    /**
     * 升级回调
     */
    private val mDfuProgressListener = object : DfuProgressListener {
        override fun onDeviceConnecting(deviceAddress: String) {
            Log.i(TAG, "升级onDeviceConnecting")
        }

        override fun onDeviceConnected(deviceAddress: String) {
            Log.i(TAG, "升级onDeviceConnected")
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            Log.i(TAG, "升级onDfuProcessStarting")
            // The global inUpdate flag stays true from here until onDfuCompleted. The abort and
            // error callbacks do not clear it.
            BleConstant.inUpdate = true
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
            Log.i(TAG, "升级onDfuProcessStarted")
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            Log.i(TAG, "升级onEnablingDfuMode")
        }

        override fun onProgressChanged(
                deviceAddress: String,
                percent: Int,
                speed: Float,
                avgSpeed: Float,
                currentPart: Int,
                partsTotal: Int
        ) {
            // Percent is passed straight to the update dialog's flashing progress.
            Log.i(TAG, "升级onProgressChanged" + percent)
            if (null != bleUpdateDialog) {
                bleUpdateDialog!!.bleUpdateProgress(percent)
            }
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            Log.i(TAG, "升级onFirmwareValidating")
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {
            Log.i(TAG, "升级onDeviceDisconnecting")
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
            Log.i(TAG, "升级onDeviceDisconnected")
            // Closes only the checking dialog. The update dialog stays up until a completion,
            // abort or error callback.
            dismissProgressDialog()
        }

        override fun onDfuCompleted(deviceAddress: String) {
            Log.i(TAG, "升级onDfuCompleted")
            BleConstant.inUpdate = false

            if (null != bleUpdateDialog) {
                bleUpdateDialog!!.bleUpdateOver()
            }
            // Set before the completion hint, so an error reported after success does not show a
            // failure dialog too.
            isUpdateSuccess = true
            dismissProgressDialog()
            var text =
                    context.resources.getString(R.string.Firmware_update_completion)
            // The success hint closes the hosting Activity once it is confirmed (see dialogHint).
            dialogHint(text, true)

            //修改版本信息
            val currentDevice =
                    SharedPreferencesUtil.getDeviceFromSP(1)
            // Records the server's target version as the device's software version in slot 1, so
            // the next check sees the new version.
            currentDevice.softWareVersion = BleConstant.AFTER_UPDATE_VERSION
            SharedPreferencesUtil.saveDeviceToSP(
                    currentDevice,
                    1
            )
            // Clearing the flag lets a later scan start another upload.
            isConnecting = false
        }

        override fun onDfuAborted(deviceAddress: String) {
            Log.i(TAG, "升级onDfuAborted")
            var text = context.getResources()
                    .getString(R.string.Firmware_update_failure)
            dialogHint(text, false)
            if (null != bleUpdateDialog) {
                bleUpdateDialog!!.bleUpdateOver()
            }
            dismissProgressDialog()
            isConnecting = false
        }

        // Errors always close the update dialog and reset isConnecting. The failure hint is shown
        // only if no completion was seen first.
        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            Log.i(TAG, "升级onError errorType:$errorType" + "message:$message")
            if (null != bleUpdateDialog) {
                bleUpdateDialog!!.bleUpdateOver()
            }
            dismissProgressDialog()
            if (!isUpdateSuccess) {
                var text =
                        context.resources.getString(R.string.Firmware_update_failure)
                dialogHint(text, false)
            }
            isConnecting = false
        }
    }


    /**
     * The presenter is attached last, after the listener is registered, so every callback target
     * is ready before any check can start.
     */
    init {
        mBleConnectionProxy = Ble.connectionProxy()

        deviceDetailPresenter = DeviceDetailPresenter(BaseAPI.Creator.newApiService("http://203.0.113.1:8081/intellingence-web/"))

        fileDownloadUtil = FileDownloadUtil(context)

        // 注册进度监听服务
        DfuServiceListenerHelper.registerProgressListener(context, mDfuProgressListener)
        deviceDetailPresenter.attachView(this);


    }

    /**
     * Shows nothing when the Activity is already finishing. On a success hint, confirming also
     * finishes the Activity.
     */
    private fun dialogHint(msg: String, isSuccess: Boolean) {
        if (context.isFinishing) {
            return
        }
        DialogHelper.showHintDialogNoNegative(
                context,
                msg,
                context.getString(R.string.confirm)
        ) { dialog: MaterialDialog, which: DialogAction ->
            dialog.dismiss()
            if (isSuccess) context.finish()
        }
    }

    /**
     * Every request error is shown as "no new version", and only for user-started checks, after
     * the checking dialog is closed.
     */
    override fun handleError(code: Int, msg: Any?) {
        dismissProgressDialog()
        val text = context.getString(R.string.no_new_version)
        showToast(text)
    }

    //关闭查询进度条对话框
    private fun dismissProgressDialog() {
        // Closes the checking or download dialog when one was created. Safe to call when none
        // exists.
        if (null != dialog) {
            dialog!!.dismiss()
        }
    }

    /**
     * Stops any running scan and unregisters what init registered. The Activity should call it
     * from its own teardown.
     */
    fun onDestroy() {
        mBluetoothAdapter?.stopLeScan(mLeScanCallback)
        DfuServiceListenerHelper.unregisterProgressListener(context, mDfuProgressListener)
        deviceDetailPresenter.detachView()
    }


    /**
     * Receives the target version and download path when the user accepts an update.
     */
    interface OnDeviceUpdateListener {
        fun onDeviceToUpdate(version: String, path: String)
    }


    fun getOnDeviceUpdateListenerImp(): OnDeviceUpdateListener? {
        return onDeviceUpdateListenerImp
    }

    /**
     * Assigns the same field as setOnDeviceUpdateListener. This variant also accepts null, which
     * clears the listener.
     */
    fun setOnDeviceUpdateListenerImp(onDeviceUpdateListenerImp: OnDeviceUpdateListener?) {
        this.onDeviceUpdateListenerImp = onDeviceUpdateListenerImp
    }

    fun setOnDeviceUpdateListener(onDeviceUpdateListener: OnDeviceUpdateListener) {
        this.onDeviceUpdateListenerImp = onDeviceUpdateListener
    }
}
