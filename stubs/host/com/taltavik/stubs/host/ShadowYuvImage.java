/*
 * Crops NV21 to rect, converts in fixed-point math, encodes via Bitmap.
 */
package com.taltavik.stubs.host;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Host part (Robolectric): Robolectric's YuvImage.compressToJpeg writes nothing. This shadow converts the NV21 image
 * to a Bitmap (BT.601) and encodes it with the host's own Bitmap.compress, as a device's JPEG encoder would.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // Unlike YuvImage, which also encodes YUY2, other formats give false.
        if (real.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = real.getYuvData();
        int width = real.getWidth();
        int height = real.getHeight();
        // Rect is not checked; YuvImage throws IllegalArgumentException when outside.
        int w = rect.width();
        int h = rect.height();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int px = rect.left + x;
                int py = rect.top + y;
                int lum = (yuv[py * width + px] & 0xff) - 16;
                int uv = width * height + (py >> 1) * width + (px & ~1);
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                int c = 1192 * Math.max(lum, 0);
                int r = clamp((c + 1634 * v) >> 10);
                int g = clamp((c - 833 * v - 400 * u) >> 10);
                int b = clamp((c + 2066 * u) >> 10);
                pixels[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }
}
