/*
 * Prepares images for upload. getSmallBitmap first reads only the file's bounds, picks a
 * power-of-two sample size and then decodes the reduced image. saveFile writes a bitmap as JPEG at
 * quality 80 into the app cache, named by the current millisecond time.
 */
package com.telmefen.nyzj.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telmefen.nyzj.React.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * 图片压缩:按尺寸缩小后再以JPEG保存,用于上传
 * */
public class BitmapCompressUtil {
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // Doubles while halving once more would still leave the width at least 480 or the height
        // at least 800. For 1920x2560 the size goes 1, 2, 4 and stops, since 1920/8 = 240 and
        // 2560/8 = 320, giving 480x640. An undecodable file reports -1 bounds and keeps 1.
        while (options.outWidth / (inSampleSize * 2) >= MAX_WIDTH || options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static File saveFile(Bitmap bitmap) throws IOException {
        // Timestamp names keep files from different milliseconds distinct.
        File file = new File(MainApplication.getContext().getCacheDir(), System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.flush();
        out.close();
        return file;
    }
}
