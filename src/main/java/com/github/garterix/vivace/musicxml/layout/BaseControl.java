/*
 * Abstract base for touch-driven controls drawn on an Android Canvas. It holds a bounds rectangle,
 * a title, a subtitle and an integer index, and it declares one boolean handler per gesture, where
 * true means the event was consumed. Subclasses such as MixerTrack and ThemePicker override draw,
 * which is empty here, and setBounds to lay out their own parts.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public abstract class BaseControl {
	public void draw(Canvas canvas, Paint paint) {

	}

	public BaseControl() {
	}

	/**
	 * Only the base isActive reads this. MixerTrack overrides isActive to report its drag state
	 * instead.
	 */
	protected boolean active;
	/**
	 * A number the caller assigns, which subclasses pass to their listeners to identify the
	 * control.
	 */
	private int index;

	/**
	 * callback when a control is tapped.
	 * 
	 * @return true if the event has been dealt with. false otherwise.
	 */
	public abstract boolean onTap(MotionEvent event);

	public abstract boolean onDrag(MotionEvent event);

	public abstract boolean onPress(MotionEvent event);

	public abstract boolean onRelease(MotionEvent event);

	public abstract boolean onLongPress(MotionEvent event);

	private RectF bounds;

	public RectF getBounds() {
		return bounds;
	}

	public void setBounds(RectF rect) {
		this.bounds = rect;
	}

	public String getTitle() {
		return title;
	}

	private String title;
	private String subtitle;
	public final int colorBlack = 0xff000000;
	public final int colorGray = 0xffCCCCCC;
	public final int colorWhite = 0xffffffff;

	public void setTitle(String string) {
		this.title = string;
	}

	public void setIndex(int idx) {
		this.index = idx;
	}

	/**
	 * returns the custom index.
	 */
	public int getIndex() {
		return index;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String string) {
		this.subtitle = string;
	}

	public boolean isActive() {
		return active;
	}
}
