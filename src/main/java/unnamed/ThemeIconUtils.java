/*
 * Provides theme helpers: rendering a drawable into a square icon bitmap, caching the icon size,
 * and locating the theme directory. createIcon fits the drawable's aspect ratio into a
 * size-by-size square and centers it. It then draws it scaled about the center on a shared canvas
 * and puts the drawable's old bounds back. getThemePath uses system properties when the theme
 * service reports itself available, otherwise a theme folder under internal storage, and falls
 * back to a fixed default path. The icon size and the storage-based theme path are stored in
 * static fields after the first lookup.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.theme.CoolShowThemeApplication;

import java.io.File;

/**
 * Generic utilities for theme support.
 */
public class ThemeIconUtils {

    /**
     * Shared by all createIcon calls, which also lock on it so they never draw at the same time.
     */
    private static final Canvas scratchCanvas = new Canvas();
    /**
     * Holds the caller's drawable bounds while the icon is drawn at its own bounds.
     */
    private static final Rect scratchRect = new Rect();
    private static int[] colors = new int[] { Color.RED, Color.GREEN, Color.BLUE };
    private static int spareCount = 0;

    private static int iconSize = 0;
    private static String themePath = null;

    public static Bitmap createIcon(Drawable icon, Context context, float scale) {
        synchronized (scratchCanvas) {
            final int size = getIconSize(context);
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                // A PaintDrawable gets the icon size as its intrinsic size, so the ratio below is
                // 1 and it fills the square.
                painter.setIntrinsicWidth(size);
                painter.setIntrinsicHeight(size);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    // A bitmap without a density is given the display density, so its intrinsic
                    // size is scaled for the screen.
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }

            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();

            int width = size;
            int height = size;
            if (sourceWidth > 0 && sourceHeight > 0) {
                // For example, with size 48 and a 100x50 source, the ratio is 2, giving a height
                // of 24, a width of 48, and a top offset of 12 below.
                final float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }
            }

            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            final Canvas canvas = scratchCanvas;
            canvas.setBitmap(bitmap);

            // Centers the fitted rectangle inside the square bitmap.
            final int left = (size - width) / 2;
            final int top = (size - height) / 2;

            scratchRect.set(icon.getBounds());
            icon.setBounds(left, top, left + width, top + height);
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Pivots on the center so the icon stays centered at any scale; anything pushed past
            // the edges is clipped by the bitmap.
            canvas.scale(scale, scale, size / 2, size / 2);
            icon.draw(canvas);
            canvas.restore();
            icon.setBounds(scratchRect);
            // Detaches the returned bitmap so the shared canvas keeps no reference to it.
            canvas.setBitmap(null);

            return bitmap;
        }
    }

    public static int getIconSize(Context context) {
        // Zero or less means not yet loaded. The dimension is read in pixels, truncated, and kept
        // for all later calls.
        if (iconSize <= 0) {
            iconSize = (int) context.getResources().getDimension(R.dimen.shortcut_icon_size);
        }
        return iconSize;
    }

    public static String getThemePath(Context context) {
        String path = resolveThemePath(context);
        // A null or empty result from the lookup falls back to the default path.
        if (TextUtils.isEmpty(path)) {
            path = "system/lib/uitechno/defaulttheme";
        }
        return path;
    }

    private static String resolveThemePath(Context context) {
        if (!CoolShowThemeApplication.isServiceAvailable()) {
            return getCoolShowThemePath(context);
        }

        String themeEnable = ThemeSettings.getSystemProperty("persist.sys.ui.theme.enable");
        // parseBoolean is true only for "true", ignoring case, so a missing or other value yields
        // null and then the default path.
        if (Boolean.parseBoolean(themeEnable)) {
            return ThemeSettings.getSystemProperty("persist.sys.ui.theme.path");
        }
        return null;
    }

    static String getCoolShowThemePath(Context context) {
        // Checked only on the first call; later calls return the stored result even if the folder
        // appears or disappears.
        if (themePath == null) {
            File f = new File(getInternalStoragePath(context), "Android/data/theme");
            // A missing folder, or a plain file at that path, selects the default path.
            if (!f.exists() || !f.isDirectory()) {
                themePath = "system/lib/uitechno/defaulttheme";
            } else {
                themePath = f.getAbsolutePath();
            }
            Log.d("CardHost", "getThemePathFromCoolShow, mThemePath == " + themePath);
        }

        return themePath;
    }

    public static String getInternalStoragePath(Context context) {
        Log.d("CardHost", "getInternalStorageAbsolutePath");
        String path = null;
        try {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            StorageVolume[] svs = manager.getVolumeList();
            if (manager == null || svs == null) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            StorageVolume temp = null;
            Log.d("CardHost", "getInternalStorageAbsolutePath, svs.length = " + svs.length);
            // When there is more than one volume, the search looks for the mounted volume at the
            // emulated primary path.
            boolean bIsEncry = svs.length > 1;
            // Query in the reverse order to find the emulated card first
            for (int i = svs.length - 1; i >= 0; i--) {
                StorageVolume volume = svs[i];
                if (bIsEncry) {
                    Log.d("CardHost", "getInternalStorageAbsolutePath, temp.getPath() = " + volume.getPath());
                    if (Environment.MEDIA_MOUNTED.equals(volume.getState()) && "/storage/emulated/0".equals(volume.getPath())) {
                        temp = volume;
                        break;
                    }
                } else if (Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    // With a single volume, a mounted one ends the search and the default path is used
                    break;
                }
            }
            // Only the multi-volume branch sets temp; otherwise the external storage directory is
            // used.
            path = (temp != null) ? temp.getPath() : Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the volume query also falls back to the external storage
            // directory.
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }
}
