/*
 * Formats running figures as text and reads ECG samples from a stream. Speed becomes seconds per
 * 1000 distance units, which secondTime renders as a minute-second string capped at 30 minutes.
 * The reader skips a file head via FileWriteHelper, then decodes byte pairs into ints.
 */
package com.jalroto.underwear.utils

import com.alberia.bleinteraction.utils.FileWriteHelper
import java.io.DataInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

object RunUtil {
    fun formatNumber(value: Double, digits: Int): String {
        // Builds a pattern such as "%.2f", so formatNumber(3.14159, 2) gives "3.14" in the default
        // locale.
        return String.format("%." + digits + "f", value)
    }

    //将速度换算为每1000单位距离所用秒数，上限1800秒
    fun getSpeed(speed: Float): String {
        var speed = speed
        return if (speed > 0) {
            // For speed 4, 1000/4 = 250 seconds, which secondTime renders as 4'10''.
            speed = 1000 / speed
            if (speed > 1800) speed = 1800f
            secondTime(Math.round(speed))
        } else {
            "\u226530'00''"
        }
    }

    /*
     * 将秒数转化为分秒，计0分70秒->1分10秒
     * 超过30分钟时，显示为≥30'00''
     */
    fun secondTime(second: Int): String {
        var minute = 0
        var seconds = 0
        if (second > 0) {
            minute = second / 60 //分
            seconds = second % 60 //秒
            // Pads single-digit seconds, so 65 gives 1'05''; exactly 1800 gives 30'00'', while
            // 1860 and above give the cap text.
            return if (seconds < 10 && minute <= 30) {
                minute.toString() + "'" + "0" + seconds + "''"
            } else if (minute > 30) {
                "\u226530'00''"
            } else {
                minute.toString() + "'" + seconds + "''"
            }
        }
        return "\u226530'00''"
    }

    /*
    * 计算实测平均值
    * 注意输入的值不大于0的数据不算在分母之内
    * */
    fun calculateRealityAverageValue(list: List<Double>): Double {
        val sum = list.sum()
        var count = 0
        for (i in list) {
            if (i > 0) {
                count++
            }
        }
        // Values not above 0 still enter the sum, so [2, 0, 4] gives 6/2 = 3.0; with no positive
        // value the result is 0.0.
        return if (sum > 0 && count > 0) {
            sum / count
        } else 0.0
    }

    /*
    计算最大数据
     */
    fun calculateMaxValue(list: List<Double>): Double {
        // Starting from 0.0 means an empty or all-negative list returns 0.0.
        var max = 0.0
        if (list.isNotEmpty()) {
            for (i in list) {
                if (i > max) {
                    max = i
                }
            }
        }
        return max
    }

    //读取ecg数据
    fun readIntArrayDataFromFile(fileInputStream: InputStream): List<Int> {
        val ecgList = ArrayList<Int>()
        try {
            val input = DataInputStream(fileInputStream)
            val fileHead = FileWriteHelper.readEcgFileHead(input)
            val length = 1024 * 1024
            val buffer = ByteArray(length)
            var rest = 0
            while (input.available() > 0) {
                val readByteNum = rest + input.read(buffer, rest, length - rest)
                // A trailing odd byte from a read is kept at the buffer's start for the next read.
                val valueNum = readByteNum / 2
                for (j in 0 until valueNum) {
                    buffer[0] = buffer[j * 2]
                    buffer[1] = buffer[j * 2 + 1]
                    var tmpECG = DataUtil.getShortByTwoBytes(buffer[0], buffer[1]).toInt()
                    // For 16-bit samples, integer division by 256 plus 128 maps -32768..32767 onto
                    // 0..255, so -32768 becomes 0.
                    if (fileHead.ad.toInt() == 16) {
                        tmpECG = (tmpECG) / 256 + 128
                    }
                    ecgList.add(tmpECG)
                }
                rest = readByteNum % 2
                if (rest == 1) buffer[0] = buffer[readByteNum - 1]
            }
        } catch (e: FileNotFoundException) {
            // Read errors are only printed, and samples decoded before the error are still
            // returned.
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ecgList
    }
}
