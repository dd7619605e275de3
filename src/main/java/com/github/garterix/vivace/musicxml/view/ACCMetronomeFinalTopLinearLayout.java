/*
 * Draws one page of a metronome header that shows one of three views: a selector grid (beat counts
 * 0 to 6 or eight rhythm patterns), a single large tempo, beat or rhythm readout, or a default
 * panel with a tick ruler and a moving pointer. onLayout computes every rectangle and text
 * position through layoutElements, and onDraw picks what to paint from the mode flags set by the
 * enter/show methods. Pages are linked with bindLayouts, so a beat or rhythm chosen on one page is
 * pushed to its teammates and to the bottom layout. animateBeat runs a background thread that
 * walks the pointer across the ruler and asks for redraws until a newer animation or stopAnimation
 * ends it.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.canvas.BitmapLoader;
import com.github.garterix.vivace.musicxml.model.SelectableText;
import com.github.garterix.vivace.musicxml.model.StyledText;
import com.github.garterix.vivace.musicxml.util.HitTest;


/**
 * Taps reach this view through the GestureDetector built in the constructor, and only
 * onSingleTapUp acts on them. The other gesture callbacks return false or do nothing.
 */
public class ACCMetronomeFinalTopLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener {

	private Paint paint = new Paint();
	private GestureDetector gestureDetector;
	private float totalHeight, totalWidth;
	private Typeface typeface;
	/**
	 * currentBeat indexes beatTextBoxes (0 to 6) and currentRhythm selects a drawable and width
	 * ratio (0 to 7). Both are advanced with wraparound by nextBeat and nextRhythm.
	 */
	private int currentTempo, currentBeat, currentRhythm;
	private SelectableText[] beatTextBoxes;
	private float textBaseline, infoTextSize, bigTextSize, sevenTextSize;
	private int textColor, adjustColor;
	private int beatHighlightColor, beatNormalColor, selectBgColor;
	/**
	 * beatRects are the eight hit and background cells of the rhythm grid, in two rows of four.
	 * rhythmRects are the pattern bitmaps drawn centred inside those cells.
	 */
	private RectF[] beatRects, rhythmRects;
	private int scrollIndex;
	private ACCMetronomeStereoView stereoView;
	/**
	 * Set only by bindLayouts. The beat and rhythm setters and the tap handler use these teammates
	 * without null checks, so bindLayouts must run before any tap or select-mode update.
	 */
	private ACCMetronomeFinalTopLinearLayout prevLayout, tempoLayout, rhythmLayout;
	private ACCMetronomeFinalBottomLinearLayout bottomLayout;
	private boolean autoAdvance;
	private float contentWidth;
	private RectF contentRect, beatIconRect, rhythmIconRect, subdivisionRect, beatPrevRect, beatNextRect;
	private StyledText beatSubLabel, voiceMetroLabel, beatCountText, beatNumberText, rhythmValueText, bpmLabel, bpmValueText,
			rhythmLabel, tapTitleText, tapTempoText, tapAreaText, rhythmTitleLabel, subdivisionTitle, beatTitleLabel, tempoTitle,
			tempoNumberText, tempoLabel, beatTitle, rhythmTitle;
	private RectF rhythmNoteRect, tempoTapRect, arrowRect;
	private boolean beatMode, subdivisionSelectMode, rhythmSelectMode, tapAreaVisible, touchActive, initialized, pausedFlag,
			movingForward, stopAtEnd;
	private volatile boolean animating;
	private int[] beatGlowColors;
	private int[] rhythmGlowColors;
	private RectF rhythmIconFrame;
	/**
	 * Each animateBeat call increments this token. A running animation thread compares it with the
	 * value it started with and quits once they differ.
	 */
	private volatile int animationToken;
	private boolean selectMode, tapMode;
	private float lineWidth;
	private int blackLineColor;
	private int redLineColor;
	private float rowUnit;
	private int subdivisionCount;
	private int frameCounter = 0;
	/**
	 * currentBeatIndex and subBeatIndex are written by the animation thread and read by
	 * drawDefaultLayout: the pointer sits subBeatIndex sub-steps to the right of tick
	 * currentBeatIndex.
	 */
	private int currentBeatIndex;
	private int subBeatIndex;
	private int lastBeatIndex;
	private float subBeatOffset;
	private int fullScreenDuration;
	private int frameInterval;
	private float beatSpacing;

	/**
	 * Recomputed on every layout pass. Everything is placed relative to contentRect, which is
	 * centred horizontally and takes 75% of the width and the full height. Example: for an 800 x
	 * 600 view, contentRect runs from x 100 to 700 and has centre (400, 300).
	 */
	private void layoutElements() {
		float fullHeight = totalHeight;
		float contentWidth2 = totalWidth * 0.75f;
		float totalHeight3 = fullHeight;
		float halfContentWidth = contentWidth2 / 2;
		float halfWidth = totalWidth / 2;
		halfWidth = halfWidth - halfContentWidth;
		contentWidth = contentWidth2;
		contentRect = new RectF(halfWidth, 0, halfWidth + contentWidth2, totalHeight3);
		infoTextSize = getResources().getDimension(R.dimen.metronome_info_text_size);
		textColor = getResources().getColor(R.color.metronome_text_color);
		paint.setTextSize(infoTextSize);
		paint.measureText("M");
		Paint.FontMetricsInt infoMetrics = paint.getFontMetricsInt();
		// Half the sum of the font's top (negative) and bottom gives the offset from the baseline
		// to the text's vertical centre. Example: with top -40 and bottom 10 this gives -15.
		textBaseline = (infoMetrics.top + infoMetrics.bottom) / 2;
		adjustColor = getResources().getColor(R.color.metronome_adjust_color);
		bigTextSize = getResources().getDimension(R.dimen.metronome_info_big_text_size);
		beatTextBoxes = new SelectableText[7];
		sevenTextSize = getResources().getDimension(R.dimen.metronome_seven_number_text_size);
		paint.setTextSize(sevenTextSize);
		paint.setTypeface(typeface);
		float digitWidth = paint.measureText("0");
		Paint.FontMetricsInt digitMetrics = paint.getFontMetricsInt();
		paint.setTypeface(null);
		float digitBaseline = (digitMetrics.top + digitMetrics.bottom) / 2;
		// The seven digit cells share 7/8 of the content width. Example: 600 wide gives a 525 px
		// grid of 75 px cells starting at x 137.5. The cells are as tall as 4/3 of the digit text
		// size and are centred vertically.
		float gridWidth = contentWidth * 7 / 8;
		float cellWidth = gridWidth / 7;
		float gridLeft = contentRect.centerX() - gridWidth / 2;
		float gridTop = contentRect.centerY() - sevenTextSize * 2 / 3;
		float gridBottom = contentRect.centerY() + sevenTextSize * 2 / 3;
		for (int i = 0; i < 7; i++) {
			beatTextBoxes[i] = new SelectableText();
			beatTextBoxes[i].setText(Integer.toString(i));
			float cellLeft = i * cellWidth + gridLeft;
			RectF cellRect = new RectF(cellLeft, gridTop, cellLeft + cellWidth, gridBottom);
			beatTextBoxes[i].setBounds(cellRect);
			// Each digit is drawn at its cell centre minus half of the width of "0" and minus the
			// centre offset. Example: centre y 300 with offset -15 puts the baseline at 315, so
			// the glyph is centred in the cell.
			beatTextBoxes[i].setX(cellRect.centerX() - digitWidth / 2);
			beatTextBoxes[i].setY(cellRect.centerY() - digitBaseline);
		}
		beatHighlightColor = getResources().getColor(R.color.metronome_select_beat);
		beatNormalColor = Color.WHITE;
		selectBgColor = getResources().getColor(R.color.metronome_select_beat_bg);
		beatTitle = new StyledText();
		beatTitle.setText("BEAT");
		beatTitle.setColor(getResources().getColor(R.color.metronome_select_beat_note_color));
		beatTitle.setTextSizeValue(getResources().getDimension(R.dimen.metronome_seven_note_text_size));
		beatTitle.layout(paint, "BEAT", contentRect.centerX(), contentRect.centerY() - fullHeight / 3);
		// gridTop2 (a quarter of the height) is the row height of the rhythm grid. The SUBDIVISION
		// title sits 11/8 of a row above centre, just over the grid's first row, which starts one
		// row above centre.
		float gridTop2 = fullHeight / 4;
		rhythmTitle = new StyledText();
		rhythmTitle.copyFrom(beatTitle);
		rhythmTitle.layout(paint, "SUBDIVISION", contentRect.centerX(), contentRect.centerY() - gridTop2 * 11 / 8);
		beatRects = new RectF[8];
		// The rhythm grid uses 5/6 of the content width split into four columns. Index i goes in
		// column i % 4, and indices 4 to 7 go in the second row, directly below centre.
		float gridWidth2 = contentWidth * 5 / 6;
		float cellWidth2 = gridWidth2 / 4;
		float gridLeft2 = contentRect.centerX() - gridWidth2 / 2;
		float gridTop3 = contentRect.centerY() - gridTop2;
		for (int i = 0; i < 8; i++) {
			beatRects[i] = new RectF();
			beatRects[i].left = (i % 4) * cellWidth2 + gridLeft2;
			beatRects[i].right = beatRects[i].left + cellWidth2;
			float t2 = i > 3 ? gridTop2 : 0;
			beatRects[i].top = gridTop3 + t2;
			beatRects[i].bottom = beatRects[i].top + gridTop2;
			float cx = beatRects[i].centerX();
			float cy = beatRects[i].centerY();
		}
		// Pattern bitmaps are 5/8 of a cell's height. Their width comes from scaleByIndex for that
		// pattern, so each bitmap keeps its own proportions.
		float boxHeight = beatRects[0].height() * 5 / 8;
		rhythmRects = new RectF[8];
		for (int i = 0; i < beatRects.length; i++) {
			rhythmRects[i] = new RectF();
			float boxSide = scaleByIndex(boxHeight, i);
			rhythmRects[i].left = beatRects[i].centerX() - boxSide / 2;
			rhythmRects[i].right = beatRects[i].centerX() + boxSide / 2;
			rhythmRects[i].top = beatRects[i].centerY() - boxHeight / 2;
			rhythmRects[i].bottom = beatRects[i].centerY() + boxHeight / 2;
		}
		// The bottom quarter of the content area is the tap target that, in select mode, scrolls
		// to the tempo page. arrowRect centres the up-arrow in it.
		tempoTapRect = new RectF(contentRect.left, contentRect.bottom - contentRect.height() / 4,
				contentRect.right, contentRect.bottom);
		float arrowH = boxHeight / 3;
		arrowRect = new RectF(tempoTapRect.centerX() - boxHeight / 2, tempoTapRect.centerY() - arrowH / 2, tempoTapRect.centerX()
				+ boxHeight / 2, tempoTapRect.centerY() + arrowH / 2);
		float titleOffset = fullHeight / 3;
		rhythmTitleLabel = new StyledText();
		rhythmTitleLabel.setColor(textColor);
		rhythmTitleLabel.setTextSizeValue(infoTextSize);
		rhythmTitleLabel.layout(paint, "RHYTHM", contentRect.centerX(), contentRect.centerY() - titleOffset);
		subdivisionTitle = new StyledText();
		subdivisionTitle.setColor(textColor);
		subdivisionTitle.setTextSizeValue(beatTitle.getTextSize());
		subdivisionTitle.layout(paint, "SUBDIVISION", contentRect.centerX(), contentRect.centerY() + titleOffset);
		beatTitleLabel = new StyledText();
		beatTitleLabel.copyFrom(rhythmTitleLabel);
		beatTitleLabel.layout(paint, "BEAT", contentRect.centerX(), contentRect.centerY() - titleOffset);
		beatNumberText = new StyledText();
		beatNumberText.setTextSizeValue(getResources().getDimension(R.dimen.metronome_info_big_big_text_size));
		beatNumberText.setColor(adjustColor);
		beatNumberText.setTypeface(typeface);
		float midOffset = fullHeight / 4;
		voiceMetroLabel = new StyledText();
		// voiceMetroLabel is placed 3/8 of the height below centre.
		voiceMetroLabel.setColor(-3351245);
		voiceMetroLabel.setTextSizeValue(getResources().getDimension(R.dimen.metronome_info_text_size_12));
		voiceMetroLabel.layout(paint, "vocMetro", contentRect.centerX(), contentRect.centerY() + midOffset * 3 / 2);
		float leftA = contentWidth;
		float subRectLeft = contentRect.centerX() - leftA / 2;
		// The tick ruler spans the full content width and is one sixth of the height tall,
		// starting half its height below centre. Example: for height 600 it runs from y 350 to
		// 450.
		float subRectHeight = fullHeight / 6;
		float subRectTop = contentRect.centerY() + subRectHeight / 2;
		subdivisionRect = new RectF(subRectLeft, subRectTop, subRectLeft + leftA, subRectTop + subRectHeight);
		float leftB = contentWidth / 3;
		float infoRowA = (midOffset / 8 + fullHeight / 2) / 2;
		// rowUnit is a tenth of the height. The default panel places its labels, icons and arrows
		// in multiples of it.
		rowUnit = fullHeight / 10;
		beatSubLabel = new StyledText();
		beatSubLabel.copyFrom(rhythmTitleLabel);
		beatSubLabel.layout(paint, "BEAT", contentRect.left + contentRect.width() / 6, contentRect.top + rowUnit * 2);
		float labelW = paint.measureText("BEAT");
		// The pulldown icon starts after the label's measured width plus a gap of 1/8 of that
		// width. It is a quarter of the label width wide and 2/3 of that high, and is vertically
		// centred on the label row.
		float iconLeft = beatSubLabel.getX() + labelW + labelW / 8;
		float iconWidth = labelW / 4;
		float iconHeight = iconWidth * 2 / 3;
		float iconTop = contentRect.top + rowUnit * 2 - iconHeight / 2;
		beatIconRect = new RectF(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
		beatCountText = new StyledText();
		beatCountText.setColor(textColor);
		beatCountText.setTextSizeValue(getResources().getDimension(R.dimen.metronome_info_text_size_35));
		beatCountText.setTypeface(typeface);
		float arrowX = contentRect.left + contentWidth / 6;
		float arrowY = contentRect.top + rowUnit * 3;
		// The previous and next hit areas are squares whose side is a quarter of the content
		// height. They are centred one sixth of the width in from each side, three row units down.
		float arrowSize = contentRect.height() / 8;
		beatPrevRect = new RectF(arrowX - arrowSize, arrowY - arrowSize, arrowX + arrowSize, arrowY + arrowSize);
		float nextX = contentRect.left + (contentWidth - contentWidth / 6);
		beatNextRect = new RectF(nextX - arrowSize, arrowY - arrowSize, nextX + arrowSize, arrowY + arrowSize);
		bpmLabel = new StyledText();
		bpmLabel.setColor(textColor);
		bpmLabel.setTextSizeValue(infoTextSize);
		bpmLabel.layout(paint, "BPM", contentRect.centerX(), contentRect.centerY());
		bpmValueText = new StyledText();
		bpmValueText.setColor(adjustColor);
		bpmValueText.setTextSizeValue(bigTextSize);
		bpmValueText.setTypeface(typeface);
		// The BPM value is centred halfway between the top and the point half a ruler-height below
		// centre. The placeholder text is replaced by updateTempoText later in this method.
		bpmValueText.layout(paint, "120", contentRect.centerX(),
				contentRect.top + (fullHeight / 2 + subRectHeight / 2) / 2);
		rhythmValueText = new StyledText();
		rhythmValueText.copyFrom(beatSubLabel);
		rhythmLabel = new StyledText();
		rhythmLabel.copyFrom(beatSubLabel);
		rhythmLabel.layout(paint, "RHYTHM", contentRect.right - contentWidth / 6, contentRect.top + rowUnit * 2);
		// The rhythm icon width still uses labelW, the width measured for "BEAT", so both pulldown
		// icons are the same size whatever the rhythm label's width.
		float rhythmLabelW = paint.measureText(rhythmLabel.getText());
		float rhythmIconLeft = rhythmLabel.getX() + rhythmLabelW + rhythmLabelW / 8;
		float rhythmIconWidth = labelW / 4;
		float rhythmIconHeight = rhythmIconWidth * 2 / 3;
		float rhythmIconTop = contentRect.top + rowUnit * 2 - rhythmIconHeight / 2;
		rhythmIconRect = new RectF(rhythmIconLeft, rhythmIconTop, rhythmIconLeft + rhythmIconWidth, rhythmIconTop
				+ rhythmIconHeight);
		float noteH = rowUnit * 1.8f;
		float noteCX = contentRect.right - contentWidth / 6;
		float noteCY = contentRect.top + rowUnit * 3.5f;
		float noteW = scaleByIndex(noteH, currentRhythm);
		rhythmNoteRect = new RectF(noteCX - noteW / 2, noteCY - noteH / 2, noteCX + noteW / 2, noteCY + rowUnit / 2);
		lineWidth = getResources().getDimension(R.dimen.metronome_running_line_width);
		blackLineColor = getResources().getColor(R.color.metronome_running_line_black);
		redLineColor = getResources().getColor(R.color.metronome_running_line_red);
		fullScreenDuration = 300;
		frameInterval = 10;
		tempoTitle = new StyledText();
		tempoTitle.copyFrom(beatTitleLabel);
		tempoTitle.layout(paint, "TEMPO", contentRect.centerX(), contentRect.centerY() - titleOffset);
		tempoLabel = new StyledText();
		tempoLabel.copyFrom(subdivisionTitle);
		tempoNumberText = new StyledText();
		tempoNumberText.copyFrom(beatNumberText);
		tempoTapRect = new RectF(contentRect.left, contentRect.bottom - contentRect.height() / 4, contentRect.right,
				contentRect.bottom);
		// The tap-mode texts are created only if tapMode is already set when layout runs.
		// updateTempoText checks tapTempoText for null for that reason.
		if (tapMode) {
			tapTitleText = new StyledText();
			tapTitleText.setColor(textColor);
			tapTitleText.setTextSizeValue(getResources().getDimension(R.dimen.metronome_tap_text_size));
			tapTitleText.layout(paint, "测试速度为", contentRect.centerX(), contentRect.height() / 6);
			tapTempoText = new StyledText();
			tapTempoText.copyFrom(beatNumberText);
			tapAreaText = new StyledText();
			tapAreaText.setColor(textColor);
			tapAreaText.setTextSizeValue(getResources().getDimension(R.dimen.metronome_tap_text_size));
			tapAreaText.layout(paint, "连续轻拍空白区域", contentRect.centerX(), 5 * contentRect.height() / 6);
		}
		// These updates read the text objects, contentRect, subdivisionRect and rowUnit created
		// above, so they have to come after all of them.
		updateTempoText();
		updateBeatText();
		updateRhythmLayout();
		// beatSpacing, subdivisionCount and lastBeatIndex must all be set before animateBeat
		// runs, since its step count and pointer offsets come from them. For a 600 px wide
		// subdivisionRect, ticks fall every 15 px and each sub-step is 3 px.
		beatSpacing = subdivisionRect.width() / 40;
		subdivisionCount = 5;
		lastBeatIndex = 39;
		subBeatOffset = beatSpacing / subdivisionCount;
	}

	/**
	 * Resizes the small pattern bitmap on the default panel and the large centred frame used in
	 * the rhythm readout, both by scaleByIndex for currentRhythm. Example: content height 600
	 * gives a 200 px frame, which is about 81.8 px wide for pattern 0.
	 */
	private void updateRhythmLayout() {
		float noteH = rowUnit * 1.9f;
		float noteCX = contentRect.right - contentWidth / 6;
		float noteCY = contentRect.top + rowUnit * 3.5f;
		float noteW = scaleByIndex(noteH, currentRhythm);
		rhythmNoteRect = new RectF(noteCX - noteW / 2, noteCY - noteH / 2, noteCX + noteW / 2, noteCY + noteH / 2);
		float boxH = contentRect.height() / 3;
		float boxW = scaleByIndex(boxH, currentRhythm);
		float boxL = contentRect.centerX() - boxW / 2;
		float boxT = contentRect.centerY() - boxH / 2;
		rhythmIconFrame = new RectF(boxL, boxT, boxL + boxW, boxT + boxH);
		postInvalidate();
	}

	private BitmapLoader bitmapCache;

	//加载图像
	public Bitmap getCachedBitmap(int drawableId) {
		// BitmapLoader is created on first use and then reused for every bitmap this view draws.
		if (bitmapCache == null) bitmapCache = new BitmapLoader(getContext());
		return bitmapCache.getBitmap(drawableId);
	}


	private void drawTempoTexts(Canvas canvas) {
		tempoTitle.draw(canvas, paint);
		tempoLabel.draw(canvas, paint);
		tempoNumberText.draw(canvas, paint);
	}

	private void drawBeatTexts(Canvas canvas) {
		beatTitleLabel.draw(canvas, paint);
		beatNumberText.draw(canvas, paint);
	}
	//绘制节奏界面
	private void drawRhythmTexts(Canvas canvas) {
		rhythmTitleLabel.draw(canvas, paint);
		subdivisionTitle.draw(canvas, paint);
		paint.setColor(beatHighlightColor);
		// A LightingColorFilter with add 0 multiplies each bitmap channel by adjustColor, so the
		// white pattern art takes that colour. The filter is cleared afterwards so later draws are
		// not tinted.
		LightingColorFilter cf = new LightingColorFilter(adjustColor, 0);
		paint.setColorFilter(cf);
		canvas.drawBitmap(getCachedBitmap(rhythmDrawableId(currentRhythm)), null, rhythmIconFrame, paint);
		paint.setColorFilter(null);
	}
	//绘制节拍界面
	private void drawBeatGrid(Canvas canvas) {
		beatTitle.draw(canvas, paint);
		paint.setColor(selectBgColor);
		canvas.drawRoundRect(beatTextBoxes[currentBeat].getBounds(), sevenTextSize * 2 / 5, sevenTextSize * 2 / 5, paint);
		for (int i = 0; i < beatTextBoxes.length; i++) {
			paint.setTextSize(sevenTextSize);
			boolean isSelected = i == currentBeat;
			int color = isSelected ? beatHighlightColor : beatNormalColor;
			paint.setColor(color);
			paint.setTypeface(typeface);
			beatTextBoxes[i].draw(canvas, paint);
			paint.setTypeface(null);
		}
	}
	//绘制节奏选择界面
	private void drawRhythmGrid(Canvas canvas) {
		rhythmTitle.draw(canvas, paint);
		for (int i = 0; i < 0 + 8; i++) {
			boolean isSelected = i == currentRhythm;
			if (isSelected) {
				paint.setColor(selectBgColor);
				float radius = beatRects[currentRhythm].width() / 4;
				canvas.drawRoundRect(beatRects[i], radius, radius, paint);
				paint.setColor(beatHighlightColor);
				LightingColorFilter cf = new LightingColorFilter(beatHighlightColor, 0);
				paint.setColorFilter(cf);
				canvas.drawBitmap(getCachedBitmap(rhythmDrawableId(i)), null, rhythmRects[i], paint);
				paint.setColorFilter(null);
			} else {
				canvas.drawBitmap(getCachedBitmap(rhythmDrawableId(i)), null, rhythmRects[i], paint);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selectMode) {
			if (beatMode) {
				drawBeatGrid(canvas);
			} else {
				drawRhythmGrid(canvas);
			}
			drawArrow(canvas);
		} else if (tapMode) {
			if (tapAreaVisible) {
				drawTapText(canvas);
			} else if (rhythmSelectMode) {
				drawTempoTexts(canvas);
			} else if (beatMode) {
				drawBeatTexts(canvas);
			} else {
				drawRhythmTexts(canvas);
			}
		} else {
			drawDefaultLayout(canvas);
		}
	}

	private void drawTapText(Canvas canvas) {
		tapTitleText.draw(canvas, paint);
		tapAreaText.draw(canvas, paint);
		tapTempoText.draw(canvas, paint);
	}

	private void drawArrow(Canvas canvas) {
		canvas.drawBitmap(getCachedBitmap(R.drawable.metronome_arrow_up), null, arrowRect, paint);
	}

	/**
	 * Draws labels and pulldown icons, the tinted current pattern, and a ruler of 39 ticks at
	 * beatSpacing steps from the content's left edge.
	 */
	private void drawDefaultLayout(Canvas canvas) {
		paint.setColor(Color.RED);
		voiceMetroLabel.draw(canvas, paint);
		beatSubLabel.draw(canvas, paint);
		canvas.drawBitmap(getCachedBitmap(R.drawable.icon_pulldown), null, beatIconRect, paint);
		paint.setTypeface(typeface);
		beatCountText.draw(canvas, paint);
		bpmValueText.draw(canvas, paint);
		paint.setTypeface(null);
		bpmLabel.draw(canvas, paint);
		rhythmValueText.draw(canvas, paint);
		rhythmLabel.draw(canvas, paint);
		canvas.drawBitmap(getCachedBitmap(R.drawable.icon_pulldown), null, rhythmIconRect, paint);
		paint.setColor(textColor);
		LightingColorFilter cf = new LightingColorFilter(textColor, 0);
		paint.setColorFilter(cf);
		canvas.drawBitmap(getCachedBitmap(rhythmDrawableId(currentRhythm)), null, rhythmNoteRect, paint);
		paint.setColorFilter(null);
		float h = subdivisionRect.height() * 3 / 4;
		paint.setStrokeWidth(lineWidth);
		for (int i = 1; i < 40; i++) {
			float lineX = contentRect.left + beatSpacing * i;
			float lineBottom = subdivisionRect.bottom;
			// Ticks 1, 39 and every tenth tick run the full ruler height. The rest are 3/4 of it.
			// Example: with 15 px spacing, tick 10 sits 150 px from the left edge.
			boolean isFullLength = i % 10 == 0 || i == 1 || i == 39;
			float lineTop = isFullLength ? subdivisionRect.top : lineBottom - h;
			int lineColor = blackLineColor;
			if (animating && i == currentBeatIndex) {
				float half = beatSpacing / 2;
				// The pointer is one tick spacing wide, centred on the tick and shifted right by
				// subBeatIndex sub-steps. Example: spacing 15, sub-step 3 and subBeatIndex 2 put
				// it from lineX - 1.5 to lineX + 13.5.
				float pointerLeft = lineX - half + subBeatOffset * subBeatIndex;
				float pointerRight = pointerLeft + half * 2;
				// Height is the width times 129/27, so a 15 px pointer is about 71.7 px tall. Its
				// bottom is 20% of the ruler height plus 1/20 of its own height below the ruler's
				// bottom edge.
				float pointerSize = (half * 2 * 129) / 27;
				float offset = pointerSize / 20 + (subdivisionRect.bottom + subdivisionRect.height() * 0.2f);
				float pointerTop = offset - pointerSize;
				float pointerBottom = offset;
				RectF pointerRect = new RectF(pointerLeft, pointerTop, pointerRight, pointerBottom);
				canvas.drawBitmap(getCachedBitmap(R.drawable.music_kit_pointer), null, pointerRect, paint);
			}
			// the tick under the pointer is hidden while it sits exactly on it
			boolean skip = animating && i == currentBeatIndex && subBeatIndex == 0;
			if (!skip) {
				paint.setColor(lineColor);
				canvas.drawLine(lineX, lineBottom, lineX, lineTop, paint);
			}
		}
	}

	//计算图片的缩放大小
	private float scaleByIndex(float baseHeight, int index) {
		float result;
		switch (index) {
			case 0:
				result = (baseHeight * 27f) / 66f;
				break;
			case 1:
				result = (baseHeight * 54f) / 66f;
				break;
			case 2:
				result = (baseHeight * 69f) / 66f;
				break;
			case 3:
				result = (baseHeight * 66f) / 75f;
				break;
			case 4:
				result = (baseHeight * 72f) / 75f;
				break;
			case 5:
				result = (baseHeight * 72f) / 75f;
				break;
			case 6:
				result = (baseHeight * 78f) / 75f;
				break;
			default:
				result = (baseHeight * 93f) / 72f;
				break;
		}
		return result;
	}

	/**
	 * Maps a rhythm index to its pattern drawable, in the same order scaleByIndex uses for ratios.
	 * Index 7 and any other value fall to the four-note pattern.
	 */
	private int rhythmDrawableId(int index) {
		int resId;
		switch (index) {
			case 0:
				resId = R.drawable.metronome_beat;
				break;
			case 1:
				resId = R.drawable.metronome_beat_beat;
				break;
			case 2:
				resId = R.drawable.metronome_rest_beat;
				break;
			case 3:
				resId = R.drawable.metronome_beat_beat_beat;
				break;
			case 4:
				resId = R.drawable.metronome_rest_beat_beat;
				break;
			case 5:
				resId = R.drawable.metronome_beat_rest_beat;
				break;
			case 6:
				resId = R.drawable.metronome_beat_beat_rest;
				break;
			default:
				resId = R.drawable.metronome_beat_beat_beat_beat;
				break;
		}
		return resId;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		totalHeight = b - t;
		totalWidth = r - l;
		layoutElements();
	}


	public void enterSelectMode() {
		selectMode = true;
		setBackgroundResource(R.drawable.metronome_top_background);
	}

	public void enterTapMode() {
		setBackgroundColor(Color.WHITE);
		tapMode = true;
		selectMode = false;
	}

	public void exitTapMode() {
		tapMode = false;
		selectMode = false;
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Returns the sub-mode flags to the beat view and clears the tap area and both selection
	 * sub-modes.
	 */
	public void resetMode() {
		beatMode = true;
		tapAreaVisible = false;
		subdivisionSelectMode = false;
		rhythmSelectMode = false;
		postInvalidate();
	}

	public void showTapMode() {
		tapAreaVisible = true;
		postInvalidate();
	}

	public void showBeatMode() {
		beatMode = true;
		postInvalidate();
	}

	public void hideBeatMode() {
		beatMode = false;
		postInvalidate();
	}

	public void showRhythmSelect() {
		beatMode = false;
		subdivisionSelectMode = true;
		rhythmSelectMode = false;
		tapAreaVisible = false;
		postInvalidate();
	}

	public void showTempoSelect() {
		beatMode = false;
		subdivisionSelectMode = false;
		rhythmSelectMode = true;
		tapAreaVisible = false;
		postInvalidate();
	}

	/**
	 * The texts are laid out again only when the tempo actually changes, so repeating the same
	 * value does not cause a redraw.
	 */
	public void setTempo(int t) {
		if (currentTempo != t) {
			currentTempo = t;
			updateTempoText();
		}
	}

	/**
	 * In select mode the beat is pushed to the tempo and rhythm teammates first, so those pages
	 * show the same value. A teammate forwards it again only if it is itself in select mode.
	 */
	public void setBeat(int beat) {
		if (selectMode) {
			tempoLayout.setBeat(beat);
			rhythmLayout.setBeat(beat);
		}
		currentBeat = beat;
		updateBeatText();
	}

	public void setRhythm(int value) {
		if (selectMode) {
			tempoLayout.setRhythm(value);
			rhythmLayout.setRhythm(value);
		}
		currentRhythm = value;
		updateRhythmLayout();
	}

	/**
	 * Lays out the tempo number and its Italian marking on both the readout and the default panel.
	 * The text objects come from layoutElements, so this has to run after the first layout.
	 */
	public void updateTempoText() {
		tempoNumberText.layout(paint, Integer.toString(currentTempo), contentRect.centerX(), contentRect.centerY());
		bpmValueText.layout(paint, Integer.toString(currentTempo), contentRect.centerX(),
				contentRect.top + (contentRect.height() / 2 + subdivisionRect.height() / 2) / 2);
		tempoLabel.layout(paint, getCurrentTempoString(), contentRect.centerX(),
				contentRect.centerY() + contentRect.height() / 3);
		rhythmValueText.layout(paint, getCurrentTempoString(), contentRect.centerX(), contentRect.top + rowUnit);
		if (tapMode && tapTempoText != null) {
			tapTempoText.layout(paint, Integer.toString(getCurrentTempo()), contentRect.centerX(), contentRect.centerY());
		}
		postInvalidate();
	}

	/**
	 * Picks the first marking whose upper bound is at or above the tempo. Example: 108 gives
	 * "Allegretto", 109 gives "Animato", and anything above 184 gives "Prestissimo".
	 */
	private String getCurrentTempoString() {
		return currentTempo <= 40 ? "Grave" : currentTempo <= 46 ? "Largo" : currentTempo <= 52 ? "Lento"
				: currentTempo <= 56 ? "Adagio" : currentTempo <= 60 ? "Larghetto" : currentTempo <= 66 ? "Andante"
						: currentTempo <= 69 ? "Andantin" : currentTempo <= 76 ? "Sostenuto" : currentTempo <= 80 ? "Comodo"
								: currentTempo <= 84 ? "Maetoso" : currentTempo <= 88 ? "Moderato" : currentTempo <= 108 ? "Allegretto"
										: currentTempo <= 120 ? "Animato" : currentTempo <= 132 ? "Allegro" : currentTempo <= 152 ? "All vivace"
												: currentTempo <= 160 ? "Viace" : currentTempo <= 184 ? "Presto" : "Prestissimo";
	}

	public void updateBeatText() {
		beatCountText.layout(paint, Integer.toString(currentBeat), contentRect.left + contentRect.width() / 6, contentRect.top
				+ contentRect.height() / 10 * 3.5f);
		beatNumberText.layout(paint, Integer.toString(currentBeat), contentRect.centerX(), contentRect.centerY());
		postInvalidate();
	}

	public int getCurrentBeat() {
		return currentBeat;
	}

	public int getCurrentRhythm() {
		return currentRhythm;
	}

	public int getCurrentTempo() {
		return currentTempo;
	}

	public String getName() {
		return selectMode ? "选择界面" : tapMode ? "调整界面" : "详情界面";
	}

	public int getScrollIndex() {
		return scrollIndex;
	}

	public float getTotalHeight() {
		return totalHeight;
	}

	public float getTotalWidth() {
		return totalWidth;
	}

	/**
	 * Advances through the seven beat values with wraparound from 6 back to 0. Switching to the
	 * beat view means the next draw shows the new value.
	 */
	public void nextBeat() {
		autoAdvance = false;
		beatMode = true;
		pausedFlag = false;
		if (currentBeat == 6) {
			setBeat(0);
		} else {
			setBeat(currentBeat + 1);
		}
	}

	/**
	 * Cycles the eight patterns from 7 back to 0 and switches the view away from beats. setRhythm
	 * also resizes the pattern frames.
	 */
	public void nextRhythm() {
		pausedFlag = false;
		autoAdvance = false;
		beatMode = false;
		if (currentRhythm == 7) {
			currentRhythm = 0;
			setRhythm(0);
		} else {
			setRhythm(currentRhythm + 1);
		}
	}

	/**
	 * Each call reverses direction by flipping movingForward, so successive calls sweep the
	 * pointer back and forth. Both loops cover 191 positions from tick 1 sub-step 0 to tick 39
	 * sub-step 0.
	 */
	public void animateBeat(final int totalTime, final boolean reverse) {
		animating = true;
		animationToken++;
		movingForward = !movingForward;
		stopAtEnd = reverse;
		final int durationMs = totalTime;
		final int startToken = animationToken;
		new Thread() {

			@Override
			public void run() {
				int count = lastBeatIndex - 1;
				int totalBeats = count * subdivisionCount;
				// With lastBeatIndex 39 and five sub-steps this is 38 x 5 = 190 steps. Example:
				// 1900 ms sleeps 10 ms per step. The integer division rounds down, so durations
				// under 190 ms do not pause at all.
				int sleepTime = durationMs / totalBeats;
				// a newer animation or a stop ends this loop
				int loopToken = startToken;
				if (movingForward) {
					currentBeatIndex = 39;
					// Counting down from 195 to 5, i / 5 gives the tick and i % 5 the sub-step. So
					// 195 gives tick 39 sub-step 0, 194 gives tick 38 sub-step 4, and so on down
					// to tick 1.
					for (int i = totalBeats + subdivisionCount; i > subdivisionCount - 1; i--) {
						if (loopToken == animationToken && animating) {
							currentBeatIndex = i / subdivisionCount;
							subBeatIndex = i % subdivisionCount;
							postInvalidate();
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else break;
					}
				} else {
					// Counts up from 5 to 195, moving the pointer from tick 1 to tick 39 through
					// the same positions in reverse order.
					for (int i = subdivisionCount; i < totalBeats + subdivisionCount + 1; i++) {
						if (loopToken == animationToken && animating) {
							currentBeatIndex = i / subdivisionCount;
							subBeatIndex = i % subdivisionCount;
							postInvalidate();
							try {
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else break;
					}
				}
			}
		}.start();
	}

	/**
	 * Clearing animating stops the thread at its next check and hides the pointer on the next
	 * draw, so the tick under it reappears.
	 */
	public void stopAnimation() {
		animating = false;
		postInvalidate();
	}

	/**
	 * Scrolls the shared stereo view to the index this page was bound with.
	 */
	public void syncScroll() {
		stereoView.scrollToIndex(scrollIndex);
	}

	/**
	 * teamMates must hold at least three layouts, in the order previous, tempo, rhythm.
	 */
	public void bindLayouts(int scrollIndex, ACCMetronomeFinalBottomLinearLayout bottomLayout, ACCMetronomeStereoView stereoView,
			ACCMetronomeFinalTopLinearLayout... teamMates) {
		this.scrollIndex = scrollIndex;
		this.bottomLayout = bottomLayout;
		this.stereoView = stereoView;
		prevLayout = teamMates[0];
		tempoLayout = teamMates[1];
		rhythmLayout = teamMates[2];
	}

	/**
	 * Defaults are tempo 108, beat 4 and the beat view. The digit typeface is loaded once from the
	 * app assets and shared by every text drawn in it.
	 */
	public ACCMetronomeFinalTopLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		autoAdvance = true;
		currentTempo = 108;
		gestureDetector = new GestureDetector(context, this);
		beatGlowColors = new int[]{452919296, 872349696, 1308557312, 1727987712, -R.attr.controller_layout_id,
				-1711341568, -1275133952, -855703552, -419495936, -65536, -419495936, -855703552, -1275133952,
				-1711341568, -R.attr.controller_layout_id, 1727987712, 1308557312, 872349696, 452919296};
		rhythmGlowColors = new int[]{436272896, 855703296, 1291910912, 1711341312, -2147418368, -1727987968, -1291780352,
				-872349952, -436142336, -16711936, -436142336, -872349952, -1291780352, -1727987968, -2147418368, 1711341312,
				1291910912, 855703296, 436272896};
		typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/DINEngschrift-Alternate.otf");
		initialized = true;
		autoAdvance = false;
		beatMode = true;
		currentBeat = 4;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		float x = e.getX();
		float y = e.getY();
		if (selectMode) {
			if (HitTest.contains(tempoTapRect, x, y)) {
				tempoLayout.syncScroll();
				return true;
			}
			if (beatMode) {
				for (int i = 0; i < beatTextBoxes.length; i++) {
					if (HitTest.contains(beatTextBoxes[i].getBounds(), x, y)) {
						setBeat(i);
						bottomLayout.setBeat(i);
					}
				}
			} else {
				for (int i = 0; i < beatRects.length; i++) {
					if (HitTest.contains(beatRects[i], x, y)) {
						setRhythm(i);
						bottomLayout.setRhythm(i);
					}
				}
			}
		} else if (!tapMode) {
			if (HitTest.contains(beatPrevRect, x, y)) {
				prevLayout.syncScroll();
				prevLayout.showBeatMode();
				return true;
			} else if (HitTest.contains(beatNextRect, x, y)) {
				prevLayout.syncScroll();
				prevLayout.hideBeatMode();
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				touchActive = false;
				postInvalidate();
				break;
			default:
				break;
		}
		return true;
	}
}
