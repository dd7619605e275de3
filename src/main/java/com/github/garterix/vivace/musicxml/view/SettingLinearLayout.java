/*
 * Draws a floating settings panel of eight rows, one per SettingMode, each with a label and an
 * on/off icon, and turns a tap on a row into a toggle of the matching flag. onMeasure stores the
 * size in static fields and calls layoutRects, which fixes the panel rectangle, row height and
 * icon size. onDraw and onSingleTapUp then read those values, so a measure pass must come before
 * the first draw or tap. In onTouchEvent a press outside the panel is reported once to the
 * listener, and other events go to a GestureDetector whose single tap picks a row and calls
 * setBoolean, which notifies the listener and redraws.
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.util.CanvasHelper;

import java.lang.ref.WeakReference;

public class SettingLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener {
	/**
	 * Measured size, shared by every instance because the fields are static; written in onMeasure
	 * and read by layoutRects.
	 */
	public static int viewHeight;
	public static int viewWidth;
	private Paint paint;
	private GestureDetector gestureDetector;
	
	private float iconWidth;
	private float iconHeight;
	
	/**
	 * Weak references let the decoded icons be reclaimed; getIconBitmap decodes again when a
	 * reference is empty, cleared or recycled.
	 */
	private WeakReference<Bitmap> openIconRef;
	private WeakReference<Bitmap> closeIconRef;
	
	/**
	 * A row's index is this ordinal, so row 0 is SIX and row 7 is LISTEN, and onDraw draws exactly
	 * this many rows.
	 */
	public static enum SettingMode {
		SIX, FIVE, SIMPLE, LYRIC, CHORD, DRUM, MUSIC, LISTEN
	};
	
	private Bitmap getIconBitmap(boolean on) {
		Bitmap bitmap = null;
		if (on) {
			if (openIconRef == null || openIconRef.get() == null || openIconRef.get().isRecycled()) {
				openIconRef = new WeakReference<Bitmap>(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ease_open_icon));
			}
			 bitmap = openIconRef.get();
		}else {
			if (closeIconRef == null || closeIconRef.get() == null || closeIconRef.get().isRecycled()) {
				closeIconRef = new WeakReference<Bitmap>(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ease_close_icon));
			}
			bitmap = closeIconRef.get();
		}
		return bitmap;
	}
	
	/**
	 * Callers must pass 0 to 7; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private SettingMode modeAt(int index) {
		return SettingMode.values()[index];
	};
	
	private float rowHeight;
	private float maxLabelWidth;
	private float textHeight;
	private RectF iconBounds;
	private float columnX;
	
	private boolean sixLineOn;
	private boolean fiveLineOn;
	private boolean simpleOn;
	private boolean lyricOn;
	private boolean chordOn;
	private boolean drumOn;
	private boolean musicOn;
	/**
	 * Set once an outside press has been reported; onTouchEvent then ignores all input until
	 * show() clears it.
	 */
	private boolean controlOpened;
	
	private String getLabel(int index) {
		String label = "";
		switch (modeAt(index)) {
		case SIX:
			label = "六线谱";
			break;
		case FIVE:
			label = "五线谱";
			break;
		case SIMPLE:
			label = "简谱";
			break;
		case LYRIC:
			label = "歌词";
			break;
		case CHORD:
			label = "和弦";
			break;
		case DRUM:
			label = "鼓谱";
			break;
		case MUSIC:
			label = "播放模式";
			break;
		case LISTEN:
			label = "监听模式";
			break;
		default:
			break;
		}
		return label;
	}
	
	/**
	 * LISTEN has no flag of its own: it reads as the opposite of musicOn, so exactly one of the
	 * MUSIC and LISTEN rows shows as on.
	 */
	private boolean isEnabled(int index) {
		boolean on = false;
		switch (modeAt(index)) {
		case SIX:
			on = sixLineOn;
			break;
		case FIVE:
			on = fiveLineOn;
			break;
		case SIMPLE:
			on = simpleOn;
			break;
		case LYRIC:
			on = lyricOn;
			break;
		case CHORD:
			on = chordOn;
			break;
		case DRUM:
			on = drumOn;
			break;
		case MUSIC:
			on = musicOn;
			break;
		case LISTEN:
			on = !musicOn;
			break;
		default:
			break;
		}
		return on;
	}
	
	/**
	 * Flips the tapped row's flag, reports the new value if a listener is set, and requests a
	 * redraw through postInvalidate.
	 */
	private void setBoolean(int index) {
		switch (modeAt(index)) {
		case SIX:
			sixLineOn =  !sixLineOn;
			if (listener != null) listener.onSixLineChanged(sixLineOn);
			break;
		case FIVE:
			fiveLineOn =  !fiveLineOn;
			if (listener != null) listener.onFiveLineChanged(fiveLineOn);
			break;
		case SIMPLE:
			simpleOn = !simpleOn;
			if (listener != null) listener.onSimpleChanged(simpleOn);
			break;
		case LYRIC:
			lyricOn = !lyricOn;
			if (listener != null) listener.onLyricChanged(lyricOn);
			break;
		case CHORD:
			chordOn = !chordOn;
			if (listener != null) listener.onChordChanged(chordOn);
			break;
		case DRUM:
			drumOn = !drumOn;
			if (listener != null) listener.onDrumChanged(drumOn);
			break;
		case MUSIC:
			musicOn = !musicOn;
			if (listener != null) listener.onMusicChanged(musicOn);
			break;
		// Tapping LISTEN flips the same flag as MUSIC and reports it through onMusicChanged, so
		// the two rows always swap together.
		case LISTEN:
			musicOn = !musicOn;
			if (listener != null) listener.onMusicChanged(musicOn);
			break;
		default:
			break;
		}
		postInvalidate();
	}

	
	public interface SettingListener extends ViewListener {
		void onFiveLineChanged(boolean on);
		void onChordChanged(boolean on);
		void onSixLineChanged(boolean checked);
		void onSimpleChanged(boolean checked);
		void onLyricChanged(boolean checked);
		void onDrumChanged(boolean checked);
		void onMusicChanged(boolean checked);
	}
	
	private SettingListener listener;
	
	/**
	 * Re-arms outside-touch detection so the next press outside the panel is reported again.
	 */
	public void show() { 
		setVisibility(View.VISIBLE);
		controlOpened = false;
	}
	
	public void setListener(SettingListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Edges count as inside. Uses iconBounds from layoutRects, so it needs a prior measure pass.
	 */
	public boolean isOutside(float x, float y) {
		return x < iconBounds.left || x > iconBounds.right
				|| y < iconBounds.top || y > iconBounds.bottom;
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}
	
	public void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		
		setBackgroundColor(0x00000000);
		
		// The six-line row and play mode start on; chordOn keeps its field default of false.
		fiveLineOn = false;
		sixLineOn  = true;
		lyricOn   = false;
		simpleOn  = false;
		drumOn    = false;
		musicOn   = true;
		
		gestureDetector = new GestureDetector(getContext(), this);
		controlOpened = false;
	}
	
	/**
	 * Layout the panel's coordinates.
	 */
	public void layoutRects() {
		// All sizes derive from the static textSize, so a change to it needs a new layout pass;
		// the LISTEN label text is measured as the width reference for the label column.
		paint.setTextSize(textSize);
		maxLabelWidth = paint.measureText("监听模式");
		textHeight = -paint.ascent() + paint.descent();
		
		rowHeight = textHeight * 2.5f;
		
		final float PANEL_MARGIN = 20;
		// The panel sits below the top toolbar, using its static measured height plus a 30 px gap,
		// and is right-aligned 20 px from the view edge.
		final float PANEL_TOP = TopToolbarLinearLayout.viewHeight + PANEL_MARGIN + 10;
		float panelWidth = maxLabelWidth * 2.5f;
		float panelHeight = rowHeight * 8f;
		float panelLeft = viewWidth - PANEL_MARGIN - panelWidth;
		
		iconBounds = new RectF(panelLeft, PANEL_TOP, panelLeft + panelWidth, 
				PANEL_TOP + panelHeight);
		
		float columnWidth = viewWidth / 6f;
		// Centre of the last sixth of the width, shifted 20 px left and passed to drawPopup; for a
		// 600 px view this is 50 + 500 - 20 = 530.
		columnX = columnWidth / 2f + columnWidth * 5f - 20;
		
		iconWidth = maxLabelWidth * 5f / 7f;
		// Icon height keeps the open bitmap's aspect ratio: a 100 px label gives an icon about
		// 71.4 px wide, and a 60x30 bitmap then gives a 35.7 px height.
		iconHeight = iconWidth * getIconBitmap(true).getHeight() / getIconBitmap(true).getWidth();
	}
	
	public static int textSize = 25;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		CanvasHelper.drawPopup(canvas, paint, iconBounds, columnX, true); 
		
		// The label column starts one label width left of the panel centre, and the icon column
		// ends the same distance inside the right edge; a panel at x 0, 250 wide, with 100 px
		// labels puts labels at 25 and icon right edges at 225.
		float labelX = iconBounds.left + iconBounds.width() / 2f - maxLabelWidth;
		float IconRightX = iconBounds.right - (labelX - iconBounds.left);
		paint.setColor(Color.WHITE);
		for (int i = 0; i < 8; ++i) {
			// Half the text height below the row centre gives a baseline that roughly centres the
			// text; the icon is centred on the same row midline.
			float baseline = rowHeight * i + rowHeight / 2f + textHeight / 2f + iconBounds.top;
			float IconTopY = rowHeight * i + rowHeight / 2f - iconHeight / 2f + iconBounds.top;
			// draw text
			canvas.drawText(getLabel(i), labelX, baseline, paint);
			// draw icon
			boolean on = isEnabled(i);
			RectF iconBound = new RectF(IconRightX - iconWidth, IconTopY, 
					IconRightX, IconTopY + iconHeight);
			canvas.drawBitmap(getIconBitmap(on), null, iconBound, paint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
		viewWidth = getMeasuredWidth();
		layoutRects();
	}
	
	public SettingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		float y = e.getY();
		
		// Row from the distance below the panel top; with 40 px rows a tap 90 px below the top
		// gives index 2, the SIMPLE row. Only y is used.
		int index = (int)((y - iconBounds.top) / rowHeight);
		setBoolean(index);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true in every case, so this view consumes all touches, including those ignored
		// while controlOpened is set.
		if(!controlOpened) {
			float tx = event.getX();
			float ty = event.getY();
			// Only a press that starts outside the panel, with a listener set, triggers the
			// report; every other event feeds the gesture detector.
			if (event.getAction() == MotionEvent.ACTION_DOWN && isOutside(tx, ty)
					&& listener != null) {
					controlOpened = true;
					listener.onTouchOutside(R.id.ll_setting_control);
			}else
				gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
