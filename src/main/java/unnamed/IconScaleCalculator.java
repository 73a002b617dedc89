/*
 * Measures how much a drawable's visible content could be enlarged to fill the box it is drawn
 * into. A single shared instance is created lazily and owns an alpha-only bitmap, a canvas and a
 * pixel array, all sized to the icon size from ThemeIconUtils. computeFitScale draws the drawable
 * into that bitmap and copies the alpha bytes out. It then scans them row by row for the outermost
 * non-transparent pixels and returns the smaller of the width and height ratios. Calls are
 * serialized on the instance because the same buffers are reused on every call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Computes the scale that makes the visible (non-transparent) content of a
 * drawable fill the area it is drawn into.
 */
public class IconScaleCalculator {

    private static final Object LOCK = new Object();
    private static IconScaleCalculator instance;

    /**
     * Read once at construction; every buffer below is sized from it.
     */
    private final int size = ThemeIconUtils.getIconSize(HostUtils.getAppContext());

    /**
     * One byte per pixel, matching the ALPHA_8 bitmap, stored row after row with a stride of size.
     */
    private final byte[] pixels;
    /**
     * Per row, the leftmost and rightmost x with nonzero alpha, or -1 when the row has none.
     */
    private final float[] rowMinX;
    private final float[] rowMaxX;

    private final Bitmap bitmap;
    private final Canvas canvas;

    private IconScaleCalculator() {
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        canvas = new Canvas(bitmap);
        pixels = new byte[size * size];
        rowMinX = new float[size];
        rowMaxX = new float[size];
    }

    public static IconScaleCalculator getInstance() {
        // Lazy creation under LOCK, so concurrent first calls still share one instance.
        synchronized (LOCK) {
            if (instance == null) {
                instance = new IconScaleCalculator();
            }
            return instance;
        }
    }

    public float computeFitScale(Drawable drawable, RectF outFitBounds) {
        // Locks the instance because bitmap, pixels and the row arrays are overwritten on each
        // call.
        synchronized (this) {
            int iconWidth = drawable.getIntrinsicWidth();
            int iconHeight = drawable.getIntrinsicHeight();

            float fitScale = 1.0f;

            if (iconWidth > 0 && iconHeight > 0) {
                // Shrink oversized icons to the icon size, keeping the aspect ratio.
                if (iconWidth > size || iconHeight > size) {
                    int max = Math.max(iconWidth, iconHeight);
                    // For example, with size 48 an icon of 96x64 gives max 96, so it becomes
                    // 48x32.
                    iconWidth = size * iconWidth / max;
                    iconHeight = size * iconHeight / max;
                }
            } else {
                // Fall back to the icon size for any missing or oversized dimension.
                if (iconWidth <= 0 || iconWidth > size) {
                    iconWidth = size;
                }
                if (iconHeight <= 0 || iconHeight > size) {
                    iconHeight = size;
                }
            }

            // Draw the drawable onto the canvas.
            bitmap.eraseColor(Color.TRANSPARENT);
            drawable.setBounds(0, 0, iconWidth, iconHeight);
            drawable.draw(canvas);

            // Analyze the pixel data.
            ByteBuffer buf = ByteBuffer.wrap(pixels);
            ((Buffer) buf).rewind();
            // The whole size-by-size alpha plane is copied, and the rewind makes the copy start at
            // index 0 of pixels.
            bitmap.copyPixelsToBuffer(buf);

            final int iconSize = size;
            final float NO_MIN = iconSize + 1;
            float topY = -1;
            float bottomY = -1;
            float leftX = NO_MIN;
            float rightX = -1;

            int offset = 0;
            for (int y = 0; y < iconHeight; y++) {
                float rowMin = -1;
                float rowMax = -1;
                for (int x = 0; x < iconWidth; x++) {
                    int alpha = pixels[offset++] & 0xFF;
                    if (alpha > 0) {
                        if (rowMin == -1) {
                            rowMin = rowMax = x;
                        } else {
                            rowMax = x;
                        }
                    }
                }
                // Skips the bitmap columns to the right of the drawn width so offset reaches the
                // next row; with size 48 and width 32, that is 16 bytes.
                offset += (iconSize - iconWidth);
                rowMinX[y] = rowMin;
                rowMaxX[y] = rowMax;

                if (rowMin != -1) {
                    if (topY == -1) {
                        topY = y;
                    }
                    leftX = Math.min(leftX, rowMin);
                    rightX = Math.max(rightX, rowMax);
                    bottomY = y;
                }
            }

            // With no visible pixel, 1 is returned so a fully transparent drawable is left
            // unscaled.
            if (topY == -1 || rightX == -1) {
                return fitScale;
            }

            // Scale so that the visible bounds fill the drawn area.
            float width = rightX - leftX + 1;
            float height = bottomY - topY + 1;
            // For example, a drawn area of 48x32 with visible bounds of 40x16 gives min(1.2, 2.0),
            // which is 1.2.
            fitScale = Math.min((float) iconWidth / width,
                    (float) iconHeight / height);

            return fitScale;
        }
    }

}
