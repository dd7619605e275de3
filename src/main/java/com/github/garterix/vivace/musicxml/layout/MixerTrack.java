/*
 * Draws and handles one mixer row: a title and subtitle on the left, a horizontal level slider,
 * and circular mute and optional solo buttons at the right edge. setBounds derives the button
 * circles, the slider's start and end, and the thumb size from the row rectangle; draw and the
 * touch handlers depend on these values, so setBounds must run first. A press on the slider starts
 * a drag that updates level, and the release reports the final level. Taps toggle solo or mute, or
 * report a tap on the text area. Listener calls pass getIndex(), not trackIndex.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.garterix.vivace.musicxml.util.HitTest;

public class MixerTrack extends BaseControl 
{
	private int trackIndex;
	private float level;
	private boolean muted;
	private boolean soloed;
	private RectF muteRect;
	private RectF soloRect;
	private MixerTrackListener listener;
	private boolean dragging;
	private float trackStart;
	private float trackEnd;
	private float thumbSize;
	/**
	 * These flags are static, so they apply to every track at once. showSolo decides whether the
	 * solo button is drawn and hit-tested. showMute enables the text-area tap and dims the titles
	 * of unpressed tracks.
	 */
	public static boolean showSolo = true;
	public static boolean showMute = true;
	/**
	 * When set, the row is drawn with every color at alpha 0x40 and without the solo button.
	 */
	private boolean highlighted;
	/**
	 * Set by a tap on the text area or by setPressed. While showMute is on, titles of unpressed
	 * tracks are drawn at alpha 160.
	 */
	private boolean pressed;

	public void setLevel(float level) {
		this.level = level;
	}

	public void setTrackIndex(int i) {
		this.trackIndex = i;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		float textSize = getBounds().height() / 5;
		final float gap = (textSize / 10);

		paint.setTextSize(textSize);

		// Shrinks the title by 20% per step until it fits between the row's left edge and a point
		// half a thumb before the slider start.
		while (paint.measureText(getTitle()) > trackStart - getBounds().left - thumbSize/2) {
			textSize *= 0.8f;
			paint.setTextSize(textSize);
		}
		// The title sits above the row's vertical center and the subtitle below it, each a tenth
		// of the text size away.
		final float anchorY = getBounds().centerY() - textSize / 2 - gap;

		paint.setColor(colorBlack);

		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		float textLift = -(metrics.bottom + metrics.top) / 2;
		if (this.highlighted) {
			paint.setColor(0x40000000);
		}
		if (showMute && !pressed) {
			paint.setAlpha(160);
		}

		canvas.drawText(getTitle(), getBounds().left, anchorY + textLift, paint);

		// The subtitle starts at 12/14 of the title's initial size and is shrunk the same way.
		textSize = getBounds().height() / 5 * 12 / 14;
		paint.setTextSize(textSize);

		while (paint.measureText(getSubtitle()) > trackStart - getBounds().left - (thumbSize/2)) {
			textSize *= 0.8f;
			paint.setTextSize(textSize);
		}
		metrics = paint.getFontMetricsInt();
		textLift = -(metrics.bottom + metrics.top) / 2;

		final float anchorYBottom = getBounds().centerY() + textSize / 2 + gap;

		paint.setColor(0xff999999);
		if (highlighted) {
			paint.setColor(0x40999999);
		}
		canvas.drawText(getSubtitle(), getBounds().left, anchorYBottom + textLift, paint);

		if (!highlighted) {
			// sliderX maps level 0..1 linearly onto trackStart..trackEnd. Example: trackStart 95,
			// trackEnd 223.5 and level 0.5 give 159.25.
			float sliderX = trackStart + level * (trackEnd - trackStart);
			paint.setStrokeWidth(muteRect.width() / 10);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// The filled part is purple unless the track is muted and not soloed, so a soloed
			// track keeps its color even when muted.
			paint.setColor(muted == false || soloed ? 0xffa576d4 : 0xff999999);
			canvas.drawLine(trackStart, muteRect.centerY(),sliderX, muteRect.centerY(), paint);
			paint.setColor(0xffcccccc);
			canvas.drawLine(sliderX, muteRect.centerY(), trackEnd,
					muteRect.centerY(), paint);

			paint.setStyle(Paint.Style.FILL);
			final float lineWidth = thumbSize * .9f;
			paint.setColor(0xffbbbbbb);
			// The thumb is a gray disc with a white disc of 90% of its diameter on top, which
			// leaves a thin gray ring.
			canvas.drawCircle(sliderX, muteRect.centerY(), thumbSize / 2, paint);
			 paint.setColor(colorWhite);
			 canvas.drawCircle(sliderX, muteRect.centerY(), lineWidth / 2,
			 paint);
		} else {
			float sliderX = trackStart + level * (trackEnd - trackStart);
			paint.setStrokeWidth(muteRect.width() / 10);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// In this translucent version the purple depends only on muted and ignores soloed.
			paint.setColor(muted == false  ? 0x40a576d4
					: 0x40999999);
			canvas.drawLine(trackStart, muteRect.centerY(),sliderX, muteRect.centerY(), paint);
			paint.setColor(0x40cccccc);
			canvas.drawLine(sliderX, muteRect.centerY(), trackEnd,
					muteRect.centerY(), paint);

			paint.setStyle(Paint.Style.FILL);
			final float lineWidth = thumbSize * .9f;
			paint.setColor(0x40bbbbbb);
			canvas.drawCircle(sliderX, muteRect.centerY(), thumbSize / 2, paint);
			 paint.setColor(colorWhite);
			 canvas.drawCircle(sliderX, muteRect.centerY(), lineWidth / 2,
			 paint);
		}
		if (this.highlighted) {
			if (muted) {
				paint.setStrokeWidth(muteRect.width() / 20);
				paint.setColor(0x40a576d4);
				canvas.drawCircle(muteRect.centerX(), muteRect.centerY(),
						muteRect.height() / 2, paint);
				paint.setTextSize(muteRect.width() / 2);
				float textWidth = paint.measureText("M");
				metrics = paint.getFontMetricsInt();
				textLift = -(metrics.bottom + metrics.top) / 2;
				paint.setColor(0x40ffffff);
				canvas.drawText("M", muteRect.centerX() - textWidth / 2,
						muteRect.centerY() + textLift, paint);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(muteRect.width() / 20);
				paint.setColor(0x40cccccc);
				canvas.drawCircle(muteRect.centerX(), muteRect.centerY(),
						muteRect.height() / 2, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(muteRect.width() / 2);
				float textWidth = paint.measureText("M");
				metrics = paint.getFontMetricsInt();
				textLift = -(metrics.bottom + metrics.top) / 2;
				paint.setColor(0x40999999);
				canvas.drawText("M", muteRect.centerX() - textWidth / 2,
						muteRect.centerY() + textLift, paint);
			}
		} else {
			// A muted button is drawn with the FILL style left over from the slider code, which
			// gives a solid purple disc with a white M. An unmuted button is a gray outline with a
			// gray M.
			if (muted) {
				paint.setStrokeWidth(muteRect.width() / 20);
				paint.setColor(0xffa576d4);
				canvas.drawCircle(muteRect.centerX(), muteRect.centerY(),
						muteRect.height() / 2, paint);
				paint.setTextSize(muteRect.width() / 2);
				float textWidth = paint.measureText("M");
				metrics = paint.getFontMetricsInt();
				textLift = -(metrics.bottom + metrics.top) / 2;
				paint.setColor(0xffffffff);
				canvas.drawText("M", muteRect.centerX() - textWidth / 2,
						muteRect.centerY() + textLift, paint);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(muteRect.width() / 20);
				paint.setColor(0xffcccccc);
				canvas.drawCircle(muteRect.centerX(), muteRect.centerY(),
						muteRect.height() / 2, paint);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(muteRect.width() / 2);
				float textWidth = paint.measureText("M");
				metrics = paint.getFontMetricsInt();
				textLift = -(metrics.bottom + metrics.top) / 2;
				paint.setColor(0xff999999);
				canvas.drawText("M", muteRect.centerX() - textWidth / 2,
						muteRect.centerY() + textLift, paint);
			}
			// The solo button follows the same pattern: a filled purple disc when on and a gray
			// outline when off. When on, its radius is taken from muteRect, which has the same
			// height.
			if (showSolo) {
				if (soloed) {
					paint.setStrokeWidth(soloRect.width() / 20);
					paint.setColor(0xffa576d4);
					canvas.drawCircle(soloRect.centerX(), soloRect.centerY(),
							muteRect.height() / 2, paint);
					paint.setTextSize(soloRect.width() / 2);
					float textWidth = paint.measureText("S");
					metrics = paint.getFontMetricsInt();
					textLift = -(metrics.bottom + metrics.top) / 2;
					paint.setColor(0xffffffff);
					canvas.drawText("S", soloRect.centerX() - textWidth / 2,
							soloRect.centerY() + textLift, paint);
				} else {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(soloRect.width() / 20);
					paint.setColor(0xffcccccc);
					canvas.drawCircle(soloRect.centerX(), soloRect.centerY(),
							soloRect.height() / 2, paint);
					paint.setStyle(Paint.Style.FILL);
					paint.setTextSize(soloRect.width() / 2);
					float textWidth = paint.measureText("S");
					metrics = paint.getFontMetricsInt();
					textLift = -(metrics.bottom + metrics.top) / 2;
					paint.setColor(0xff999999);
					canvas.drawText("S", soloRect.centerX() - textWidth / 2,
							soloRect.centerY() + textLift, paint);
				}
			}
		}
	}

	@Override
	public void setBounds(RectF rect) {
		super.setBounds(rect);
		// The button diameter is 26/50 of the row height. Example: bounds (0, 0, 295, 50) give
		// circleSize 26 and gap 6.5, muteRect from x 269 to 295 and soloRect from x 236.5 to
		// 262.5, both from y 12 to 38.
		final float circleSize = rect.height() * 26 / 50;
		final float gap = circleSize / 4;
		muteRect = new RectF(getBounds().right - circleSize, getBounds().centerY()
				- circleSize / 2, getBounds().right, getBounds().centerY() + circleSize / 2);

		soloRect = new RectF(getBounds().right - circleSize * 2 - gap, getBounds().centerY()
				- circleSize / 2, getBounds().right - circleSize - gap, getBounds().centerY()
				+ circleSize / 2);
		// The slider starts 200/295 of the width left of the right edge and ends before the solo
		// button. With the example above, trackStart is 95, trackEnd is 223.5 and thumbSize is
		// about 24.1.
		final float sliderWidth = rect.width() * 200 / 295;
		trackStart = rect.right - sliderWidth;
		trackEnd = rect.right - circleSize * 3 / 2 - circleSize - gap;
		thumbSize = muteRect.width() * 26 / 28;
		
	}

	/**
	 * onLevelChanged fires only when a drag ends, not on each move.
	 */
	public static interface MixerTrackListener {

		public void onLevelChanged(int trackNo, float level);

		public void onMuteChanged(int trackNo, boolean muted);

		public void onSoloChanged(int trackNo, boolean soloed);

		/**
		 * this track has been long pressed.
		 * 
		 * @param i
		 *            the track number
		 */
		public void onLongPressed(int i);

		/**
		 * The body of this track has been tapped.
		 * 
		 * @param i
		 *            the track number
		 */
		public void onTrackTapped(int i);

	}

	public void setListener(MixerTrackListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTap(MotionEvent event) {
		boolean ret = false;
		// Any tap inside the row is consumed, even one that hits no button or text area, such as a
		// tap on the slider. Solo is tested before mute, and only while showSolo is on.
		if (HitTest.contains(getBounds(), event)) {
			ret = true;
			if (showSolo && HitTest.contains(soloRect, event)) {

				soloed = !soloed;
				if (listener != null) {
					listener.onSoloChanged(getIndex(), soloed);
				}

			} else if (HitTest.contains(muteRect, event)) {
				muted = !muted;
				if (listener != null) {
					listener.onMuteChanged(getIndex(), muted);
				}
			} else if (showMute && event.getX() < this.trackStart) {
				pressed = true;
				if (listener != null) {
					listener.onTrackTapped(getIndex());
				}

			}

		}
		return ret;
	}

	public int getTrackIndex() {
		return trackIndex;
	}

	public void setPressed(boolean b) {
		this.pressed = b;

	}

	@Override
	public boolean onDrag(MotionEvent event) {

		// Moves are ignored unless onPress started a drag on the slider. The listener is not told
		// about moves.
		if (!dragging) {
			return false;
		}
		// Example: x 159.25 with trackStart 95 and trackEnd 223.5 gives level 0.5. Positions past
		// either end clamp to 0 or 1.
		level = (event.getX() - trackStart) / (this.trackEnd - this.trackStart);
		if (level < 0) {
			level = 0;
		} else if (level > 1) {
			level = 1;
		}

		return true;

	}

	public void setMuted(boolean b) {
		this.muted = b;

	}

	@Override
	public boolean isActive() {
		// Returning dragging rather than the inherited active flag is what lets ItemGroup keep
		// routing moves and releases to this track during a drag.
		return dragging;
	}

	@Override
	public boolean onPress(MotionEvent event) {
		// Any press inside the row is consumed, but only a press within half a thumb of the
		// slider's ends starts a drag. The level jumps to the press position at once, clamped to
		// 0..1.
		if (!HitTest.contains(getBounds(), event)) {
			return false;
		}
		boolean ret = true;
		float pressX = event.getX();
		if (pressX > this.trackStart - thumbSize / 2
				&& pressX < this.trackEnd +thumbSize/2) {
			dragging = true;
			level = (pressX - trackStart) / (this.trackEnd - this.trackStart);
			if (level < 0) {
				level = 0;
			} else if (level > 1) {
				level = 1;
			}
		}


		return ret;
	}


	@Override
	public boolean onRelease(MotionEvent event) {
		boolean ret = false;
		
		// Only a release that ends a drag reports the level and returns true. dragging is cleared
		// in every case.
		if (dragging) {
			ret = true;
			if (listener != null) {
				listener.onLevelChanged(getIndex(), level);
			}
		}
		dragging = false;
		return ret;
	}

	@Override
	public boolean onLongPress(MotionEvent event) {
		// A long press anywhere in the row is consumed and reported, whether or not a listener is
		// set.
		if (!HitTest.contains(getBounds(), event)) {
			return false;
		}
		if (listener != null) {
			listener.onLongPressed(getIndex());
		}
		return true;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setSoloed(boolean b) {
		this.soloed = b;
	}

}
