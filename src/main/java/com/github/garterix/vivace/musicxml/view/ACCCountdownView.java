/*
 * Shows a 3-2-1 countdown on a dark disc. start4 sets the count to 3, shows the view and schedules
 * tick a second later; each tick lowers the count and redraws until it reaches zero, then hides
 * the view and calls the listener. Detaching removes any pending tick, so the listener is not
 * called after the view leaves its window.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 3-2-1 countdown shown over the score: start4 shows it and counts down a number a second, then
 * hides it and tells the listener.
 */
public class ACCCountdownView extends View {

	public interface OnFinishListener {
		void onFinish();
	}

	private static final int START_COUNT = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnFinishListener listener;
	private int count;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Counted from start4: 2 at one second, 1 at two seconds, and 0 at three seconds,
			// which ends the countdown.
			count--;
			if (count > 0) {
				invalidate();
				postDelayed(this, 1000);
			} else {
				setVisibility(View.GONE);
				if (listener != null) {
					listener.onFinish();
				}
			}
		}
	};

	public ACCCountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start4() {
		// Removing the pending tick keeps one chain running, so calling start4 again restarts from
		// 3.
		removeCallbacks(tick);
		count = START_COUNT;
		setVisibility(View.VISIBLE);
		invalidate();
		postDelayed(tick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		paint.setColor(0xcc000000);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(0xffffffff);
		paint.setTextSize(radius);
		// Shifting the baseline by half of ascent plus descent centres the digit vertically, since
		// ascent is negative.
		canvas.drawText(String.valueOf(count), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
