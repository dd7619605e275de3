/*
 * Holds one clamped progress value that the panel's thread writes and onDraw reads; volatile makes
 * each write visible to drawing, and postInvalidate schedules the redraw. Touches turn the
 * finger's x into a progress value. Only the lift passes it to the record panel, so a drag moves
 * just the knob.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Play-back position of a finished recording: a track with a knob at the progress (0..1). A tap
 * or drag on it seeks the record panel's player there.
 */
public class ACCScoreBottomRecordPlayingLinearLayout extends LinearLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile float progress;
	private ACCScoreBottomRecordLinearLayout recordLayout;

	public ACCScoreBottomRecordPlayingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * Called from the panel's polling thread while playing.
	 */
	public void setProgress(float progress) {
		// Out-of-range input is pinned: 1.3 becomes 1 and -0.2 becomes 0.
		this.progress = Math.max(0f, Math.min(1f, progress));
		postInvalidate();
	}

	public void setAccScoreBottomRecordLinearLayout(ACCScoreBottomRecordLinearLayout recordLayout) {
		this.recordLayout = recordLayout;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = getHeight();
		// The track is inset by the knob radius at both ends, so the knob stays inside the view at
		// 0 and at 1.
		float r = h / 4;
		float left = r;
		float right = getWidth() - r;
		float x = left + (right - left) * progress;
		paint.setStrokeWidth(h / 10);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(left, h / 2, right, h / 2, paint);
		paint.setColor(0xFF7547A3);
		canvas.drawLine(left, h / 2, x, h / 2, paint);
		canvas.drawCircle(x, h / 2, r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float h = getHeight();
			// This span equals the drawn track's length, right minus left. For a 400 by 40 view
			// the radius is 10 and the span is 380, so a touch at x = 200 gives (200 - 10) / 380 =
			// 0.5.
			float span = getWidth() - h / 2;
			float p = span > 0 ? (event.getX() - h / 4) / span : 0;
			setProgress(p);
			if (action == MotionEvent.ACTION_UP && recordLayout != null) {
				recordLayout.seekPlayback(progress);
			}
		}
		// Every event is claimed, so the view keeps getting the moves and the lift that follow a
		// press.
		return true;
	}
}
