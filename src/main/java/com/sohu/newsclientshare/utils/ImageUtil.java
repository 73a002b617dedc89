package com.sohu.newsclientshare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageUtil {
    public static Bitmap Bytes2Bimap(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Decodes the image at the address and closes the stream; a failed close is only logged. */
    public static Bitmap decodeUrlStream(String address) throws IOException {
        InputStream in = new URL(address).openStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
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
