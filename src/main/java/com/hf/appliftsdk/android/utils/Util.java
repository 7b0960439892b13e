package com.hf.appliftsdk.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * Lower-case hex SHA-1 of the text's UTF-8 bytes.
     */
    public static String SHA1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] hash = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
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
        return out.toString("UTF-8");
    }

    /**
     * Returns a mutable ARGB_8888 copy of the image and recycles the source. The pixels pass
     * through a memory-mapped file in the cache folder, so the source and the copy are never both
     * held in memory.
     */
    public static Bitmap convertToMutable(Bitmap img, Context context) {
        int width = img.getWidth();
        int height = img.getHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (img.isMutable() && img.getConfig() == config) {
            return img;
        }
        if (img.getConfig() != config) {
            Bitmap converted = img.copy(config, false);
            img.recycle();
            img = converted;
        }
        File file = new File(context.getCacheDir(), "al_mutable.tmp");
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            try {
                FileChannel channel = randomAccessFile.getChannel();
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0,
                        img.getRowBytes() * height);
                img.copyPixelsToBuffer(map);
                img.recycle();
                Bitmap mutable = Bitmap.createBitmap(width, height, config);
                map.position(0);
                mutable.copyPixelsFromBuffer(map);
                channel.close();
                return mutable;
            } finally {
                randomAccessFile.close();
                file.delete();
            }
        } catch (IOException e) {
            ALLog.e(TAG, "Error making the image mutable: " + e.toString());
            return img.copy(config, true);
        }
    }

    /**
     * Scales the image to width x height into a new ARGB_8888 bitmap, so its transparency stays.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()),
                new Rect(0, 0, width, height), paint);
        return scaled;
    }
}
