package com.alberia.bleinteraction.utils

/**
 * Copies a list of ECG samples into a primitive int array, keeping their order.
 */
object OfflineUtil {

    fun getEcgIntArray(list: List<Int>): IntArray = list.toIntArray()
}
