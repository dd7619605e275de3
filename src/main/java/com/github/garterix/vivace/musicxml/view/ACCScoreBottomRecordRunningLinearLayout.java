package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Live input level of the record panel while recording: a row of bars, lit from the left in
 * proportion to the level (0..1). The level is set from the recording timer's thread.
 */
public class ACCScoreBottomRecordRunningLinearLayout extends LinearLayout {
	private static final int BAR_COUNT = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile float level;

	public ACCScoreBottomRecordRunningLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setLevel(float level) {
		this.level = Math.max(0f, Math.min(1f, level));
		postInvalidate();
	}

	public void reset() {
		setLevel(0f);
	}

	/**
	 * Bars grow taller to the right; those up to the level are red, the others light gray.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float step = w / BAR_COUNT;
		int lit = Math.round(level * BAR_COUNT);
		for (int i = 0; i < BAR_COUNT; i++) {
			float barHeight = h * (0.3f + 0.7f * (i + 1) / BAR_COUNT);
			paint.setColor(i < lit ? 0xFFFA0505 : Color.LTGRAY);
			canvas.drawRect(i * step + step * 0.2f, (h - barHeight) / 2,
					(i + 1) * step - step * 0.2f, (h + barHeight) / 2, paint);
		}
	}
}
