/*
 * Asks BaseAPI for the firmware version matching a model and hardware version, then hands the
 * result to the attached view on the main thread.
 */
package com.alberia.bleinteraction.utils.deviceUpdate

import android.os.Handler
import android.os.Looper
import com.alberia.amsubaselib.data.remote.BaseAPI
import java.io.IOException

/**
 * 查询固件版本，结果在主线程交给界面
 */
class DeviceDetailPresenter(private val api: BaseAPI) {
    private var view: DeviceDetailMvpView? = null
    /**
     * Bound to the main looper, so view callbacks run on the UI thread whatever thread the API
     * answers on.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun attachView(view: DeviceDetailMvpView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    fun getHardwareVersion(modelNumber: String, hardWareVersion: String) {
        api.getHardwareVersion(modelNumber, hardWareVersion, object : BaseAPI.ApiCallback {
            override fun onResponse(code: Int, body: String) {
                // The view is read when the posted block runs, so results arriving after
                // detachView are dropped. Any code other than 200 goes to handleError with the
                // body.
                handler.post { if (code == 200) view?.loadDeviceSuccess(body) else view?.handleError(code, body) }
            }

            override fun onFailure(e: IOException) {
                // Network failures are reported with code -1 and the exception message.
                handler.post { view?.handleError(-1, e.message) }
            }
        })
    }
}
