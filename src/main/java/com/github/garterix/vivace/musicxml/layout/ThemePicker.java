/*
 * A row control that shows a title and five theme swatches at its right edge, keeps track of which
 * swatch is selected, and reports taps to a ThemeListener. setBounds builds the five ImageSprites
 * from the drawable ids and places them. draw and onTap use those sprites, so setBounds must run
 * first. Only taps are handled; every other gesture returns false, so the containing group can
 * offer it to other rows.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.canvas.BitmapLoader;
import com.github.garterix.vivace.musicxml.util.HitTest;
import com.github.garterix.vivace.musicxml.model.ImageSprite;

public class ThemePicker extends BaseControl {
	/**
	 * The size matches backgroundIds. setBounds fills one sprite per id and replaces any earlier
	 * set.
	 */
	private ImageSprite buttons[] = new ImageSprite[5];
	private BitmapLoader loader;

	private ThemeListener listener;
	/**
	 * This paint goes to each sprite built in setBounds and is separate from the one passed to
	 * draw.
	 */
	private Paint paint;
	private int selectedIndex;
	private int backgroundIds[] = {
			R.drawable.score_setting_bg_baise,
			R.drawable.score_setting_bg_danhuang,
			R.drawable.score_setting_bg_haitan,
			R.drawable.score_setting_bg_caoyuan,
			R.drawable.score_setting_bg_taoyuan
	};

	public void setSelectedIndex(int i) {
		this.selectedIndex = i;
	}

	public ThemePicker(BitmapLoader loader, Paint paint) {
		this.loader = loader;
		this.paint = paint;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		paint.setColor(Color.BLACK);
		paint.setTextSize(getBounds().height() / 5);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		float textLift = -(metrics.bottom + metrics.top) / 2;
		canvas.drawText(getTitle(), getBounds().left, getBounds().centerY() + textLift, paint);
		for (int i = 0; i < buttons.length; i++) {
			boolean selected = i == this.selectedIndex;
			int backgroundId = selected ? R.drawable.score_setting_bg_select_bg
					: R.drawable.score_setting_bg_nonselect_bg;

			// The sprite is drawn first, and the select or nonselect frame bitmap is drawn on top
			// of it.
			buttons[i].draw(canvas);

			if (selected) {
				RectF df = new RectF(buttons[i].getBounds());

				// The selected frame is a square centered on the sprite, with a half-side of 1.44
				// times half the sprite height. Example: a sprite 26 high gets a frame about 37.4
				// wide and high.
				final float size = df.height() / 2 * 1.44f;
				final float cx = df.centerX();
				final float cy = df.centerY();
				df.left = cx - size;
				df.right = cx + size;
				df.top = cy - size;
				df.bottom = cy + size;
				
				canvas.drawBitmap(loader.getBitmap(backgroundId), null, df, paint);
			} else {
				canvas.drawBitmap(loader.getBitmap(backgroundId), null, buttons[i]
						.getBounds(), paint);
			}
		}

	}

	@Override
	public void setBounds(RectF rect) {
		super.setBounds(rect);
		// Each swatch is 26/50 of the row height, and the centers are one and a half swatch widths
		// apart, with the last one half a swatch from the right edge. Example: right 300 and
		// height 50 give imgSize 26 and centers from x 131 for i 0 to x 287 for i 4.
		float imgSize = (rect.height() * 26 / 50);
		for (int i = 0; i < backgroundIds.length; i++) {
			buttons[i] = new ImageSprite(loader, paint);

			buttons[i].placeCenteredNarrow(rect.right - (imgSize / 2)
					- (backgroundIds.length - i - 1) * 3 * imgSize / 2, rect
					.centerY(), backgroundIds[i], imgSize);

		}

	}

	public void setListener(ThemeListener listener) {
		this.listener = listener;
	}

	public static interface ThemeListener {
		public void onThemeSelected(int id, int i);
	}

	@Override
	public boolean onTap(MotionEvent event) {
		// Any tap inside the row is consumed. The first sprite whose fadeIfHit returns true
		// becomes selected and is reported with the control's index and the swatch position, 0 to
		// 4.
		if (!HitTest.contains(getBounds(), event)) {
			return false;
		}
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].fadeIfHit(event)) {
				this.selectedIndex = i;
				if (listener != null) {
					listener.onThemeSelected(getIndex(), i);
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean onDrag(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onPress(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onRelease(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onLongPress(MotionEvent event) {
		return false;
	}

}
