/*
 * Normalizes app icons into bitmaps of one shared size, can frame them, and opens URLs with a
 * preferred browser package. Size metrics and paints are read from dimension resources on first
 * use, and all drawing goes through one shared scratch Canvas guarded by synchronizing on it.
 * createBadgedIcon chains the steps: center the icon in an outer bitmap, composite shadow, mask,
 * placeholder and frame when a placeholder exists, then scale to the icon size.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalrira.cardhostsdk.R;

import java.util.List;
import java.util.Locale;

public final class IconHelper {
    /**
     * All four sizes stay -1 until initIconMetrics runs; iconWidth == -1 is the check for that.
     */
    private static int iconWidth = -1;
    private static int iconHeight = -1;
    private static int originalWidth = -1;
    private static int originalHeight = -1;
    private static Bitmap[] placeholderBitmaps;
    private static Bitmap maskBitmap;
    private static Bitmap frameBitmap;
    private static Bitmap shadowBitmap;
    public static final boolean isApi24 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean isApi23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean isApi22 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean isApi21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean isApi19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean isApi17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean isApi18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    private static final Paint blurPaint = new Paint();
    private static final Paint primaryTintPaint = new Paint();
    private static final Paint secondaryTintPaint = new Paint();
    private static final Paint desaturatePaint = new Paint();
    private static final Rect scratchRect = new Rect();
    private static final Canvas scratchCanvas = new Canvas();
    /**
     * DST_IN keeps the destination only where the mask is opaque, which cuts the icon to the mask
     * shape.
     */
    private static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    static int[] markerColors = new int[]{Color.RED, Color.GREEN, Color.BLUE};
    static int markerIndex = 0;
    private static int placeholderResId = -1;
    static Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    /**
     * Wraps the bitmap in a drawable so it takes the same sizing path as any drawable.
     */
    public static Bitmap wrapIconBitmap(Bitmap icon, Context context, boolean shrinkNonAdaptiveIcons) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), icon);
        return normalizeDrawable(drawable, context, shrinkNonAdaptiveIcons);
    }

    /**
     * The whole body holds the scratch canvas lock, because the canvas and scratchRect are shared
     * by every drawing method.
     */
    private static Bitmap normalizeDrawable(Drawable drawable, Context context, boolean shrinkNonAdaptiveIcons) {
        synchronized (scratchCanvas) {
            if (iconWidth == -1) {
                initIconMetrics(context);
            }
            int toIconWidth = iconWidth;
            int toIconHeight = iconHeight;
            if (drawable instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) drawable;
                painter.setIntrinsicWidth(toIconWidth);
                painter.setIntrinsicHeight(toIconHeight);
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                final Bitmap bitmap = bmpDrawable.getBitmap();
                // A bitmap with no density would be drawn unscaled, so it gets the screen density
                // before its intrinsic size is read.
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bmpDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = drawable.getIntrinsicWidth();
            int sourceHeight = drawable.getIntrinsicHeight();
            if (sourceWidth > 0 && sourceHeight > 0) {
                // Example with a 96x96 target: a 48x40 source is drawn at 48x40; a 48x120 source
                // is fitted to 38 wide and 96 high; a 96x50 source, not smaller on both sides, is
                // drawn at the full 96x96; a 120x120 source keeps 96x96.
                if (toIconWidth >= sourceWidth && toIconHeight >= sourceHeight) {
                    // Smaller drawables are drawn at their own size
                    if (sourceWidth < toIconWidth && sourceHeight < toIconHeight) {
                        toIconWidth = sourceWidth;
                        toIconHeight = sourceHeight;
                    }
                } else {
                    // Larger drawables are fitted keeping their aspect ratio
                    float ratio = sourceWidth / (float) sourceHeight;
                    if (sourceWidth > sourceHeight) {
                        toIconHeight = (int) (toIconWidth / ratio);
                    } else if (sourceHeight > sourceWidth) {
                        toIconWidth = (int) (toIconHeight * ratio);
                    }
                }
            }
            final int shrunkWidth = originalWidth;
            final int shrunkHeight = originalHeight;
            // Create an outer bitmap of the original icon size, and center the drawable inside it
            Bitmap bitmap = Bitmap.createBitmap(shrunkWidth, shrunkHeight, Bitmap.Config.ARGB_8888);
            scratchCanvas.setBitmap(bitmap);
            scratchCanvas.drawColor(Color.TRANSPARENT);
            // Centering: with a 96-pixel outer width and a 48-wide drawing, left is 24.
            int left = (shrunkWidth - toIconWidth) / 2;
            int top = (shrunkHeight - toIconHeight) / 2;
            // The drawable's own bounds are saved and restored, so drawing here leaves the
            // caller's drawable as it was.
            scratchRect.set(drawable.getBounds());
            drawable.setBounds(left, top, left + toIconWidth, top + toIconHeight);
            drawable.draw(scratchCanvas);
            drawable.setBounds(scratchRect);
            // Detaching the bitmap lets the shared canvas be reused without keeping the result
            // referenced.
            scratchCanvas.setBitmap(null);
            return bitmap;
        }
    }

    /**
     * Callers run this under the scratch canvas lock. It also prepares the blur, tint and
     * desaturation paints.
     */
    private static void initIconMetrics(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int toIconWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_original_width);
        int toIconHeight = context.getResources().getDimensionPixelSize(R.dimen.icon_original_height);
        // Adding 0.5 to an int and truncating gives the same int, so iconWidth equals
        // originalWidth; iconHeight takes the width too, so scaled icons come out square at that
        // width.
        iconWidth = iconHeight = (int) (toIconWidth * 1.0f + 0.5);
        originalWidth = toIconWidth;
        originalHeight = toIconHeight;
        // The blur radius scales with density, e.g. 10 pixels at density 2.
        blurPaint.setMaskFilter(new BlurMaskFilter(density * 5.0f, BlurMaskFilter.Blur.NORMAL));
        primaryTintPaint.setColor(0xFFFFC300);
        secondaryTintPaint.setColor(0xFFFF8E00);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0.2 keeps a fifth of the color, and alpha 136 of 255 leaves the result about
        // half opaque.
        matrix.setSaturation(0.2f);
        desaturatePaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        desaturatePaint.setAlpha(136);
    }

    /**
     * Returns null while no placeholder array is set; otherwise decodes slot 0 from
     * placeholderResId once and reuses it.
     */
    public static Bitmap getPlaceholderBitmap(Context appContext) {
        if (placeholderBitmaps == null) {
            return null;
        }
        if (placeholderBitmaps[0] == null) {
            placeholderBitmaps[0] = BitmapFactory.decodeResource(appContext.getResources(), placeholderResId);
        }
        return placeholderBitmaps[0];
    }

    /**
     * Only bitmaps of exactly the original size are framed; other bitmaps, and every bitmap when
     * no placeholder is available, come back unchanged.
     */
    private static Bitmap applyFrame(Bitmap loaded, Context appContext, int partner, Boolean needHaveShadow) {
        synchronized (scratchCanvas) {
            if (loaded.getWidth() != originalWidth || loaded.getHeight() != originalHeight) {
                return loaded;
            }
            Bitmap placeholder = getPlaceholderBitmap(appContext);
            if (placeholder != null) {
                Bitmap output = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
                scratchCanvas.setBitmap(output);
                scratchCanvas.drawColor(Color.TRANSPARENT);
                Bitmap scaledDrawable = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas();
                tmpCanvas.setBitmap(scaledDrawable);
                Rect centerRect = new Rect(0, 0, originalWidth, originalHeight);
                // Layers the icon in a separate bitmap: the optional shadow below, the icon, then
                // the mask with DST_IN, so shadow and icon are cut to the mask shape.
                if (needHaveShadow) {
                    tmpCanvas.drawBitmap(shadowBitmap, null, centerRect, null);
                }
                tmpCanvas.drawBitmap(loaded, null, centerRect, null);
                tmpCanvas.drawBitmap(maskBitmap, null, centerRect, maskPaint);
                tmpCanvas.setBitmap(null);
                Paint fillPaint = null;
                // The placeholder goes underneath as background, and the frame goes on top of the
                // masked icon.
                scratchCanvas.drawBitmap(placeholder, null, centerRect, fillPaint);
                scratchCanvas.drawBitmap(scaledDrawable, null, centerRect, fillPaint);
                scratchCanvas.drawBitmap(frameBitmap, null, centerRect, fillPaint);
                scratchCanvas.setBitmap(null);
                return output;
            }
        }
        return loaded;
    }

    /**
     * Example: a 48x48 icon with a 96-pixel target is centered in a 96x96 bitmap, framed if a
     * placeholder exists, and returned as it is, since it already has the icon size.
     */
    public static Bitmap createBadgedIcon(Bitmap icon, Context context, int partner) {
        Bitmap result = wrapIconBitmap(icon, context, true);
        result = applyFrame(result, context, partner, true);
        return scaleToIconSize(result, context);
    }

    /**
     * Returns the input itself when it already has the icon size, otherwise a new bitmap; metrics
     * are initialized first under the lock.
     */
    public static Bitmap scaleToIconSize(Bitmap in, Context context) {
        synchronized (scratchCanvas) {
            if (iconWidth == -1) {
                initIconMetrics(context);
            }
        }
        Bitmap out;
        if ((in.getWidth() == iconWidth) && in.getHeight() == iconHeight) {
            return in;
        }
        synchronized (scratchCanvas) {
            Rect rectSrc = new Rect(0, 0, in.getWidth(), in.getHeight());
            RectF rectDst = new RectF(0, 0, iconWidth, iconHeight);
            out = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            out.eraseColor(Color.TRANSPARENT);
            scratchCanvas.setBitmap(out);
            // bitmapPaint filters and dithers, so the resized icon is smoothed rather than
            // pixelated.
            scratchCanvas.drawBitmap(in, rectSrc, rectDst, bitmapPaint);
            scratchCanvas.setBitmap(null);
        }
        return out;
    }

    /**
     * Compares only the country of the configured locale with that of the simplified Chinese
     * locale, so any language in that country matches; any error gives false.
     */
    public static boolean isSimplifiedChinese(Context context) {
        try {
            String country = context.getResources().getConfiguration().locale.getCountry();
            String colorCountry = Locale.SIMPLIFIED_CHINESE.getCountry();
            return country.equals(colorCountry);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Failures, including no app for the URL, are printed and swallowed.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            preferBrowserPackage(context, intent);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a VIEW intent with no package and more than one handler is narrowed. Finding the second
     * listed package ends the search; the first is kept only if the second does not appear after
     * it.
     */
    private static void preferBrowserPackage(Context context, Intent intent) {
        try {
            if (intent != null
                    && "android.intent.action.VIEW".equals(intent.getAction())
                    && TextUtils.isEmpty(intent.getPackage())) {
                List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (infos != null && infos.size() > 1) {
                    boolean preferred = false;
                    for (ResolveInfo info : infos) {
                        if ("com.android.browser".equals(info.activityInfo.packageName)) {
                            intent.setPackage("com.android.browser");
                        } else if ("com.android.chrome".equals(info.activityInfo.packageName)) {
                            intent.setPackage("com.android.chrome");
                            preferred = true;
                        }
                        if (preferred) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
