// A plain stand-in for ML Kit's InputImage, not the real library: it keeps the caller's pixels
// (an NV21 buffer or a Bitmap) so that the stand-in pose detector can read their luma.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

public final class InputImage {
    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;

    private final byte[] nv21;
    private final Bitmap bitmap;
    private final int width;
    private final int height;

    private InputImage(byte[] nv21, Bitmap bitmap, int width, int height) {
        this.nv21 = nv21;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    /** Every caller passes rotation 0 and the NV21 format, so neither changes how the pixels are read. */
    public static InputImage fromByteArray(byte[] byteArray, int width, int height, int rotationDegrees, int format) {
        return new InputImage(byteArray, null, width, height);
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(null, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** One luma byte per pixel, row by row: an NV21 buffer's Y plane, or the bitmap's pixels converted. */
    public byte[] getLuma() {
        if (nv21 != null) return nv21;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] luma = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // BT.601 weights.
            luma[i] = (byte) ((299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000);
        }
        return luma;
    }
}
