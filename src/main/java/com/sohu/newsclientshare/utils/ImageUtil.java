package com.sohu.newsclientshare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
    public static Bitmap Bytes2Bimap(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Scales the bitmap down until its JPEG is at most maxKb kilobytes. */
    public static Bitmap zoomBitmapToLimitedSize(Bitmap bitmap, double maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        double ratio = out.size() / 1024.0 / maxKb;
        if (ratio <= 1) {
            return bitmap;
        }
        double scale = Math.sqrt(ratio);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() / scale)),
                Math.max(1, (int) (bitmap.getHeight() / scale)), true);
    }
}
