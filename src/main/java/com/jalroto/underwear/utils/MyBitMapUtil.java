/*
 * Lowers JPEG quality until an image fits a size limit, and writes bitmaps to the app cache as
 * JPEG files.
 */
package com.jalroto.underwear.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与保存
 */
public class MyBitMapUtil {

    /**
     * Size limit in KB for compressImage.
     */
    private static final int MAX_KB = 200;

    /**
     * 按质量压缩到 200KB 以内
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Size is counted in whole KB by integer division, so 205,000 bytes counts as 200 KB and
        // stops the loop. Quality drops 100, 90 and so on, and the loop stops at 10 even if the
        // image is still too large.
        while (out.size() / 1024 > MAX_KB && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
        // If decoding the compressed bytes fails, the input bitmap is returned unchanged.
        return bitmap == null ? image : bitmap;
    }

    /**
     * 保存为缓存目录下的 jpg 文件
     */
    public static File saveBitmapFile(Bitmap bitmap, Context context) {
        // The millisecond timestamp names the file, and the JPEG is written at full quality. The
        // File is returned after the stream closes, also when an IOException was caught and
        // printed.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
