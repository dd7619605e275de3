/*
 * Shows three tool tiles, each an icon over a label, that slide up into place when shown and start
 * the tuner or metronome activity when tapped. show() starts a background thread that steps
 * animFrame and posts redraws; drawItems offsets each tile by the frames it still has to travel.
 * When the thread finishes it sets ready, and onDraw then draws the tiles at rest. Until ready,
 * touches are ignored; afterwards a press above or below the tile band is reported to the listener
 * and other events go to a GestureDetector whose single tap picks a tile by x. hide() clears
 * animThread and ready under the view's lock so a running animation stops and cannot set ready
 * later.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.activity.ACCMetronomeActivity;
import com.github.garterix.vivace.musicxml.activity.ACCTunnerActivity;

import java.lang.ref.WeakReference;

public class ToolSelectLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener {
	public static int viewHeight;
	public static int viewWidth;
	private float itemWidth;
	private float itemHeight;
	private float textHeight;
	private float iconSize;
	private Paint paint;
	/**
	 * Written by the animation thread and read on the UI thread, hence volatile; true only after a
	 * show animation that was not cancelled.
	 */
	private volatile boolean ready;
	private ToolSelectListener listener;
	private GestureDetector gestureDetector;
	
	/**
	 * Tile order follows these ordinals: tile 0 is TUN, 1 METRONOME, 2 COMPOSER.
	 */
	public static enum ToolMode {
		TUN, METRONOME, COMPOSER
	}
	
	private WeakReference<Bitmap> tunerIconRef; 
	private WeakReference<Bitmap> metronomeIconRef; 
	private WeakReference<Bitmap> folkIconRef; 
	/**
	 * Each icon sits behind a weak reference and is decoded again when the reference is empty,
	 * cleared or recycled; the local variable holds it strongly until returned.
	 */
	private Bitmap getIconBitmap(int index) {
		Bitmap bitmap = null;
		switch (modeAt(index)) {
		case TUN:
			bitmap = tunerIconRef == null ? null : tunerIconRef.get();
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(getContext().getResources(), 
					R.drawable.icon_pop_tool_tuner);
				tunerIconRef = new WeakReference<Bitmap>(bitmap);
			}
			break;
		case METRONOME:
			bitmap = metronomeIconRef == null ? null : metronomeIconRef.get();
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(getContext().getResources(), 
					R.drawable.icon_pop_tool_metronome);
				metronomeIconRef = new WeakReference<Bitmap>(bitmap);
			}
			break;
		case COMPOSER:
			bitmap = folkIconRef == null ? null : folkIconRef.get();
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(getContext().getResources(), 
					R.drawable.icon_style_folk);
				folkIconRef = new WeakReference<Bitmap>(bitmap);
			}
			break;
		}
		return bitmap;
	}
	
	private ToolMode modeAt(int index) {
		return ToolMode.values()[index];
	};
	
	
	public boolean isOutside(float x, float y) {
		// Only the vertical band of the tiles counts as inside; x is not checked. With an 800 px
		// height and 200 px tiles the band is y 300 to 500.
		return y < viewHeight / 2 - itemHeight / 2 || y > viewHeight/2 + itemHeight/2;	
	}
	
	public static int textSize = 28;
	private void drawItems(Canvas canvas) {
		for (int i = 0; i < 3; ++i) {
			// Frames left before tile i settles; each later tile waits one more margin. With steps
			// 250 and margin 50, tile 0 rests from frame 150, tile 1 from 200, and tile 2 is still
			// one step low at frame 249 until the ready pass draws it at rest.
			int step = steps - animFrame - margin*(2-i);
			if (step < 0) step = 0;
			float left = i * itemWidth + (itemWidth / 2f - iconSize / 2f);
			// Tiles start below their resting place by step times itemStep and rise as step
			// shrinks.
			float top = viewHeight / 2 - itemHeight / 2f + step*itemStep;
			
			// draw icon
			RectF iconBound = new RectF(left, top, left + iconSize, top
					+ iconSize);
			canvas.drawBitmap(getIconBitmap(i), null, iconBound, paint);

			// draw text
			String toolLabel = getLabel(i);
			float tempWidth = paint.measureText(toolLabel);
			float tempLeft = i * itemWidth;
			// The label baseline sits at the bottom of the square tile, under the icon.
			float tempBaseline = viewHeight / 2 + itemHeight / 2;
			canvas.drawText(toolLabel, itemWidth / 2 - tempWidth / 2 + tempLeft,
					tempBaseline + step*itemStep, paint);	
		}
	}
	
	private void launchTool(int index) {
		switch (modeAt(index)) {
		case TUN: {
			Intent intent = new Intent(getContext(), ACCTunnerActivity.class);
			getContext().startActivity(intent);
			break;
		}
		case METRONOME: {
			Intent intent = new Intent(getContext(), ACCMetronomeActivity.class);
			getContext().startActivity(intent);
			break;
		}
		case COMPOSER:
			break;
		default:
			break;
		}
	}
	
	private String getLabel(int index) {
		String label = "";
		switch (modeAt(index)) {
		case TUN:
			label = "调音器";
			break;
		case METRONOME:
			label = "节拍器";
			break;
		case COMPOSER:
			label = "录谱器";
			break;

		default:
			break;
		}
		return label;
	}
	
	public void init() {
		setBackgroundColor(Color.argb(240, 255, 255, 255));
		paint = new Paint(); 
		paint.setColor(Color.GRAY); 
		paint.setAntiAlias(true);  
		paint.setTextSize(textSize);
		ready = false;
		gestureDetector = new GestureDetector(getContext(), this);
		// 0.25 s over 250 frames; margin is 50 frames, the delay between successive tiles.
		animSeconds = 0.25f;
		steps = 250;
		margin = steps / 5 ;
	}
	
	public ToolSelectLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private float animSeconds;
	float itemStep;
	private int   steps;
	int   margin;
	volatile int   animFrame;
	private volatile Thread animThread;
	public void show() {
		setVisibility(View.VISIBLE); 
		Thread t = new Thread() {
			public void run() {
				// Integer division: 0.25 s over 250 steps gives 1 ms per frame, so a run lasts at
				// least 250 ms plus sleep overhead.
				int milliSecOfStep = (int) (animSeconds * 1000 / steps);
				for (int i = 0; i < steps; ++i) {
					// A newer show() replaces animThread and hide() clears it; this check stops
					// the older thread at its next frame.
					if (animThread != this) return;
					animFrame = i;
					long frameTick = milliSecOfStep;
					try {
						Thread.sleep(frameTick);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					postInvalidate();
				}
				// Locking on the view pairs with hide(), so ready is never set after hide() has
				// cleared animThread for this run.
				synchronized (ToolSelectLinearLayout.this) {
					if (animThread != this) return;
					ready = true;
				}
				postInvalidate();
			}
		};
		// Assigned before start, so the thread's own identity check passes from its first frame.
		animThread = t;
		t.start();
	}
	
	public void hide() { 
		setVisibility(View.GONE);
		synchronized (this) {
			animThread = null;
			ready = false;
		}
	}
	
	public void layoutRects() {
		itemWidth = viewWidth / 3f;  
		// Tiles are square, each a third of the width.
		itemHeight = itemWidth;
		paint.measureText("调");
		textHeight = paint.descent() - paint.ascent();
		// The icon fills the tile less room for two lines of text.
		iconSize = itemHeight - textHeight * 2;
		// Float division, so small heights still give a nonzero step.
		itemStep = (viewHeight / 2f) / (steps - margin * 2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until ready, the animated layout is drawn; afterwards each tile at its resting place, as
		// at step 0 in drawItems.
		if (!ready) { 
			drawItems(canvas);
		}else{
			for (int i = 0; i < 3; ++i) {
				float left = i * itemWidth + (itemWidth / 2f - iconSize / 2f);
				float top = viewHeight / 2 - itemHeight / 2f;
				
				// draw icon
				RectF iconBound = new RectF(left, top, left + iconSize, top
						+ iconSize);
				canvas.drawBitmap(getIconBitmap(i), null, iconBound, paint);

				// draw text
				String toolLabel = getLabel(i);
				float tempWidth = paint.measureText(toolLabel);
				float tempLeft = i * itemWidth;
				canvas.drawText(toolLabel, itemWidth / 2 - tempWidth / 2 + tempLeft,
						viewHeight / 2 + itemHeight / 2, paint);
			}
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		layoutRects();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		float x = e.getX();
		// Tile from x; with 200 px tiles, x = 450 gives index 2. Values past the last tile clamp
		// to 2.
		int index = (int)(x / itemWidth);
		index = index <= 2 ? index : 2;
		launchTool(index);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches before the show animation ends, or after hide(), do nothing but are still
		// consumed, since the method returns true.
		if (ready) {
			float tx = event.getX();
			float ty = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN && isOutside(tx, ty)
					&& listener != null) {
				// No flag stops repeated reports here: every outside press is sent to the
				// listener.
				listener.onTouchOutside(R.id.ll_tool_select);
			}else
				gestureDetector.onTouchEvent(event);
		}
		return true;
	}
	
	public interface ToolSelectListener extends ViewListener {

	}
	
	public void setOnToolSelectListener (ToolSelectListener listener) {
		this.listener = listener;
	}

}
