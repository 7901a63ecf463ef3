package com.alberia.bleinteraction.utils.IOUtil;

import java.util.List;

/**
 * 采用策略模式，定义那些与写入、读取文件中数据的公共接口
 */

public interface WriteReadDataToFileStrategy {
    /**
     * 向文件中循环写入数据，以二进制的形式写入
     * @param writerArray
     */
    void writeArrayDataToBinaryFile(int[] writerArray);

    /**
     * 关闭存储数组的字节流
     */
    void closeArrayDataStreamResource();

    /**
     * 读取文件中的数组数据
     * @param filePath
     * @return
     */
    List<Integer> readDataFromFile(String filePath);

    /**
     * 向文件中写入数据
     * @param writerData
     * @param filePath
     * @return
     */
    boolean writeDataToFile(List<Integer> writerData, String filePath);

    /**
     * 向文件中写入数据
     * @param writerData
     * @param filePath
     * @return
     */
    boolean writeByteDataToFile(byte[] writerData, String filePath);
}
