/*
 * Builds a signed 16-bit value from two little-endian bytes. For example, bytes 0x34 and 0x12 give
 * 0x1234.
 */
package com.alberia.bleinteraction.utils;

/**
 * 小端字节转换
 */
public class DataTypeConversionUtil {

    public static short getShortByTwoBytes(byte b0, byte b1) {
        return (short) ((b0 & 0xFF) | (b1 << 8));
    }

    public static short bytesToShort(byte[] bytes) {
        return getShortByTwoBytes(bytes[0], bytes[1]);
    }
}
