/*
 * Draws a small loop control. When collapsed, it is a grey circle with a white cross in the
 * bottom-right corner; when expanded, it is a rounded panel with a centred label. Measured sizes
 * go into static fields in onMeasure, and computeButtonLayout derives the circle from them, so
 * measuring has to happen before drawing or hit testing. Touches go to a GestureDetector, and a
 * single tap inside the collapsed circle notifies the listener.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ACCLoopControlLinearLayout extends LinearLayout implements
		GestureDetector.OnGestureListener {

	private Paint paint;
	private GestureDetector gestureDetector;

	/**
	 * These are static, so every instance shares them and the last one measured wins.
	 */
	public static int measuredHeight;
	public static int measuredWidth;
	public static int paddingLeft;

	private float centerX;
	private float centerY;
	private float radius;

	private boolean expanded;
	private String label;

	private OnLoopControlClickListener listener;

	public ACCLoopControlLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView() {
		this.paint = new Paint();
		paint.setAntiAlias(true);

		setBackgroundColor(Color.TRANSPARENT);
		this.gestureDetector = new GestureDetector(getContext(), this);

		this.expanded = false;

		this.label = "2 : 2";
	}

	public void setListener(OnLoopControlClickListener listener) {
		this.listener = listener;
	}

	/**
	 * For example, with height 100, padding 10 and width 300: radius 45, centre (245, 55). The
	 * circle then spans x 200..290 and y 10..100, leaving the padding above and to the right.
	 */
	public void computeButtonLayout() {
		radius = (measuredHeight - paddingLeft) / 2f;
		centerX = measuredWidth - paddingLeft - radius;
		centerY = measuredHeight - radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (expanded == false) {
			float y = measuredHeight;

			// Draw circle
			paint.setColor(0xffcccccc);
			paint.setAlpha(210);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(centerX, centerY, radius, paint);

			// Draw cross
			paint.setColor(Color.WHITE);
			paint.setAlpha(210);
			paint.setStrokeWidth(5);
			// 4/7 of the radius keeps the cross's diagonal arms inside the circle: with radius 45,
			// about 25.7.
			float offset = radius * 4f / 7;
			canvas.drawLine(centerX - offset, centerY - offset, centerX + offset, centerY + offset, paint);
			canvas.drawLine(centerX - offset, centerY + offset, centerX + offset, centerY - offset, paint);
		} else {
			float y = measuredHeight;

			// Draw background
			paint.setColor(0xffcccccc);
			paint.setAlpha(210);
			paint.setStyle(Paint.Style.FILL);

			// The panel reaches from the left edge to the circle's right edge, and from the
			// padding down to the bottom.
			RectF rect = new RectF(0, paddingLeft, centerX + radius, measuredHeight);
			canvas.drawRoundRect(rect, 20, 20, paint);

			// Draw label
			paint.setColor(Color.WHITE);
			paint.setAlpha(210);
			paint.setTextSize(35);
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			float fontTotalHeight = fontMetrics.top + fontMetrics.bottom;
			float fontTextWidth = paint.measureText(label);
			float fontHeight = paint.descent() - paint.ascent();
			float leftX = (measuredWidth - paddingLeft) / 2f - fontTextWidth / 2;
			// fontMetrics.top is negative, so subtracting half of top plus bottom centres the text
			// vertically on centerY.
			float offset1 = centerY - fontTotalHeight / 2f;
			canvas.drawText(label, leftX, offset1, paint);
		}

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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();
		paddingLeft = getPaddingLeft();

		computeButtonLayout();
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
		float y = e.getY();
		if (listener != null && expanded == false) {
			// The hit test uses the circle's bounding square, so taps in its corners also count.
			if (x > centerX - radius && x < centerX + radius && y > centerY - radius && y < centerY + radius) {
				listener.onLoopControlClick();
			}
		}

		return true;
	}

	/**
	 * Always returning true keeps this view receiving the rest of the gesture, so the detector
	 * sees the up event that triggers onSingleTapUp.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	public interface OnLoopControlClickListener {
		void onLoopControlClick();
	}
}
