package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.github.garterix.vivace.musicxml.canvas.BitmapLoader;

/**
 * Base of the views that paint themselves on a Canvas: it keeps the view's size, a paint and a
 * bitmap loader, builds the subclass on each layout through {@link #initViews()} and
 * {@link #initLayout()}, and feeds its touches to a gesture detector whose callbacks the
 * subclasses override.
 */
public class ACCBaseLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener {

    protected int width;
    protected int height;
    protected float viewWidth;
    protected Paint paint;
    /** One bitmap loader, under the names the subclasses read it by. */
    protected BitmapLoader bitmapLoader;
    protected BitmapLoader resources;
    protected BitmapLoader context;

    private GestureDetector gestureDetector;

    public ACCBaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        bitmapLoader = new BitmapLoader(context);
        resources = bitmapLoader;
        this.context = bitmapLoader;
        gestureDetector = new GestureDetector(context, this);
        setWillNotDraw(false);
    }

    /** Builds the view's parts from its size; subclasses call this first. */
    public void initViews() {
        width = getWidth();
        height = getHeight();
        viewWidth = width;
    }

    /** Places the view's parts from its size; subclasses call this first. */
    public void initLayout() {
        width = getWidth();
        height = getHeight();
        viewWidth = width;
    }

    public void onRefresh() {
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        viewWidth = w;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (r - l > 0 && b - t > 0) {
            initViews();
            initLayout();
        }
    }

    /** Finds a view anywhere in this view's window, siblings included. */
    public View findView(int id) {
        return getRootView().findViewById(id);
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
