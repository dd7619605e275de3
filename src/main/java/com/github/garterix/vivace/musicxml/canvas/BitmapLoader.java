package com.github.garterix.vivace.musicxml.canvas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Decodes drawable resources into bitmaps for the views that paint on a Canvas, and keeps each one
 * while it is in use, so that drawing a frame decodes nothing twice.
 */
public class BitmapLoader {

    private Resources resources;
    private Map<Integer, WeakReference<Bitmap>> bitmapCache = new HashMap<Integer, WeakReference<Bitmap>>();

    public BitmapLoader(Context context) {
        this.resources = context.getResources();
    }

    public Bitmap getBitmap(int resId) {
        WeakReference<Bitmap> reference = bitmapCache.get(resId);
        Bitmap bitmap = reference == null ? null : reference.get();
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(resources, resId);
            bitmapCache.put(resId, new WeakReference<Bitmap>(bitmap));
        }
        return bitmap;
    }
}
