/*
 * Draws a vertical tempo slider from 0.2x to 1.5x inside a rounded panel with a small triangular
 * pointer, and maps touches on it to a ratio sent to a TempoListener. The panel's position depends
 * on static sizes set elsewhere, so onDraw recomputes it before each frame. drawBackground
 * translates the canvas to the panel corner and drawSlider draws in that shifted frame, so they
 * must run in this order. Touch handling turns a view y back into a ratio by adding the same panel
 * top.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.util.HitTest;

public class TempoControlLinearLayout extends LinearLayout {
	public static int viewWidth;
	public static int viewHeight;
	// height of the enclosing area; the control is placed above the toolbar within it
	public static int defaultPadding;
	private Paint paint;
	private float trackLeft;
	private float trackTop;
	private float trackRight;
	private float trackBottom;
	
	private float sliderWidth;
	
	/**
	 * Current playback ratio, kept within 0.2 to 1.5 by the touch handler; starts at 1.0.
	 */
	private float tempoRatio;
	
	/**
	 * Track top and bottom relative to the panel, refreshed by updateLabelBounds before each touch
	 * is mapped.
	 */
	private int labelTop;
	private int labelBottom;
	
	private TempoListener listener;
	
	private boolean controlOpened;
	
	// The panel leaves 20 px free on the right and 30 px at the bottom for its pointer.
	private void drawSlider(Canvas canvas) {
		// Horizontal centre of the panel, whose width excludes the 20 px right strip.
		int xCenterPos = (int) ((sliderWidth - 20f) * 1f / 2f);
		
		paint.setTextSize(30);
		paint.setColor(Color.WHITE);
		float maxTextWidth = paint.measureText("1.5x");
		// Negated sum of ascent and descent, doubled; it serves as the top label's baseline and as
		// the inset of the track from both ends.
		float TextHeight = -2f * (paint.descent() + paint.ascent());
		// top tempo text (1.5x)
		canvas.drawText("1.5x", xCenterPos - maxTextWidth / 2f, TextHeight, paint);
		
		float yStartPos = 20 + TextHeight;
		float yEndPos = viewHeight - 30 - 20 - TextHeight;
		
		final int TRACK_WIDTH = 10;
		
		float xLeft = xCenterPos - TRACK_WIDTH * 1f / 2f;
		float xRight = TRACK_WIDTH * 1f / 2f + xCenterPos;
		
		// Linear map of the ratio onto the track: 1.5 puts the knob at yStartPos, 0.2 at yEndPos,
		// and 1.0 about 38% of the way down, since 1 - 0.8/1.3 is about 0.385.
		float sliderYPos = (yEndPos - yStartPos)*(1-(tempoRatio-0.2f)/1.3f) + yStartPos;
		
		// draw the upper slider
		paint.setColor(Color.LTGRAY);
		paint.setAlpha(150);
		// Grey above the knob and green below, so the green length grows with the tempo.
		canvas.drawRoundRect(new RectF(xLeft, yStartPos, xRight, sliderYPos), 
				5, 5, paint);
		
		paint.setColor(Color.GREEN);
		paint.setAlpha(150);
		canvas.drawRoundRect(new RectF(xLeft, sliderYPos, xRight, yEndPos), 
				5, 5, paint);
		
		paint.setColor(Color.WHITE);
		canvas.drawCircle(xCenterPos, sliderYPos, 15, paint);
		
		// The ratio is printed with Java's default float formatting below the track, placed using
		// the width of the top label.
		canvas.drawText(tempoRatio + "x", xCenterPos - maxTextWidth / 2f, 
				viewHeight - 30 - 20, paint);
	}
	
	private void drawBackground(Canvas canvas) {
		canvas.translate(trackLeft, trackTop);
		
		paint.setColor(Color.DKGRAY);
		paint.setAlpha(150);
		
		// Corner radius is a fifth of the panel width.
		int round = (int) (sliderWidth / 5f) ; 
				
		canvas.drawRoundRect(
				new RectF(0, 0, sliderWidth + 0 - 20, 
						viewHeight - 30), 
						round, round, paint);
		
		paint.setStyle(Paint.Style.FILL);
 		Path path=new Path();
 		int centerX = (int) ((sliderWidth - 20) * 3f / 8f);
		int centerY = (int) ((sliderWidth - 20) * 5f / 8f);
 		// Triangle hanging from the panel bottom, spanning 3/8 to 5/8 of the width and 15 px deep,
 		// inside the 30 px left free below the panel.
 		path.moveTo(centerX + 0 , viewHeight + 0 - 30);   
 		path.lineTo(centerY + 0 , viewHeight + 0 - 30);   
 		path.lineTo((centerX + 0 + centerY) / 2, 
 				viewHeight + 0 - 15); 
 		path.close();   
 		canvas.drawPath(path,paint);
	}
	
	private void updateLabelBounds() {
		int xCenterPos = (int) ((sliderWidth - 20) * 1f / 2f);
		
		paint.setTextSize(30);
		float TextHeight = -2f * (paint.descent() + paint.ascent());
		
		// These must match yStartPos and yEndPos in drawSlider, since touches are mapped with
		// these and the knob is drawn with those.
		labelTop = (int) (20 + TextHeight);
		labelBottom = (int) (viewHeight - 30 - 20 - TextHeight);
	}
	
	public interface TempoListener extends ViewListener {
		void onTempoChanged(float ratio);
	}
	
	public void show() { 
		setVisibility(View.VISIBLE);
		controlOpened = false;
	}
	
	public void setListener(TempoListener listener) {
		this.listener = listener;
	}
	
	public boolean isOutside(float x, float y) {
		return x < trackLeft || x > trackRight
				|| y < trackTop || y > trackBottom;
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
	public void init() {
		setBackgroundColor(0x00000000);
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(4);
		paint.setAntiAlias(true);
		tempoRatio = 1.0f;
		
		controlOpened = false;
	}
	
	public void layoutRects() {
		// One sixth of the view width, truncated to whole pixels; the panel hugs the right edge.
		sliderWidth = (int) (viewWidth * 1f / 6f);
		
		trackLeft = viewWidth - sliderWidth;
		trackRight = viewWidth;
		// Needs defaultPadding (the container height) and the toolbar height to be set beforehand, because this view
		// does not compute them itself.
		trackTop = defaultPadding - HoneyCombToolbarLinearLayout.toolbarHeight - viewHeight;
		// With defaultPadding 1000, toolbar height 120 and view height 400, the panel spans y 480
		// to 880.
		trackBottom = defaultPadding - HoneyCombToolbarLinearLayout.toolbarHeight;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		layoutRects();
		
		drawBackground(canvas);
		
		drawSlider(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
	}

	public TempoControlLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!controlOpened) {
			float tx = event.getX();
			float ty = event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN && isOutside(tx, ty)
					&& listener != null) {
				controlOpened = true;
				listener.onTouchOutside(R.id.ll_tempo_control);
			} else {
				updateLabelBounds();
				
				// Touches above or below the track clamp to the ends of the range; trackTop is
				// added because the track bounds are relative to the panel.
				if (ty < labelTop + trackTop) {
					tempoRatio = 1.5f;
				}else if (ty > labelBottom + trackTop) {
					tempoRatio = 0.2f;
				}else {
					// This is the inverse of the slider mapping.
					tempoRatio = 1.3f * (trackTop + labelBottom - ty) / (labelBottom - labelTop) + 0.2f;
					tempoRatio = HitTest.roundValue(tempoRatio);
				}
				// Reported and redrawn on every event that reaches here, so dragging updates the
				// tempo continuously.
				listener.onTempoChanged(tempoRatio);
				postInvalidate();
			}
		}
		// Always consumes the event, even after the outside touch has been reported.
		return true;
	}
}
