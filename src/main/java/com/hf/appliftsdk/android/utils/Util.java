/*
 * Static helpers for hashing text, reading streams into strings and preparing bitmaps; none of
 * them keeps state. The bitmap helpers differ in ownership: convertToMutable may consume its
 * input, while createScaledBitmap leaves its source alone and always returns a new bitmap.
 */
package com.hf.appliftsdk.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    /**
     * Lower-case hex SHA-1 of the text's UTF-8 bytes.
     */
    public static String SHA1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] hash = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masks each byte to 0..255 and pads it to two digits, so the 20 digest bytes
                // always give 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 and UTF-8 are available on every Java platform, so both checked exceptions are
            // treated as impossible and rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the stream to its end as UTF-8; the caller closes it.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // reads stays intact.
        return out.toString("UTF-8");
    }

    /**
     * Returns a mutable ARGB_8888 copy of the image and recycles the source.
     */
    public static Bitmap convertToMutable(Bitmap img, Context context) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Input that is already mutable ARGB_8888 is returned as is and not recycled; otherwise
        // the caller's bitmap is recycled and must not be used again.
        if (img.isMutable() && img.getConfig() == config) {
            return img;
        }
        Bitmap mutable = img.copy(config, true);
        img.recycle();
        return mutable;
    }

    /**
     * Scales the image to width x height into a new ARGB_8888 bitmap, so its transparency stays.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
        // Always ARGB_8888 whatever the source config; the full source rect is drawn into the full
        // target rect, so the image is stretched and its aspect ratio is not kept.
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                new Rect(0, 0, width, height), paint);
        return scaled;
    }
}
