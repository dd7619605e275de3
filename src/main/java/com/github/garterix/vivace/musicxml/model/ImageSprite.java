/*
 * Draws one bitmap from a BitmapLoader into a rectangle on a Canvas and reacts to touches that
 * land in it. A place method picks the image and derives bounds from the bitmap's aspect ratio.
 * draw renders the image with a shared Paint whose alpha reflects the dimmed flag, and the toggled
 * flag swaps in an alternate image. Touch handling goes through hitTest, which uses the optional
 * scaledBounds so the touch area can differ from the drawn area. toggle reports each state change
 * to a SelectionListener.
 */
package com.github.garterix.vivace.musicxml.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.garterix.vivace.musicxml.canvas.BitmapLoader;
import com.github.garterix.vivace.musicxml.util.HitTest;

public class ImageSprite {
    /**
     * Alpha applied while dimmed, on the 0 to 255 scale.
     */
    private static final int IMAGE_FADED_ALPHA = 100;
    private static final int IMAGE_NORMAL_ALPHA = 255;

    /**
     * Shared Paint: draw changes its alpha, and sprites made by copy() reuse the same instance.
     */
    private Paint paint;
    private BitmapLoader cache;
    private int imageId;
    /**
     * Zero means no alternate image, so toggling then leaves the primary image on screen.
     */
    private int altImage;
    private RectF bounds;
    /**
     * Touch area only. It stays null until scaleBounds or scaleBoundsNonUniform runs, and draw
     * never uses it.
     */
    private RectF scaledBounds;
    private boolean toggled;
    private boolean dimmed;

    private SelectionListener listener;


    public ImageSprite(BitmapLoader cache, Paint paint) {
        this.cache = cache;
        this.paint = paint;
    }

    public ImageSprite(BitmapLoader cache, Paint paint, int imageId, RectF bounds) {
        this.cache = cache;
        this.paint = paint;
        this.imageId = imageId;
        this.bounds = bounds;
    }

    public RectF getScaledBounds() {
        return scaledBounds;
    }

    /**
     * Scales about the center of bounds, e.g. bounds 0..100 wide with scale 1.2 give left
     * 50-60=-10 and right 50+60=110. The result is a snapshot, so later moveBy or place calls do
     * not update it.
     */
    public void scaleBounds(float scale) {
        scaledBounds = new RectF(this.bounds);
        scaledBounds.left = bounds.centerX() - bounds.width() * scale / 2f;
        scaledBounds.right = bounds.centerX() + (bounds.width() * scale / 2f);

        scaledBounds.top = bounds.centerY() - bounds.height() * scale / 2f;
        scaledBounds.bottom = bounds.centerY() + (bounds.height() * scale / 2f);
    }

    /**
     * Works like scaleBounds but with separate factors for width and height.
     */
    public void scaleBoundsNonUniform(float scaleX, float scaleY) {
        scaledBounds = new RectF(this.bounds);
        scaledBounds.left = bounds.centerX() - bounds.width() * scaleX / 2f;
        scaledBounds.right = bounds.centerX() + (bounds.width() * scaleX / 2f);

        scaledBounds.top = bounds.centerY() - bounds.height() * scaleY / 2f;
        scaledBounds.bottom = bounds.centerY() + (bounds.height() * scaleY / 2f);
    }

    public void moveBy(float dx, float dy) {
        // Moves the drawn rectangle in place; scaledBounds keeps its old position until it is
        // recomputed.
        bounds.offset(dx, dy);
    }

    /**
     * Height is fixed and width follows the bitmap's aspect ratio, e.g. a 200x100 bitmap at
     * targetHeight 50 gets width 100, so centering at x=300 gives left 250 and right 350. A new
     * RectF replaces bounds, so a RectF passed earlier to setBounds is left unchanged.
     */
    public void placeCentered(float x, float y, int imageId, float targetHeight) {
        this.imageId = imageId;
        float targetWidth;

        Bitmap image = cache.getBitmap(imageId);
        targetWidth = image.getWidth() * targetHeight / image.getHeight();

        float left = x - targetWidth / 2f;
        float right = x + targetWidth / 2f;
        float top = y - targetHeight / 2f;
        float bottom = y + targetHeight / 2f;

        bounds = new RectF(left, top, right, bottom);
    }

    /**
     * Width is fixed and height follows the bitmap's aspect ratio.
     */
    public void placeCenteredNarrow(float x, float y, int imageId, float targetWidth) {
        this.imageId = imageId;
        float targetHeight;

        Bitmap image = cache.getBitmap(imageId);
        targetHeight = image.getHeight() * targetWidth / image.getWidth();

        float left = x - targetWidth / 2f;
        float right = x + targetWidth / 2f;
        float top = y - targetHeight / 2f;
        float bottom = y + targetHeight / 2f;

        bounds = new RectF(left, top, right, bottom);
    }

    /**
     * x is the left edge and y is the vertical center.
     */
    public void placeLeft(float x, float y, int imageId, float targetHeight) {
        this.imageId = imageId;
        float targetWidth;

        Bitmap image = cache.getBitmap(imageId);
        targetWidth = image.getWidth() * targetHeight / image.getHeight();

        float left = x;
        float right = x + targetWidth;
        float top = y - targetHeight / 2f;
        float bottom = y + targetHeight / 2f;

        bounds = new RectF(left, top, right, bottom);
    }

    /**
     * x is the right edge and y is the vertical center.
     */
    public void placeRight(float x, float y, int imageId, float targetHeight) {
        this.imageId = imageId;
        float targetWidth;

        Bitmap image = cache.getBitmap(imageId);
        targetWidth = image.getWidth() * targetHeight / image.getHeight();

        float right = x;
        float left = x - targetWidth;
        float top = y - targetHeight / 2f;
        float bottom = y + targetHeight / 2f;

        bounds = new RectF(left, top, right, bottom);
    }

    public void setAltImage(int altImage) {
        this.altImage = altImage;
    }

    /**
     * Alpha is set on every draw because the Paint can be shared with other sprites that left a
     * different alpha.
     */
    public void draw(Canvas canvas) {
        if (dimmed) {
            paint.setAlpha(IMAGE_FADED_ALPHA);
        } else {
            paint.setAlpha(IMAGE_NORMAL_ALPHA);
        }

        // a toggled sprite shows its alternate image when one is set
        int targetImage = this.imageId;
        if (toggled) {
            if (altImage != 0) {
                targetImage = altImage;
            }
        }
        canvas.drawBitmap(cache.getBitmap(targetImage), null, bounds, paint);

        // Restores full alpha so the shared Paint is opaque for whatever draws with it next.
        if (dimmed) {
            paint.setAlpha(IMAGE_NORMAL_ALPHA);
        }
    }

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean hitTest(final MotionEvent event) {
        if (scaledBounds != null) {
            return HitTest.contains(scaledBounds, event);
        } else {
            return HitTest.contains(bounds, event);
        }

    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public boolean isToggled() {
        return toggled;
    }

    /**
     * Only ever dims; a miss leaves the current dimmed state unchanged.
     */
    public boolean fadeIfHit(MotionEvent event) {
        boolean hit = hitTest(event);

        if (hit) {
            dimmed = true;
        }

        return hit;
    }

    public boolean toggleIfHit(MotionEvent event) {
        boolean hit = hitTest(event);
        if (hit) {
            toggle();
        }
        return hit;
    }

    /**
     * The listener receives the state after it has flipped.
     */
    public void toggle() {
        toggled = !toggled;

        if (listener != null) {
            listener.onToggled(toggled);
        }
    }


    public RectF getBounds() {
        return bounds;
    }


    public void dim() {
        dimmed = true;
    }

    public void undim() {
        dimmed = false;
    }


    public interface SelectionListener {
        public void onToggled(boolean state);
    }

    /**
     * Shares only the loader and the Paint. The new sprite has no image id, bounds or flags, so it
     * needs a place call or setBounds before draw or hitTest.
     */
    public ImageSprite copy() {
        return new ImageSprite(cache, paint);
    }

    @Override
    public Object clone() {
        return copy();
    }
}
