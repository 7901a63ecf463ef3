/*
 * Runs a firmware update for a connected device, from offer to download to flashing. initViews
 * reads the version and download path from the arguments, gates the update on battery level and
 * fetches the file size for display. The button downloads the zip through FileDownloadUtil. On
 * success a command goes out over the UART write path, and an LE scan then looks for a device with
 * a matching name. The scan hands the saved zip to the DFU service, whose progress listener drives
 * the progress bar and the success or failure view. The save path, the isConnecting guard and
 * isUpdateSuccess carry state between these stages.
 */
package com.alberia.bleinteraction.utils.deviceUpdate

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.alberia.amsubaselib.utils.DialogHelper
import com.alberia.amsubaselib.utils.FileUtil
import com.alberia.amsubaselib.utils.IStringUtils
import com.alberia.amsubaselib.utils.NetworkUtil
import com.alberia.amsubaselib.utils.filedownload.FileDownloadUtil
import com.alberia.bleinteraction.R
import com.alberia.bleinteraction.proxy.Ble
import com.alberia.bleinteraction.proxy.LeProxy
import com.alberia.bleinteraction.ui.BaseFragment
import com.alberia.bleinteraction.utils.BleConstant
import com.alberia.bleinteraction.utils.LoadFileLengthUtil
import com.alberia.bleinteraction.utils.SharedPreferencesUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import no.nordicsemi.android.dfu.DfuBaseService
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

class DeviceUpdateFragment : BaseFragment(), FileDownloadUtil.OnDownloadListener{


    /**
     * Both version and path come from the fragment arguments; a null or empty version is replaced
     * with an empty string before it is shown.
     */
    private var version: String? = null
    private var path:String? = null
    private var deviceUpdateContent: TextView? = null
    private var deviceUpdateProgressPb: ProgressBar? = null
    private var deviceUpdateProgressTv: TextView? = null
    private var deviceUpdateButton: TextView? = null
    private var deviceUpdateSuccess: TextView? = null
    private var deviceUpdateLL: LinearLayout? = null
    private var fileDownloadUtil: FileDownloadUtil? = null
    private var TAG = "DeviceUpdateFragment"

    /**
     * mLocalSavePath is written when a download starts and read by the scan callback, which passes
     * it to startUpload as the zip to flash.
     */
    private var mFirmware = ""
    private var mLocalSavePath = ""
    /**
     * Set only by onDfuCompleted and cleared by updateFailure; while it is true the button closes
     * the activity instead of starting another download.
     */
    private var isUpdateSuccess: Boolean = false
    /**
     * Holds the file-size subscription so that onDestroy can clear it if the fragment goes away
     * first.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun attachLayoutRes() = R.layout.fragment_device_update

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    /**
     * Must run before any callback, because it binds every view and registers the DFU progress
     * listener that onDestroy unregisters.
     */
    private fun initViews() {
        deviceUpdateContent = findViewById(R.id.deviceUpdateContent)
        deviceUpdateSuccess = findViewById(R.id.deviceUpdateSuccess)
        deviceUpdateProgressTv = findViewById(R.id.deviceUpdateProgressTv)
        deviceUpdateButton = findViewById(R.id.deviceUpdateButton)
        deviceUpdateLL = findViewById(R.id.deviceUpdateLL)
        deviceUpdateProgressPb = findViewById(R.id.deviceUpdateProgressPb)
        if (context !=null) {
            fileDownloadUtil = FileDownloadUtil(context!!)
        }


        version = arguments?.getString("version")
        path = arguments?.getString("path")

        if (IStringUtils.isNullOrEmpty(version)) {
            version = ""
        }
        deviceUpdateContent?.text = "新固件程序${version}已经可供更新"


        // 电量在0~40%之间时不允许升级
        val curBatteryPowerPercent = Ble.connectionProxy().clothCurrBatteryPowerPercent
        // The range is inclusive, so 40 blocks the update and 41 allows it; a negative or other
        // out-of-range reading falls through to the size lookup.
        if (curBatteryPowerPercent in 0..40) {
            deviceUpdateContent?.text = getString(R.string.ble_device_energy)
            deviceUpdateButton?.isEnabled = false
        } else {
            if (!IStringUtils.isNullOrEmpty(path)) {
                loadFileSize(path!!)
            }
        }



        // The connection is checked on each click, not once. A disconnected device or a missing
        // path closes the activity with a toast, while a retry after failure repeats the whole
        // download.
        deviceUpdateButton?.setOnClickListener {
            if(Ble.connectionProxy().ismIsConnected()) {
                if (isUpdateSuccess) {
                    activity?.finish()
                } else {
                    if (path != null) {
                        deviceUpdateLL?.visibility = View.VISIBLE
                        deviceUpdateButton?.visibility = View.INVISIBLE
                        downLoadAppAndShowProgressNotify(path!!)
                        // Tells the host the update has begun; onUpdate(false) follows from
                        // dialogHint or onDfuCompleted.
                        onDeviceUpdateListenerImp?.onUpdate(true)
                    } else {
                        activity?.finish()
                        showToast("固件下载地址不存在")
                    }
                }
            }else{
                activity?.finish()
                showToast("设备已断开连接")
            }
        }

        DfuServiceListenerHelper.registerProgressListener(context!!, mDfuProgressListener)
    }

    /**
     * LoadFileLengthUtil reports -1 when no length is known, and in that case the offer text is
     * left unchanged. Any other value is formatted by FileUtil.loadFileSize and appended as the
     * expected data use.
     */
    private fun loadFileSize(path: String) {
        compositeDisposable.add(LoadFileLengthUtil.loadFileLength(path).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it != -1) {
                        val string = "新固件程序${version}已经可供更新预计消耗网络流量${FileUtil.loadFileSize(it)}"
                        activity?.runOnUiThread(object : Runnable {
                            override fun run() {
                                deviceUpdateContent?.text = string
                            }
                        })
                    }
                })
    }

    /**
     * 下载固件
     */
    private fun downLoadAppAndShowProgressNotify(urls: String) {
        // Each download gets a fresh name made from the current epoch milliseconds plus ".zip", so
        // a retry never overwrites an earlier file.
        deviceUpdateContent?.text = getString(R.string.ble_device_download)
        val sdcardRoot = Environment.getExternalStorageDirectory()
        val fileRoute = sdcardRoot.absolutePath + "/amsu/firmware_update/"
        val fileName = "${System.currentTimeMillis()}.zip"
        mLocalSavePath = fileRoute + fileName
        val realUrls = IStringUtils.splitFilePath(urls)
        // If splitFilePath yields null, nothing is downloaded and the progress view stays shown.
        // The return inside this inline let exits the whole method when there is no network.
        realUrls?.let {
            if (!NetworkUtil.isNetworkConnected(context)) {
                IStringUtils.showToast(context, getString(R.string.network_error));
                return
            }
            fileDownloadUtil?.fileDownloadFile(it, fileRoute, fileName, this);

        }
    }

    /**
     * The UI reset is posted to the main thread, but sendUploadOrder runs at once on the calling
     * thread and does not wait for it.
     */
    override fun onDownloadSuccess() {
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                deviceUpdateContent?.text = getString(R.string.ble_device_updateing);
                deviceUpdateProgressTv?.text = "0%"
                deviceUpdateProgressPb?.progress = 0;
            }
        })
        sendUploadOrder();
    }

    /**
     * The bar uses byte counts converted to Int (current and total), while the label shows the
     * separate process percent. onDfuProcessStarting later resets the maximum to 100.
     */
    override fun onDownloadProgress(process: Long, current: Long, total: Long) {
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                deviceUpdateProgressPb?.progress = current.toInt()
                deviceUpdateProgressPb?.max = total.toInt()
                deviceUpdateProgressTv?.text = "$process%"
                deviceUpdateContent?.text = getString(R.string.ble_device_download);
            }
        })
    }

    /**
     * Restores the start button and hides the progress row so the user can start the download
     * again.
     */
    override fun onDownloadFailure() {
        IStringUtils.showToast(context, getString(R.string.package_download_failure));
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                deviceUpdateContent?.text = getString(R.string.ble_device_download_failure);
                deviceUpdateLL?.visibility = View.GONE;
                deviceUpdateButton?.visibility = View.VISIBLE;
                deviceUpdateButton?.text = "开始升级"
            }
        })
    }

    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * The command goes to the device stored in slot 1 of SharedPreferencesUtil. The scan starts
     * 500 ms later on a background thread and looks for a differently named device, not the one
     * the command was sent to.
     */
    private fun sendUploadOrder() {
        val device =SharedPreferencesUtil.getDeviceFromSP(1)

        LeProxy.getInstance().send(device.mac, LeProxy.UART_SERVICE, LeProxy.UART_WRITE, "4231", false)
        object : Thread() {
            override fun run() {
                SystemClock.sleep(500);
                startScan();
            }
        }.start()
    }

    /**
     * If there is no context or no Bluetooth service, the adapter stays null and no scan starts.
     */
    private fun startScan() {
        val mBluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?;
        mBluetoothAdapter = mBluetoothManager?.adapter;
        mBluetoothAdapter?.startLeScan(mLeScanCallback);
    }

    /**
     * Guards against starting more than one DFU from repeated scan results. It is set on the first
     * match and cleared only by onDfuCompleted, onDfuAborted or onError.
     */
    private var isConnecting: Boolean = false
    //蓝牙扫描回调
    private val mLeScanCallback = object : BluetoothAdapter.LeScanCallback {
        override fun onLeScan(bluetoothDevice: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
            val deviceName = bluetoothDevice.name
            if (deviceName != null) {
                // Only the first device whose name starts with one of the two prefixes is used.
                // The scan stops at once and the device address is passed on together with the
                // saved zip path.
                if ((deviceName.startsWith("OTA_") || deviceName.startsWith("AMSU_DFU_E")) && !isConnecting) {
                    isConnecting = true;
                    mBluetoothAdapter!!.stopLeScan(this);
                    startUpload(bluetoothDevice.address, mLocalSavePath);
                }
            }
        }
    }

    /**
     * OAD服务
     */
    private var service: Class<out DfuBaseService>? = null

    /**
     * 设置OAD服务
     */
    fun setDfuService(service: Class<out DfuBaseService>) {
        this.service = service
    }

    /**
     * 在服务初始化后，开始升级
     */
    private fun startUpload(macAddress: String, path: String) {
        // An empty address or path shows a toast instead. Any exception from starting the DFU
        // service is printed and swallowed, which leaves the UI in its progress state.
        if (service == null)  throw NullPointerException("DfuBaseService 不能为空")
        if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(path)) {
            IStringUtils.showToast(context, getString(R.string.package_does_not_exist));
        } else {
            try {
                val starter = DfuServiceInitiator(macAddress).setDisableNotification(true).setZip(path)
                starter.start(context!!, service!!);
            } catch (e: Exception) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Registered in initViews and unregistered in onDestroy. Its callbacks update the views
     * directly, and most of them only log.
     */
    private val mDfuProgressListener = object : DfuProgressListener {
        override fun onDeviceConnecting(deviceAddress: String) {
            Log.i(TAG, "升级onDeviceConnecting");
        }

        override fun onDeviceConnected(deviceAddress: String) {
            Log.i(TAG, "升级onDeviceConnected");
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            Log.i(TAG, "升级onDfuProcessStarting");
            // Also sets the bar maximum to 100 so the DFU percent maps straight onto the bar after
            // the byte-based download range.
            BleConstant.inUpdate = true
            deviceUpdateProgressPb?.max = 100;
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
            Log.i(TAG, "升级onDfuProcessStarted");
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
            Log.i(TAG, "升级onEnablingDfuMode");
        }

        override fun onProgressChanged(deviceAddress: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            Log.i(TAG, "升级onProgressChanged" + percent);

            deviceUpdateProgressPb?.progress = percent
            deviceUpdateProgressTv?.text = "$percent%"
        }

        override fun onFirmwareValidating(deviceAddress: String) {
            Log.i(TAG, "升级onFirmwareValidating");
        }

        override fun onDeviceDisconnecting(deviceAddress: String) {
            Log.i(TAG, "升级onDeviceDisconnecting");
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
            Log.i(TAG, "升级onDeviceDisconnected");
        }

        // Clears BleConstant.inUpdate and writes BleConstant.AFTER_UPDATE_VERSION as the software
        // version of the device in slot 1. It also sets isUpdateSuccess, so the button now closes
        // the activity.
        override fun onDfuCompleted(deviceAddress: String) {
            BleConstant.inUpdate = false
            Log.i(TAG, "升级onDfuCompleted");
            isUpdateSuccess = true
            deviceUpdateButton?.text = ""
            deviceUpdateButton?.visibility = View.VISIBLE;
            deviceUpdateSuccess?.visibility = View.VISIBLE;
            deviceUpdateLL?.visibility = View.GONE;

            deviceUpdateContent?.visibility = View.GONE;
            onDeviceUpdateListenerImp?.onUpdate(false)
            val device =SharedPreferencesUtil.getDeviceFromSP(1);
            device?.softWareVersion = BleConstant.AFTER_UPDATE_VERSION
            SharedPreferencesUtil.saveDeviceToSP(device,1)
            isConnecting = false;
            updateSuccess()
        }

        // Both abort and error reset isConnecting, so a later scan can start another DFU.
        override fun onDfuAborted(deviceAddress: String) {
            Log.i(TAG, "升级onDfuAborted");
            dialogHint(getString(R.string.Firmware_update_failure), false);
            updateFailure()
            isConnecting = false;

        }

        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String) {
            Log.i(TAG, "升级onError errorType:"+errorType+"message:"+message);
            // An error that arrives after completion is only logged, so the success view is not
            // replaced by the failure view.
            if (!isUpdateSuccess) {
                updateFailure()
                dialogHint(getString(R.string.Firmware_update_failure), false);
            }
            isConnecting = false;
        }
    }

    /**
     * Reports onUpdate(false) even when the activity is finishing and no dialog is shown. Both
     * current callers pass false, so confirming only dismisses the dialog.
     */
    private fun dialogHint(msg: String, success: Boolean) {
        onDeviceUpdateListenerImp?.onUpdate(false)
        if (activity != null && activity!!.isFinishing) {
            return
        }
        DialogHelper.showHintDialogNoNegative(context, msg, context!!.getString(R.string.confirm), object : MaterialDialog.SingleButtonCallback {
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                dialog.dismiss()
                if (success) {
                    activity?.finish()
                }
            }
        })
    }

    /**
     * Clearing isUpdateSuccess makes the next button click run the full download and flash
     * sequence again.
     */
    private fun updateFailure() {
        isUpdateSuccess = false
        deviceUpdateSuccess?.text = getString(R.string.Firmware_update_failure)
        deviceUpdateSuccess?.setTextColor(Color.RED)
        deviceUpdateButton?.text = getString(R.string.try_label)
        // the retry label shows on the button that the start hid, in place of the progress
        deviceUpdateLL?.visibility = View.GONE
        deviceUpdateButton?.visibility = View.VISIBLE
        var drawable = resources.getDrawable(R.drawable.shibai)
        deviceUpdateSuccess?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Changes only the text, colour and icon. The visibility switch and the isUpdateSuccess flag
     * are set by onDfuCompleted before this call.
     */
    private fun updateSuccess() {
        deviceUpdateSuccess?.text = getString(R.string.ble_device_news)
        deviceUpdateSuccess?.setTextColor(resources.getColor(R.color.color_ff38ce8a))
        deviceUpdateButton?.text = getString(R.string.confirm_label)
        var drawable = resources.getDrawable(R.drawable.ok)
        deviceUpdateSuccess?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Receives true when a download is started from the button, and false on completion or on any
     * failure that shows a dialog.
     */
    var onDeviceUpdateListenerImp: OnDeviceUpdateListener? = null

    fun setOnDeviceUpdateListener(listener: OnDeviceUpdateListener) {
        onDeviceUpdateListenerImp = listener
    }


    interface OnDeviceUpdateListener {
        fun onUpdate(inUpdate:Boolean)
    }

    /**
     * Clears the size lookup, stops any running scan and unregisters the DFU listener so that no
     * callback reaches this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        mBluetoothAdapter?.stopLeScan(mLeScanCallback)
        DfuServiceListenerHelper.unregisterProgressListener(context!!,mDfuProgressListener)
    }
}
