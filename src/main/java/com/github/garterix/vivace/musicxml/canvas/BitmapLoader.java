package com.github.garterix.vivace.musicxml.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes drawable resources into bitmaps for the canvas sprites, one cached copy per resource id.
 */
public class BitmapLoader {

    private final Context context;
    private final Map<Integer, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

    public BitmapLoader(Context context) {
        this.context = context;
    }

    public Bitmap getBitmap(int resId) {
        // Entries are weak references, so a collected or recycled bitmap is decoded again.
        WeakReference<Bitmap> ref = bitmapCache.get(resId);
        if (ref == null || ref.get() == null || ref.get().isRecycled()) {
            ref = new WeakReference<>(BitmapFactory.decodeResource(context.getResources(), resId));
            bitmapCache.put(resId, ref);
        }
        return ref.get();
    }
}
