/*
 * Text drawn with an optional translucent highlight and a rectangular touch area: draw applies the
 * style and alpha to the caller's Paint, updateBounds derives the hit rectangle from position and
 * size, and isTouched tests an event against it.
 */
package com.github.garterix.vivace.musicxml.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.github.garterix.vivace.musicxml.util.HitTest;

public class SelectableText extends StyledText {

	private boolean highlighted;
	private RectF bounds;
	
	public RectF getBounds() {
  	return bounds;
  }

	@Override
	public void draw(Canvas canvas, Paint desiredPaint) {
		
		// Apply the style if it is available
		if (colorSet) {
			desiredPaint.setColor(color);
			desiredPaint.setTextSize(this.textSize);
			desiredPaint.setTypeface(this.typeface);
		}
		
		// Apply the highlight if it is needed
		if (highlighted) {
			// Alpha is reset to 255 afterwards, not to the paint's earlier alpha, and the color,
			// size and typeface set above stay on the shared Paint.
			desiredPaint.setAlpha(100);
		}
		
		canvas.drawText(text, x, y, desiredPaint);
		
		// Undo the highlight
		if (highlighted) {
			desiredPaint.setAlpha(255);
		}
	}

	public void setBounds(RectF bounds) {
  	this.bounds = bounds;
  }

	public void setHighlighted(boolean highlighted) {
  	this.highlighted = highlighted;
  }

	public boolean isTouched(MotionEvent event) {
		return HitTest.contains(bounds, event);
	}

	/**
	 * Update the hit box area for touch event handling.
	 */
	public void updateBounds() {
		
		float left = x;
		float right = x + width;
		
		// The box is centred on getAnchorY() and is one textSize tall: x=10, width=50, anchor 100
		// and textSize 20 give left 10, top 90, right 60, bottom 110.
		float top = getAnchorY() - textSize/2.0f;
		float bottom =  top + textSize;
		
		bounds = new RectF(left, top, right, bottom);
	}
	
	/**
	 * Only color and text size carry over; text, position, typeface, bounds and highlight state do
	 * not.
	 */
	public SelectableText copy() {
		
		SelectableText clone = new SelectableText();
		clone.setColor(this.color);
		clone.setTextSizeValue(this.textSize);
		return clone;
	}
	
	@Override
	public Object clone() {
		return copy();
	}

	public void highlight() {
	  highlighted = true;
  }

	public void unhighlight() {
	  highlighted = false;
  }

	public StyledText makeCopy() {
		return copy();
	}

}
