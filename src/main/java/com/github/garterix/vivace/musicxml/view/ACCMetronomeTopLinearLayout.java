/*
 * Draws a metronome-style panel: stacked tempo texts, a beat fraction with its label, a mirrored
 * label, three bitmaps and a horizontal slider with a round knob. Every onLayout rebuilds the
 * paint, scale, text positions and track from the new size, which puts the knob back at the
 * track's midpoint. Touches go both through a manual action switch and a GestureDetector: onDown
 * arms dragging when the touch lands near the knob, each move while armed moves the boundary
 * between the active and inactive track, and an up event ends the drag. The texts are fixed
 * strings that knob moves do not change.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralleza.R;

import java.lang.ref.WeakReference;

public class ACCMetronomeTopLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener{

	/**
	 * Used so that onDown can arm dragging; the other listener callbacks do nothing.
	 */
	private GestureDetector gestureDetector;
	
	public ACCMetronomeTopLinearLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		gestureDetector = new GestureDetector(context,this);
	}
	
	// 引入图片
	private WeakReference<Bitmap> beatBitmapRef;
	/**
	 * Weak references let the collector drop these bitmaps between frames; the getters decode
	 * again when a reference is empty or the bitmap is recycled.
	 */
	private WeakReference<Bitmap> soundLeftBitmapRef;
	private WeakReference<Bitmap> soundRightBitmapRef;
	
	private RectF beatBitmapRect;
	private RectF soundLeftRect;
	private RectF soundRightRect;
	
	/**
	 * Read by updateTrack to place the track at five sixths of the height.
	 */
	private float height;
	private float paddingBottom;
	
	private float width;
	private Paint paint;
	/**
	 * width / 300, so sizes and offsets are tuned for a 300-pixel-wide panel; at 600 pixels every
	 * scaled size doubles.
	 */
	private float scale;
	private float trackWidth;
	
	/**
	 * Also the track thickness, since updateTrack sets trackBottom = trackTop + cornerRadius.
	 */
	private float cornerRadius;
	private float thumbFraction;
	private int activeColor;
	private int inactiveColor;
	
	/**
	 * Right end of the active track at its vertical centre; also the centre of the onDown hit box.
	 */
	private float knobX;
	private float knobY;
	
	/**
	 * Fixed 20 pixels, not scaled, so the knob hit box is always an 80-pixel square.
	 */
	private float knobRadius;
	/**
	 * Set by onDown; only ACTION_UP clears it.
	 */
	private boolean dragging;
	
	/**
	 * Left rect is the active part from track start to knob; right rect covers the rest up to
	 * track end.
	 */
	private RectF leftTrackRect;
	private RectF rightTrackRect;
	
	private float tempoX;
	private float tempoY;
	private float tempoSize;
	private int tempoColor;
	private String tempoText;
	
	private float valueX;
	private float valueY;
	private float valueSize;
	private int valueColor;
	private String valueText;
	
	private float animatoX;
	private float animatoY;
	private float animatoSize;
	private int animatoColor;
	private String animatoText;
	
	private float beatNumberX;
	private float beatNumberY;
	private float beatNumberSize;
	private int beatNumberColor;
	private String beatNumberText;
	
	private float beatDivX;
	private float beatDivY;
	private float beatDivSize;
	private int beatDivColor;
	private String beatDivText;
	
	private float beatNameX;
	private float beatNameY;
	private float beatNameSize;
	private int beatNameColor;
	private String beatNameText;
	
	private float chordX;
	private float chordY;
	private float chordSize;
	private int chordColor;
	private String chordText;
	
	/**
	 * Needs width and height from onLayout. Paint must be created first because the measure
	 * helpers use it, and updateTrack must run before the sound icon rects, which read both track
	 * rects.
	 */
	private void initPaintAndLayout() {
		paint = new Paint();
		paint.setAntiAlias(true);
		
		scale = width / 300;
		
		trackWidth = width * 0.75f;
		cornerRadius = 10;
		float THUMB_START_FRACTION = 0.5f;
		thumbFraction = THUMB_START_FRACTION;
		activeColor = 0xFF99BB11;
		inactiveColor = getResources().getColor(R.color.metronome_bar_bg);
		knobRadius = 20;
		updateTrack(THUMB_START_FRACTION);
		
		// Gap between each track end and its icon: a tenth of the total side margin, e.g. width
		// 300 gives trackWidth 225 and a gap of 7.5.
		float alpha = (width - trackWidth) / 10;
		// The code treats first as the icon width and second as its height.
		Pair<Integer,Integer> wAndH = 
				com.github.garterix.vivace.musicxml.util.DimensionUtil.dpToPxPair(12.0f, 17.0f, getContext());
		int sound_w = wAndH.first;
		int sound_h = wAndH.second;
		// Both icons are centred vertically on the track.
		float soundLeftTop = leftTrackRect.centerY() - sound_h / 2.0f;
		float soundLeftBottom = leftTrackRect.centerY() + sound_h / 2.0f;
		float soundLeftLeft = leftTrackRect.left - alpha - sound_w;
		float soundLeftRight = leftTrackRect.left - alpha;
		soundLeftRect = new RectF(soundLeftLeft, soundLeftTop, soundLeftRight, soundLeftBottom);
		
		float soundRightLeft = rightTrackRect.right + alpha;
		float soundRightTop = soundLeftTop;
		// The right icon is wider, scaled by 16/12 with integer division, e.g. sound_w 36 gives 48
		// and 37 gives 49.
		float soundRightRight = rightTrackRect.right + alpha + sound_w * 16 / 12;
		float soundRightBottom = soundLeftBottom;
		soundRightRect = new RectF(soundRightLeft, soundRightTop, soundRightRight, soundRightBottom);
		
		//速度
		tempoText = "速度";
		tempoColor = Color.BLACK;
		tempoSize = 20 * scale;
		// Centres text horizontally by subtracting half its measured width from the middle.
		tempoX = width / 2 - measureTextWidth(tempoText, tempoSize) / 2;
		tempoY = 40 * scale;
		
		//120
		valueText = "120";
		valueColor = activeColor;
		valueSize = 60 * scale;
		valueX = width / 2 - measureTextWidth(valueText, valueSize) / 2;
		// Baselines stack downward: at scale 1 they sit at 40, 100 and 130.
		valueY = tempoY + 60 * scale;
		
		//Animato
		animatoText = "Animato";
		animatoColor = Color.BLACK;
		animatoSize = 15 * scale;
		animatoX = width / 2 - measureTextWidth(animatoText, animatoSize) / 2;
		animatoY = valueY + 30 * scale;
		
		//拍数
		float beatNumberXPadding = 30 * scale;
		float beatNumberYPadding = 60 * scale;
		float beatDivYScaleFactor = 20 * scale;
		float beatNameXYScaleFactor = 1 * scale;
		
		beatNumberText = "3";
		beatNumberSize = 30 * scale;
		beatNumberX = beatNumberXPadding;
		float beatNumberH = measureTextHeight(beatNumberText, beatNumberSize);
		float beatNumberW = measureTextWidth(beatNumberText, beatNumberSize);
		// Baseline sits one text height (descent minus ascent) below the scaled top padding.
		beatNumberY = beatNumberYPadding + beatNumberH;
		
		beatNumberColor = Color.BLACK;
		
		beatDivText = "/4";
		beatDivSize = 20 * scale;
		// The divisor follows the number directly on the same baseline.
		beatDivX = beatNumberX + beatNumberW;
		beatDivY = beatNumberY;
		beatDivColor = Color.BLACK;
		
		beatNameText = "节拍";
		beatNameSize = 15 * scale;
		float tempLengthW = beatNumberW + measureTextWidth(beatDivText, beatDivSize);
		float beatNameW = measureTextWidth(beatNameText, beatNameSize);
		float beatNameH = measureTextHeight(beatNameText, beatNameSize);
		// Centres the label under the combined width of the number and divisor.
		beatNameX = beatNumberX + (tempLengthW - beatNameW) / 2;
		beatNameY = beatNumberY + beatNameXYScaleFactor + beatNameH;
		beatNameColor = Color.LTGRAY;
		
		chordText = "节奏";
		chordColor = beatNameColor;
		// Mirrors the label: its right edge sits as far from the right side as the beat label's
		// left edge sits from the left.
		chordX = width - beatNameX - beatNameW;
		chordY = beatNameY;
		chordSize = beatNameSize;
		
		
		// Icon width comes from the beat number width. The rect is centred on chordX +
		// beatNameW/2, widened by 1.5*scale on each side, with its top 4*scale below the number's
		// top and its bottom on the number's baseline.
		float brateNewH = 36 * beatNumberW / 87;
		float brateX = chordX + (beatNameW - brateNewH) / 2 - 1.5f * scale;
		float brateY = beatNumberY - beatNumberH + 4 * scale;
		float brateRight = (brateNewH + beatNameW) / 2 + chordX + 1.5f * scale;
		float brateBottom = beatNumberY;
		beatBitmapRect = new RectF(brateX, brateY, brateRight, brateBottom);
	}	
	
	/**
	 * Leaves the paint at this text size; onDraw sets the size before every text it draws.
	 */
	private float measureTextWidth(String text, float fontSize) {
		paint.setTextSize(fontSize);
		return paint.measureText(text);
	}
	
	/**
	 * Result depends only on the font size, not on the text.
	 */
	private float measureTextHeight(String text,float fontSize){
		paint.setTextSize(fontSize);
		paint.measureText(text);
		return paint.descent() - paint.ascent();
	}
	
	/**
	 * Each layout pass replaces the paint and calls updateTrack with 0.5, so a dragged position
	 * returns to the middle on relayout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		height = b - t;
		width = r - l;
		paddingBottom = getPaddingBottom();
		initPaintAndLayout();
	}
	
	//返回类型string
	private String getTempoTypeString(){
		return null;
	}

	//返回相应的bitmap
	private Bitmap getBeatBitmap(){
		// Decodes again when no reference exists, it was cleared, or the bitmap was recycled.
		if(null == beatBitmapRef || beatBitmapRef.get() == null || beatBitmapRef.get().isRecycled()){
			beatBitmapRef = new WeakReference<Bitmap>(BitmapFactory.decodeResource(
					getContext().getResources(), R.drawable.metronome_quater));
		}
		return beatBitmapRef.get();
	}
	
	private Bitmap getSoundLeftBitmap(){
		if(null == soundLeftBitmapRef || soundLeftBitmapRef.get() == null || soundLeftBitmapRef.get().isRecycled()){
			soundLeftBitmapRef = new WeakReference<Bitmap>(BitmapFactory.decodeResource(
					getContext().getResources(), R.drawable.metronome_sound_left));
		}
		return soundLeftBitmapRef.get();
	}
	
	private Bitmap getSoundRightBitmap(){
		if(null == soundRightBitmapRef || soundRightBitmapRef.get() == null || soundRightBitmapRef.get().isRecycled()){
			soundRightBitmapRef = new WeakReference<Bitmap>(BitmapFactory.decodeResource(
					getContext().getResources(), R.drawable.metronome_soud_right));
		}
		return soundRightBitmapRef.get();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order is texts, bitmaps, tracks, then the knob last, so the knob sits over the
		// track end.
		super.onDraw(canvas);
		paint.setTextSize(tempoSize);
		paint.setColor(tempoColor);
		canvas.drawText(tempoText, tempoX, tempoY, paint);
		
		paint.setTextSize(valueSize);
		paint.setColor(valueColor);
		canvas.drawText(valueText, valueX, valueY, paint);
		
		paint.setTextSize(animatoSize);
		paint.setColor(tempoColor);
		canvas.drawText(animatoText, animatoX, animatoY, paint);
		
		paint.setTextSize(beatNumberSize);
		paint.setColor(beatNumberColor);
		canvas.drawText(beatNumberText, beatNumberX, beatNumberY, paint);
		
		paint.setTextSize(beatDivSize);
		paint.setColor(beatDivColor);
		canvas.drawText(beatDivText, beatDivX, beatDivY, paint);
		
		paint.setTextSize(beatNameSize);
		paint.setColor(beatNameColor);
		canvas.drawText(beatNameText, beatNameX, beatNameY, paint);
		
		paint.setTextSize(chordSize);
		paint.setColor(chordColor);
		
		canvas.drawText(chordText,chordX, chordY, paint);
		
		//图片
		canvas.drawBitmap(getBeatBitmap(), null, beatBitmapRect, paint);
		canvas.drawBitmap(getSoundLeftBitmap(), null, soundLeftRect, paint);
		canvas.drawBitmap(getSoundRightBitmap(),null,soundRightRect,paint);
		
		//轨道
		paint.setColor(activeColor);
		canvas.drawRoundRect(leftTrackRect, cornerRadius, cornerRadius, paint);
		paint.setColor(inactiveColor);
		canvas.drawRoundRect(rightTrackRect, cornerRadius, cornerRadius, paint);
		
		// 可以拖动的东西
		paint.setColor(activeColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(knobX, knobY, knobRadius, paint);
	}

	/**
	 * Example: width 300, height 240, fraction 0.5 gives track x 37.5 to 262.5, split at 150, y
	 * 200 to 210, with the knob at (150, 205). postInvalidate schedules the redraw.
	 */
	private void updateTrack(float fraction) {
		float heightScaleFactor = 5.0f;
		float heightDivFactor = 6.0f;
		float trackTop = heightScaleFactor * height / heightDivFactor;
		float trackBottom = trackTop + cornerRadius;
		
		float activeTrackLeft = width / 2 - trackWidth / 2;
		float activeTrackRight = activeTrackLeft + trackWidth * fraction;
		
		float inactiveTrackLeft = activeTrackRight;
		// Mirrors the left margin, so the right end is always activeTrackLeft + trackWidth
		// whatever the fraction.
		float inactiveTrackRight = width - activeTrackLeft;
		
		leftTrackRect = new RectF(activeTrackLeft, trackTop, activeTrackRight, trackBottom);
		rightTrackRect = new RectF(inactiveTrackLeft, trackTop, inactiveTrackRight, trackBottom);
		// Update knob position
		knobX = leftTrackRect.right;
		knobY = leftTrackRect.centerY();
		
		postInvalidate();
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		float touchX = e.getX();
		float touchY = e.getY();
		// The hit box reaches two knob radii (40 pixels) from the knob centre on each axis.
		if (touchX > knobX - 2 * knobRadius && touchX < knobX + 2 * knobRadius
				&& touchY > knobY - 2 * knobRadius && touchY < knobY + 2 * knobRadius) {
			dragging = true;
		}
		// onTouchEvent ignores this result and returns true itself.
		return true;
		
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// On ACTION_DOWN this switch does nothing and the detector's onDown, called below,
			// arms dragging, so it is already set for the moves that follow.
			if (dragging) {
				setValueFromX(touchX, touchY);
			}
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			break;
		default:
			break;
		}
		gestureDetector.onTouchEvent(event);
		// Consuming every event keeps the later moves and the up event coming to this view.
		return true;
	}

	/**
	 * Clamps x to the track span, then fraction = (x - trackLeft) / trackWidth, which stays within
	 * 0 to 1. With width 300 the track spans 37.5 to 262.5: a touch at 300 gives 1.0, and a touch
	 * at 100 gives 62.5 / 225, about 0.278.
	 */
	private void setValueFromX(float touchX, float touchY) {
		float trackLeft = (width - trackWidth) / 2;
		float trackRight = width - trackLeft;
		if (touchX < trackLeft) {
			touchX = trackLeft;
		} else if (touchX > trackRight) {
			touchX = trackRight;
		}
		float fraciton = (touchX - trackLeft) / trackWidth;
		updateTrack(fraciton);
	}

}
