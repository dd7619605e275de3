/*
 * Lays out and draws the guitar TAB part of a MusicXML score as a horizontal strip for a game
 * view. setScore picks the first part that has a TAB clef and builds a GameLayout with one cell
 * per measure. setStringLineRectF must come after it: it sets the string spacing, numbers the
 * measures and lays each one out into a MeasureBlock. Each block holds NoteBoxes whose rectangles
 * and start/end fractions come from running note durations. dispatchDraw then paints every block
 * (beat lines, bar line, measure number, and coloured note boxes moved onto their string) and any
 * chord drawers found in fretGrid.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralleza.R;
import com.b.view.util.CollectionUtils;
import com.github.garterix.vivace.musicxml.layout.ChordDrawer;
import com.github.garterix.vivace.musicxml.layout.GameLayout;
import com.github.garterix.vivace.musicxml.layout.GameMusicInfoConfig;
import com.github.garterix.vivace.musicxml.layout.MeasureBlock;
import com.github.garterix.vivace.musicxml.layout.NoteBox;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.AttributesParser;
import com.github.garterix.vivace.musicxml.model.Harmony;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.Tempo;
import com.github.garterix.vivace.musicxml.model.TimeSignature;

import java.util.ArrayList;
import java.util.List;

public class ACCGameRealNoteLinearLayout extends ACCBaseLinearLayout {

	// 音块颜色：{ 激活, 未激活 }
	public static int[][] fingerColors = { { 0xFF05B8F9, 0x8005B8F9 },
			{ 0xFFEE5500, 0x80EE5500 }, { 0xFFFFCC00, 0x80FFCC00 },
			{ 0xFFCCDD33, 0x80CCDD33 } };

	// 谱面配置数据
	private GameMusicInfoConfig gameMusicInfo;
	/**
	 * Set by computeTempo, which falls back to 120. currentTempo starts equal to it and is the
	 * value the scroll view reads to pace its animation.
	 */
	private int tempo;
	private int currentTempo;
	/**
	 * The gap between two string lines: one fifth of the string area's height. It also sets box
	 * height, corner radius and text size.
	 */
	private float linePerHeight;
	private float defaultLinePerHeight;

	private RectF stringLineRect;
	private RectF lyricRect;
	private RectF chordRect;
	private String placeholderLyric;

	/**
	 * The distance between beat lines, read from a dimension resource in setScore. A measure cell
	 * is this width times the number of beats.
	 */
	private float verticalFretLineWidth; // 品丝宽度

	// 和弦绘制
	private ChordDrawer[][] fretGrid;
	/**
	 * Its single entry is created in the constructor so that setChordRectF can bind it to a
	 * rectangle.
	 */
	private ChordDrawer[] chordRenderers = new ChordDrawer[1];

	// 乐谱数据
	private ScoreRoot score;

	public ACCGameRealNoteLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		chordRenderers[0] = new ChordDrawer();

		placeholderLyric = "一千年 以后    世界  早已   没有我  ab  CD   一千年 以后    世界  早已   没有我  ab  CD";

		// The shared paint keeps this width for the beat and bar lines drawn in drawMeasure.
		paint.setStrokeWidth(2f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Width is the whole score plus two and a half cells of trailing space; without a score
		// the default measurement is kept.
		if (gameMusicInfo == null) {
			return;
		}
		setMeasuredDimension((int) (gameMusicInfo.getLayout().getTotalWidth() + gameMusicInfo
				.getLayout().getCellWidth() * 2.5f), getMeasuredHeight());
	}

	/**
	 * Draws one laid-out measure. The block's geometry comes from layoutMeasure, and its note data
	 * is read back from the part's measure at the same index.
	 */
	private void drawMeasure(Canvas canvas, MeasureBlock measure) {

		paint.setColor(getResources().getColor(
				R.color.score_game_guitar_line_color));
		// draw line and number
		for (int i = 1; i < gameMusicInfo.getLayout().getBeats(); i++) {
			float x = measure.getBounds().left + verticalFretLineWidth * i;
			canvas.drawLine(x, stringLineRect.top, x, stringLineRect.bottom, paint);
		}
		// draw middle line
		float x = measure.getBounds().right;
		paint.setColor(getResources().getColor(
				R.color.score_game_guitar_middle_vertical_bar));
		canvas.drawLine(x, stringLineRect.top, x, stringLineRect.bottom, paint);

		paint.setTextSize(linePerHeight / 2);
		paint.setColor(0x20ffffff);
		// draw number
		float horizontalOffset = linePerHeight / 2;
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// -(bottom + top) / 2 shifts the baseline so the glyphs are centred on y. y is half a line
		// above the block, so the number sits above the first string.
		float textOffsetY = -(fontMetrics.bottom + fontMetrics.top) / 2;
		float y = textOffsetY + (measure.getBounds().top - linePerHeight / 2);
		// Indexes start at 0, so the label shown is one higher.
		canvas.drawText(Integer.toString(measure.getIndex() + 1),
				measure.getBounds().left + horizontalOffset, y, paint);

		// draw NoteBox
		Measure measureSrc = gameMusicInfo.getPart().getMeasures()
				.get(measure.getIndex());
		List<NoteBox> boxes = measure.getNoteBoxes();

		// Chord notes reuse the previous box, so index must follow the same counting as
		// layoutMeasure; a measure that opens with a chord note would read index -1. Rests have no box.
		int index = -1;
		for (Note note : measureSrc.getNotes()) {
			if (note.getRest() != null) {
				continue;
			}
			// 和弦音和休止符沿用前一个音块
			if (note.isChord() == false && note.getRest() == null) {
				index++;
			}
			NoteBox box = boxes.get(index);
			RectF rect = box.getRect();

			int fingerIndex = 0;
			int string = note.getNotations().getTechnical().getString();
			// 按弦号把音块移到对应的弦上
			rect.offset(0, linePerHeight * (string - 1)
					+ (stringLineRect.top - rect.top - linePerHeight / 2));
			// Strings 1 to 3 map to colour rows 1 to 3; every other string uses row 0.
			if (string == 3) {
				fingerIndex = 3;
			} else if (string == 2) {
				fingerIndex = 2;
			} else if (string == 1) {
				fingerIndex = 1;
			}

			// 设置音块颜色
			int color;
			if (box.isHit()) {
				if (box.isWrong()) {
					color = 0xffff0000;
				} else {
					color = 0xff00ff00;
				}
			} else {
				// With a time division set, it must lie from 1 to 4, because fingerColors has four
				// rows.
				if (note.getTimeDivision() != null) {
					if (box.isActive()) {
						color = fingerColors[note.getTimeDivision() - 1][0];
					} else {
						color = fingerColors[note.getTimeDivision() - 1][1];
					}
				} else {
					// 按弦号取颜色
					if (box.isActive()) {
						color = fingerColors[fingerIndex][0];
					} else {
						color = fingerColors[fingerIndex][1];
					}
				}
			}

			paint.setColor(color);
			canvas.drawRoundRect(rect, linePerHeight / 2, linePerHeight / 2, paint);

			// 绘制品位数字
			paint.setTextSize(linePerHeight / 2);
			paint.setColor(0xffeeeeee);

			String text = Integer.toString(note.getNotations().getTechnical()
					.getFret());
			// Half the text width and the baseline shift together centre the fret number in the
			// box.
			float offsetX = paint.measureText(text) / 2;
			Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

			float textOffsetNoteY = -(fontMetricsInt.bottom + fontMetricsInt.top) / 2;

			canvas.drawText(
					Integer.toString(note.getNotations().getTechnical()
							.getFret()), rect.centerX() - offsetX, rect.centerY()
							+ textOffsetNoteY, paint);
		}
	}

	/**
	 * Builds the MeasureBlock and NoteBoxes for one measure and appends them to the layout. The
	 * measure number must already be set, because it fixes both the position and the fretGrid row.
	 */
	private void layoutMeasure(Measure measure) {
		MeasureBlock measureLayout = new MeasureBlock();
		// The measure's length in sixteenth notes, so that the ratios below run from 0 to 1 across it
		measureLayout.setDivisionCount(gameMusicInfo.getLayout().getBeats() * 16
				/ gameMusicInfo.getLayout().getBeatUnit());
		RectF r = new RectF();
		// Measures are numbered from 0, so cell n spans from n to n+1 cell widths.
		r.left = gameMusicInfo.getLayout().getCellWidth() * measure.getNumber();
		r.right = r.left + gameMusicInfo.getLayout().getCellWidth();
		r.top = stringLineRect.top;
		r.bottom = stringLineRect.bottom;
		measureLayout.setBounds(r);
		measureLayout.setStartX(gameMusicInfo.getLayout().getStartOffset());
		// Start and end are fractions of the whole score. Measure 2 of 10 columns runs from 0.2 to
		// 0.3.
		measureLayout.setStartX((measure.getNumber() * 1.0f)
				/ gameMusicInfo.getLayout().getColumnCount());
		measureLayout
				.setEndX(((measure.getNumber() + 1) * 1.0f)
						/ gameMusicInfo.getLayout().getColumnCount());
		measureLayout.setIndex(measure.getNumber());

		gameMusicInfo.getLayout().getMeasureBlocks().add(measureLayout);

		measureLayout.setNoteBoxes(new ArrayList<NoteBox>());
		// layout chords
		List<Harmony> harmoies = measure.getHarmonies();
		if (harmoies != null && harmoies.size() > 0) {
			fretGrid[measure.getNumber()] = new ChordDrawer[harmoies.size()];
			for (Harmony chord : harmoies) {
			}
		}

		// Divisions are ticks per quarter note; 4 is the fallback when the measure gives none.
		int divisions = 4;
		if (measure.getAttributes() != null
				&& measure.getAttributes().getDivisions() != 0) {
			divisions = measure.getAttributes().getDivisions();
		} else {
			divisions = 4;
		}
		// layout note
		int duration = 0;
		// notesCount counts every note, including rests and chord notes. noteIndex therefore
		// indexes measure.getNotes() directly, which is what drawMeasure and the scroll view rely
		// on.
		int notesCount = -1;
		int noteBoxIndex = -1;
		for (Note note : measure.getNotes()) {
			notesCount++;
			if (note.isChord() == false && note.getRest() == null) {
				noteBoxIndex++;
			} else {
				// a rest has no box but still takes its time in the measure
				if (note.isChord() == false) {
					duration = duration + note.getDuration();
				}
				continue;
			}

			NoteBox box = new NoteBox();
			box.setNoteIndex(notesCount);
			box.setIndex(noteBoxIndex);

			if (note.getTimeModification() != null) {
			}

			// 音符起点在小节中所占的比例
			float startRatio = (duration * 1.0f) * 4 / (measureLayout.getDivisionCount() * divisions);
			float startX = measureLayout.getBounds().left
					+ gameMusicInfo.getLayout().getCellWidth() * startRatio;

			float width = gameMusicInfo.getLayout().getCellWidth() * note.getDuration() * 1.0f * 4
					/ (measureLayout.getDivisionCount() * divisions);

			float endX = width + startX;

			// Scaled by the column count and shifted by the measure start. For example, ratio 0.25
			// in measure 2 of 10 gives 0.025 + 0.2 = 0.225 of the score.
			box.setMinX(startRatio / gameMusicInfo.getLayout().getColumnCount()
					+ measureLayout.getStartX());

			box.setRect(new RectF(startX, stringLineRect.top - linePerHeight
					* 0.5f, endX, stringLineRect.top + linePerHeight * 0.5f));

			// Chord notes never reach this line, as they share the time of the note before them.
			duration = duration + note.getDuration();

			float endRatio = duration * 1.0f * 4 / (measureLayout.getDivisionCount() * divisions);
			box.setMaxX(endRatio / gameMusicInfo.getLayout().getColumnCount()
					+ measureLayout.getStartX());

			measureLayout.getNoteBoxes().add(box);
		}
		// This runs once per measure and gives the same result each time, since it reads only the
		// first measure.
		computeTempo();
	}

	/**
	 * The tempo comes from the first measure of the first part: its sound first, then its
	 * direction's tempo, else 120.
	 */
	private void computeTempo() {
		Measure measureSrc = score.getParts().get(0).getMeasures().get(0);

		Tempo temp = measureSrc.getSound();
		if (temp == null && measureSrc.getDirection() != null) {
			temp = measureSrc.getDirection().getTempo();
		}

		if (temp != null) {
			tempo = temp.getTempo();
		} else {
			tempo = 120;
		}

		currentTempo = tempo;
	}

	/**
	 * Keeps the score and builds the game layout. With no TAB part, or a TAB part without
	 * measures, it returns and leaves gameMusicInfo unchanged.
	 */
	public void setScore(ScoreRoot data) {
		score = data;
		// 查找包含 TAB 谱号的声部
		Part guitarPart = null;
		for (Part part : data.getParts()) {
			for (Measure m : part.getMeasures()) {
				if (m.getAttributes() == null) {
					continue;
				}

				if (m.getAttributes().getClef() == null
						|| m.getAttributes().getClef().getSign() == null) {
					continue;
				}

				if ("TAB".equals(m.getAttributes().getClef().getSign())) {
					guitarPart = part;
					break;
				}
			}

			if (guitarPart != null) {
				break;
			}
		}

		if (guitarPart == null
				|| CollectionUtils.isEmpty(guitarPart.getMeasures())) {
			return;
		}

		gameMusicInfo = new GameMusicInfoConfig();
		GameLayout songLayout = new GameLayout();
		gameMusicInfo.setPart(guitarPart);

		// The time signature is read from the first part's first measure, not from the TAB part,
		// so that measure must carry attributes with a time element.
		TimeSignature time = score.getParts().get(0).getMeasures().get(0)
				.getAttributes().getTime();
		// One column per measure; with 4/4 this gives a cell width of 4 fret widths and a total
		// width of one cell per measure.
		songLayout.setColumnCount(guitarPart.getMeasures().size());
		songLayout.setBeats(time.getBeats());
		songLayout.setBeatUnit(time.getBeatType());
		songLayout.setMeasureBlocks(new ArrayList<MeasureBlock>());
		songLayout.setMeasureCount(guitarPart.getMeasures().size());

		// In 4/4, the cell width is 4 fret widths and the total width is one cell per measure.
		verticalFretLineWidth = getResources().getDimension(
				R.dimen.score_game_per_fret);
		songLayout.setCellWidth(verticalFretLineWidth * songLayout.getBeats());

		songLayout
				.setTotalWidth(songLayout.getCellWidth() * songLayout.getColumnCount());
		songLayout.setBounds(new RectF(0, 0, viewWidth, songLayout
				.getTotalWidth()));

		gameMusicInfo.setLayout(songLayout);

		// One row per column, indexed by measure number in layoutMeasure, so there is one row
		// per measure.
		fretGrid = new ChordDrawer[songLayout.getColumnCount()][];
	}

	/**
	 * 绑定和弦的显示区域
	 */
	public void setChordRectF(RectF rect) {
		chordRect = rect;
		chordRenderers[0].setBounds(chordRect);
		TabStaffLayout layout = new TabStaffLayout();
		layout.setPadding(2f);
		layout.setPaint(new Paint());
		layout.setRightMargin(20f);
		layout.setLeftMargin(30f);
		chordRenderers[0].setChordByName("C major", layout);
	}

	/**
	 * 绑定弦的区域
	 */
	public void setStringLineRectF(RectF rect) {

		// Six string lines leave five gaps, hence the division by 5.
		stringLineRect = rect;

		linePerHeight = stringLineRect.height() / 5;
		defaultLinePerHeight = linePerHeight;
		// Without a TAB part there are no measures to lay out.
		if (gameMusicInfo == null) {
			return;
		}
		int index = 0;
		// Measures are numbered from 0 here, and a measure without divisions inherits the last
		// value set.
		int divisions = 4; // 缺省时沿用上一小节的 divisions
		for (Measure m : gameMusicInfo.getPart().getMeasures()) {
			m.setNumber(index++);
			if (m.getAttributes() == null) {
				m.setAttributes(new AttributesParser());
			}
			if (m.getAttributes().getDivisions() == 0) {
				m.getAttributes().setDivisions(divisions);
			} else {
				divisions = m.getAttributes().getDivisions();
			}
			layoutMeasure(m);
		}
	}

	public void setLyricRectF(RectF rect) {
		lyricRect = rect;
	}

	/**
	 * 获取谱面数据整体宽度
	 */
	public float getTotalWidth() {
		// Requires setScore to have found a TAB part; otherwise gameMusicInfo is null.
		return gameMusicInfo.getLayout().getTotalWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// With no layout yet, or with zero columns, nothing is drawn.
		if (gameMusicInfo == null || gameMusicInfo.getLayout() == null
				|| gameMusicInfo.getLayout().getColumnCount() == 0) {
			return;
		}

		for (MeasureBlock block : gameMusicInfo.getLayout().getMeasureBlocks()) {
			drawMeasure(canvas, block);
		}
		// draw chord
		if (fretGrid != null) {
			for (ChordDrawer[] chords : fretGrid) {
				if (chords != null) {
					for (ChordDrawer chord : chords) {
						if (chord != null) {
							chord.draw(canvas, paint);
						}
					}
				}
			}
		}
	}

	public GameMusicInfoConfig getGameMusicInfoConfig() {
		return gameMusicInfo;
	}

	public void setGameMusicInfoConfig(GameMusicInfoConfig config) {
		gameMusicInfo = config;
	}

	public RectF getStringLineRectF() {
		return stringLineRect;
	}

	public float getLinePerHeight() {
		return linePerHeight;
	}

	public void setLinePerHeight(float linePerHeight) {
		this.linePerHeight = linePerHeight;
	}

	public int getTempo() {
		return tempo;
	}

	public void setTempo(int tempo) {
		this.tempo = tempo;
	}

	public int getCurrentTempo() {
		return currentTempo;
	}

	public void setCurrentTempo(int currentTempo) {
		this.currentTempo = currentTempo;
	}

	public float getVerticalFretLineWidth() {
		return verticalFretLineWidth;
	}
}
