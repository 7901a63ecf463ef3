/*
 * Builds hex strings for device commands as two uppercase digits per byte.
 */
package com.alberia.bleinteraction.utils;

import java.nio.charset.StandardCharsets;

/**
 * 指令的十六进制拼接
 */
public class OrderUtil {

    /** 一个字节，两位十六进制 */
    public static String toHexInt(int value) {
        // Only the low byte is kept, so 300 gives "2C" (300 & 0xFF = 44) and -1 gives "FF".
        return String.format("%02X", value & 0xFF);
    }

    /** 十进制字符串转一个字节 */
    public static String toHex(String decimal) {
        // A non-decimal string throws NumberFormatException.
        return toHexInt(Integer.parseInt(decimal));
    }

    public static String convertStringToHex(String str) {
        StringBuilder sb = new StringBuilder();
        // Each UTF-8 byte becomes two digits, so "A" gives "41" and a multi-byte character gives
        // several pairs.
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            sb.append(toHexInt(b));
        }
        return sb.toString();
    }

    public static String lengthToInt(int length) {
        return toHexInt(length);
    }
}
