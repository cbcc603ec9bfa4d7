/*
 * A process-wide cache of decoded asset bitmaps, keyed by asset path. It is created on the first
 * getInstance call and holds the application context, not a screen's context. Entries are never
 * removed.
 */
package com.velvitra.sticker.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Sticker art decoded from the app's assets and kept for reuse.
 */
public class ImageCache {
    private static ImageCache instance;

    private final Context context;
    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private ImageCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Returns null where the assets have no such file.
     */
    public synchronized Bitmap getBitmap(String path) {
        Bitmap bitmap = bitmaps.get(path);
        // A miss decodes the file and stores the result. A missing file returns null and stores
        // nothing, so the file is tried again on the next call. A file that decodeStream cannot
        // read is stored as null, so it is also tried again.
        if (bitmap == null) {
            try (InputStream in = context.getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return null;
            }
            bitmaps.put(path, bitmap);
        }
        return bitmap;
    }
}
