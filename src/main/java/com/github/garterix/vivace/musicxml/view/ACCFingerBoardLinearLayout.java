package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * A guitar neck under the score: six strings and the first frets, with a dot on each string and
 * fret the selected chord plays (taken from the tab string/fret of the default part's notes), and
 * a bar along the top over the x range of the A-B loop while one is selected.
 */
public class ACCFingerBoardLinearLayout extends LinearLayout {

	private static final int FRETS = 12;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScoreRoot score;
	private TabStaffLayout musicConfig;
	/** string (1 = highest) and fret pairs of the chord shown. */
	private final List<int[]> positions = new ArrayList<int[]>();
	private boolean loopShown;
	private float loopFrom;
	private float loopTo;

	public ACCFingerBoardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void bindConfig(ScoreRoot score, TabStaffLayout musicConfig) {
		this.score = score;
		this.musicConfig = musicConfig;
	}

	public TabStaffLayout getMusicConfig() {
		return musicConfig;
	}

	/** Shows the chord's notes: the note at the chord's note index and the chord notes after it. */
	public void showNote(TabMeasure measure, ChordFingering note) {
		positions.clear();
		if (measure != null && note != null && musicConfig != null && musicConfig.getDefaultPart() != null) {
			List<Measure> measures = musicConfig.getDefaultPart().getMeasures();
			if (measure.getStaffRef() < measures.size()) {
				List<Note> notes = measures.get(measure.getStaffRef()).getNotes();
				for (int i = note.getNoteIndex(); i < notes.size(); i++) {
					Note n = notes.get(i);
					if (i > note.getNoteIndex() && !n.isChord()) {
						break;
					}
					if (n.getNotations() != null && n.getNotations().getTechnical() != null) {
						positions.add(new int[] { n.getNotations().getTechnical().getString(),
								n.getNotations().getTechnical().getFret() });
					}
				}
			}
		}
		postInvalidate();
	}

	/** The loop runs between these x positions of the score. */
	public void showLoopRange(float from, float to) {
		loopShown = true;
		loopFrom = from;
		loopTo = to;
		postInvalidate();
	}

	public void clearLoopRange() {
		loopShown = false;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float fretWidth = w / (FRETS + 1);
		float stringGap = h / 7;
		paint.setColor(0xffbdbdbd);
		paint.setStrokeWidth(2);
		for (int fret = 0; fret <= FRETS; fret++) {
			float x = fretWidth * (fret + 1);
			paint.setStrokeWidth(fret == 0 ? 6 : 2);
			canvas.drawLine(x, stringGap, x, stringGap * 6, paint);
		}
		paint.setStrokeWidth(2);
		for (int string = 1; string <= 6; string++) {
			canvas.drawLine(fretWidth, stringGap * string, w, stringGap * string, paint);
		}
		if (loopShown) {
			paint.setColor(0xff42a5f5);
			canvas.drawRect(Math.min(loopFrom, loopTo), 0, Math.max(loopFrom, loopTo), stringGap / 2, paint);
		}
		paint.setColor(0xffff7043);
		for (int[] position : positions) {
			int fret = Math.min(position[1], FRETS);
			// open strings sit left of the nut, fretted notes in the middle of their fret
			float x = fret == 0 ? fretWidth / 2 : fretWidth * (fret + 0.5f);
			canvas.drawCircle(x, stringGap * position[0], stringGap * 0.4f, paint);
		}
	}
}
