/*
 * Lays out a vertical list of BaseControl rows as a white rounded panel with divider lines and an
 * optional label, and routes touch events to the rows. A caller sets the items, item height and
 * top, then calls layout or layoutAbove. Either call computes the panel bounds and gives each
 * non-null child its row rectangle. draw, containsTouch and the dispatch methods all read the
 * bounds those calls set. Each dispatch stops at the first child that reports the event consumed.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.garterix.vivace.musicxml.util.HitTest;

public class ItemGroup {
	private RectF bounds;
	private float width;
	private float top;
	private BaseControl children[];
	private float itemHeight;
	private String label;
	private float itemWidth;

	/**
	 * True when any non-null child reports isActive. The release and long-press dispatches use
	 * this to keep feeding a child after the finger leaves the panel.
	 */
	private boolean anyChildActive() {
		boolean ret = false;
		for (BaseControl child : children) {
			if (child != null && child.isActive()) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public RectF getBounds() {
		return bounds;
	}

	public void layout(float width) {
		this.width = width;
		// The list starts three quarters of a row below top, which leaves room for the label drawn
		// at top plus half a row. Example: top 0, itemHeight 40, width 300 and three children give
		// bounds (10, 30, 290, 150). The rows are 240 wide, from x 30 to 270, and the first spans
		// y 30 to 70.
		float topOfList = top + itemHeight * 3 / 4;
		float bottom = topOfList + itemHeight * children.length;
		final float rightMargin = this.width / 30;
		bounds = new RectF(rightMargin, topOfList, this.width - rightMargin,
				bottom);
		itemWidth = this.width * 4 / 5;
		for (int i = 0; i < children.length; i++) {
			BaseControl child = children[i];
			if (child != null) {
				child.setBounds(new RectF(this.width / 2 - itemWidth / 2,
						bounds.top + itemHeight * i, this.width / 2 + itemWidth
								/ 2, bounds.top + itemHeight * (i + 1)));
			}
		}
	}

	/**
	 * layout this control above the provided Y position.
	 */
	public void layoutAbove(float width, float topPosition, boolean alignTop) {
		this.width = width;
		// The field top is not used here. The panel is placed so its bottom sits an eighth of a
		// row above topPosition. Example: topPosition 500, itemHeight 40 and three children give
		// bounds from y 375 to 495.
		float bottom = topPosition - itemHeight / 8;
		float top = bottom - itemHeight * children.length;
		final float rightMargin = this.width / 30;
		bounds = new RectF(rightMargin, top, this.width - rightMargin, bottom);
		itemWidth = this.width * 4 / 5;
		for (int i = 0; i < children.length; i++) {
			BaseControl child = children[i];
			if (child != null) {
				child.setBounds(new RectF(this.width / 2 - itemWidth / 2,
						bounds.top + itemHeight * i, this.width / 2 + itemWidth
								/ 2, bounds.top + itemHeight * (i + 1)));
			}
		}

	}

	public void draw(Canvas canvas, Paint paint) {
		float extra = itemHeight / 4;
		float textTop = top + itemHeight / 2;
		float textLeft = itemHeight / 2;
		if (label != null) {
			paint.setTextSize(extra);

			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			// Negating half the sum of the font's top and bottom offsets moves the baseline so the
			// text is centered vertically on textTop.
			float textLift = -(metrics.bottom + metrics.top) / 2;
			paint.setColor(Color.WHITE);

			canvas.drawText(label, textLeft, textTop + textLift, paint);

		}
		paint.setColor(Color.WHITE);

		canvas.drawRoundRect(bounds, itemHeight / 10, itemHeight / 10, paint);

		paint.setStrokeWidth(2);
		paint.setColor(0xffeeeeee);

		// at this point, the bounds top is where the top of the first item lies
		float listTop = bounds.top;
		// Starting at 1 draws only the n-1 dividers between rows, each at bounds.top plus i row
		// heights.
		for (int i = 1; i < children.length; i++) {
			listTop += itemHeight;
			canvas.drawLine(width / 2 - itemWidth / 2, listTop, width / 2
					+ itemWidth / 2, listTop, paint);

		}
		// Children draw after the panel and dividers, so they paint on top. The paint still
		// carries stroke width 2 and the divider color unless a child resets them.
		for (BaseControl child : children) {
			if (child != null) {
				child.draw(canvas, paint);
			}
		}

	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setItems(BaseControl c[]) {
		this.children = c;
	}

	public boolean containsTouch(MotionEvent event) {
		return HitTest.contains(bounds, event);
	}

	public void setTop(float top) {
		this.top = top;
	}

	public BaseControl[] getItems() {
		return children;
	}

	public void setItemHeight(float lineHeight2) {
		this.itemHeight = lineHeight2;
	}

	public boolean dispatchDrag(MotionEvent event) {
		boolean ret = false;
		// This guard is needed because the loops below iterate over the array itself.
		if (children == null || children.length == 0) {
			return false;
		}
		// The settings views call this for a single tap (onSingleTapUp), so children get onTap.
		if (HitTest.contains(bounds, event)) {
			for (BaseControl child : children) {
				if (child != null && child.onTap(event)) {
					ret = true;
					break;
				}
			}

		}
		return ret;
	}

	public boolean dispatchPress(MotionEvent event) {
		boolean ret = false;
		if (children == null || children.length == 0) {
			return false;
		}
		// Children get onPress only when the press lands inside the panel.
		if (HitTest.contains(bounds, event)) {
			for (BaseControl child : children) {
				if (child != null && child.onPress(event)) {
					ret = true;
					break;
				}
			}

		}
		return ret;
	}

	public boolean dispatchRelease(MotionEvent event) {
		boolean ret = false;
		if (children == null || children.length == 0) {
			return false;
		}
		// A child that started a drag stays active, so move events outside the panel still reach
		// each child's onDrag.
		if (HitTest.contains(bounds, event) || anyChildActive()) {
			for (BaseControl child : children) {
				if (child != null && child.onDrag(event)) {
					ret = true;
					break;
				}
			}

		}
		return ret;
	}

	public boolean dispatchLongPress(MotionEvent event) {
		boolean ret = false;
		if (children == null || children.length == 0) {
			return false;
		}
		// This forwards to each child's onRelease. The active check lets a drag that ends outside
		// the panel still be finished and reported.
		if (HitTest.contains(bounds, event) || anyChildActive()) {
			for (BaseControl child : children) {
				if (child != null && child.onRelease(event)) {
					ret = true;
					break;
				}
			}

		}
		return ret;
	}

	public boolean dispatchTap(MotionEvent event) {
		boolean ret = false;
		if (children == null || children.length == 0) {
			return false;
		}
		// There is no bounds check here, so each child decides for itself whether the event hits
		// it. The settings view calls this from onLongPress, so children get onLongPress.
		for (BaseControl child : children) {
			if (child != null && child.onLongPress(event)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

}
