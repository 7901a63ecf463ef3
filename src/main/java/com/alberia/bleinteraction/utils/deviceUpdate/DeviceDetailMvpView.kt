package com.alberia.bleinteraction.utils.deviceUpdate

/**
 * Receives firmware query results: the response body on success, or a code and message on failure.
 */
interface DeviceDetailMvpView {
    fun loadDeviceSuccess(json: String)
    fun handleError(code: Int, msg: Any?)
}
