/*
 * Reads the header of a local ECG file, currently just the sample width, through the same
 * little-endian conversion used for samples.
 */
package com.alberia.bleinteraction.utils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 本地ECG文件读写
 */
public class FileWriteHelper {

    /** 本地ECG文件头（BleConfiguration.isNeedWriteFileHead 时写在采样数据之前） */
    public static class EcgFileHead {
        /** 采样位数，16 为16位采样 */
        public short ad;
    }

    /** 读出文件头，读后 input 停在第一个采样处；与采样一样为小端 */
    public static EcgFileHead readEcgFileHead(DataInputStream input) throws IOException {
        EcgFileHead head = new EcgFileHead();
        // Java evaluates arguments left to right, so the first byte read is the low byte. Fewer
        // than two bytes throws EOFException.
        head.ad = DataTypeConversionUtil.getShortByTwoBytes(input.readByte(), input.readByte());
        return head;
    }
}
