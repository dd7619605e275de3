package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.ralleza.R;
import com.renvoza.guitartuner.AudioSample;
import com.renvoza.guitartuner.data.SampleData;
import com.renvoza.guitartuner.audio.Command;
import com.renvoza.guitartuner.audio.StringPlayer;
import com.renvoza.guitartuner.audio.StringSynth;
import com.github.garterix.vivace.musicxml.canvas.ResultHelper;
import com.github.garterix.vivace.musicxml.canvas.StringTuner;
import com.github.garterix.vivace.musicxml.layout.MeasureBlock;
import com.github.garterix.vivace.musicxml.layout.NoteBox;
import com.github.garterix.vivace.musicxml.model.FretPosition;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;

/**
 * Horizontal scroller that moves the tablature while playing notes; its first child must be the
 * ACCGameRealNoteLinearLayout.
 */
public class ACCGameRealNoteScrollView extends HorizontalScrollView
		implements ACCTunnerManager.TunerListener {

	private ACCGameRealNoteLinearLayout scoreLayout;
	private ResultHelper resultHelper;

	private StringPlayer chordPlayer;

	private StringTuner noteDetector;
	private ACCTunnerManager audioInput;
	private float viewHeight;
	private float viewWidth;
	private int mode;
	private volatile boolean playing;
	// Counts the playbacks started, so a stopped worker still sleeping ends instead of running on
	private volatile int playbackGeneration;
	private MeasureBlock currentMeasure;
	private NoteBox currentNote;
	private boolean scrollEnabled;
	private float playProgress;

	public ACCGameRealNoteScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initFields();
		createPitchFilter();
		initAudioInput();
	}

	private void updateCurrentMeasure(float progress) {
		if (currentMeasure == null) {
			currentMeasure = scoreLayout.getGameMusicInfoConfig().getLayout()
					.getMeasureBlocks().get(0);
		}

		// Positions are fractions of the score. Searching back goes down to measure 0, so a
		// rewound playback finds the first measure again. A measure of rests has no boxes: the
		// searches pass over it, and playback starting in one looks ahead.
		if (currentMeasure.getStartX() > progress) {
			// Check previous measure
			for (int i = currentMeasure.getIndex() - 1; i >= 0; i--) {
				MeasureBlock block = scoreLayout.getGameMusicInfoConfig()
						.getLayout().getMeasureBlocks().get(i);
				if (progress > block.getStartX() && !block.getNoteBoxes().isEmpty()) {
					currentMeasure = block;
					currentNote = currentMeasure.getNoteBoxes().get(0);
					return;
				}
			}
		} else if (currentMeasure.getEndX() < progress || currentMeasure.getNoteBoxes().isEmpty()) {
			// Check next measure
			for (int i = currentMeasure.getIndex() + 1; i < scoreLayout
					.getGameMusicInfoConfig().getLayout().getMeasureBlocks()
					.size(); i++) {
				MeasureBlock block = scoreLayout.getGameMusicInfoConfig()
						.getLayout().getMeasureBlocks().get(i);
				if (progress < block.getEndX() && !block.getNoteBoxes().isEmpty()) {
					currentMeasure = block;
					currentNote = currentMeasure.getNoteBoxes().get(0);
					return;
				}
			}
		}
	}

	private void updateCurrentNote(float progress) {
		updateCurrentMeasure(progress);
		if (currentNote == null) {
			currentNote = currentMeasure.getNoteBoxes().get(0);
		}
		if (progress < currentNote.getMinX()) {
			// As with measures, stepping back goes down to index 0.
			for (int i = currentNote.getIndex() - 1; i >= 0; i--) {
				NoteBox box = currentMeasure.getNoteBoxes().get(i);
				if (progress > box.getMinX()) {
					currentNote = box;
					return;
				}
			}
		} else if (progress > currentNote.getMaxX()) {
			for (int i = currentNote.getIndex() + 1; i < currentMeasure
					.getNoteBoxes().size(); i++) {
				NoteBox box = currentMeasure.getNoteBoxes().get(i);
				if (progress < box.getMaxX()) {
					currentNote = box;
					return;
				}
			}
		}
	}

	// 返回当前音符的结束位置
	private float playNoteAt(float progress) {
		updateCurrentNote(progress);
		// after a rest the next box starts later: wait until it is reached
		if (progress < currentNote.getMinX()) {
			return currentNote.getMinX();
		}
		if (currentNote.isDone() == false) {
			Measure measure = scoreLayout.getGameMusicInfoConfig().getPart()
					.getMeasures().get(currentMeasure.getIndex());
			Note note = measure.getNotes().get(currentNote.getNoteIndex());

			int str = note.getNotations().getTechnical().getString();
			int fret = note.getNotations().getTechnical().getFret();

			// A note followed by chord notes is sent as one six-string chord; -2 marks strings
			// left unplayed. String numbers must be 1 to 6.
			if (currentNote.getNoteIndex() + 1 < measure.getNotes().size()
					&& measure.getNotes().get(currentNote.getNoteIndex() + 1)
							.isChord() == true) {
				// Play chord
				int[] fret_arr = new int[] { -2, -2, -2, -2, -2, -2 };
				fret_arr[str - 1] = fret;
				for (int i = currentNote.getNoteIndex() + 1; i < measure
						.getNotes().size()
						&& measure.getNotes().get(i).isChord() == true; i++) {
					note = measure.getNotes().get(i);
					fret_arr[note.getNotations().getTechnical().getString() - 1] = note
							.getNotations().getTechnical().getFret();
				}
				playChord(fret_arr);
			} else {
				// Play simple note
				playDoubleNote(str, fret);
			}

			int rnd = (int) (Math.random() * 100);
			// Each box is played at most once a run, with hit chosen at random.
			currentNote.setHit(rnd % 2 == 0);
			currentNote.setDone(true);
			currentNote.setCompleted(true);
			scoreLayout.postInvalidate();
		}
		// The caller waits until progress reaches this end before calling again.
		return currentNote.getMaxX();
	}

	private void createPitchFilter() {
		chordPlayer = new StringPlayer(new StringSynth(0.993), 0.66);
	}

	private void initFields() {
		scrollEnabled = true;
		resultHelper = new ResultHelper(getContext());
		noteDetector = new StringTuner();
	}

	@Override
	public void onSample(AudioSample audioEvent, SampleData AudioData) {

		FretPosition hit = null;
		if (mode == 2 || mode == 1) {
			if (audioEvent.getFrequency() != -1) {
			}
			noteDetector.onSample(audioEvent, AudioData);
			hit = noteDetector.getStrongestHit();

		}

		if (mode == 2) {
			if (hit != null && hit.getCount() >= 3) {

			}
		}

	}

	private void clearLayoutState() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollEnabled)
			return super.onTouchEvent(ev);
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onStart() {
	}

	public void playDoubleNote(int string, int fret) {
		Command command = new Command();
		command.type = Command.CommandType.DoubleNum;

		int[] values = new int[] { string, fret };
		command.values = values;
		chordPlayer.addCommand(command);
	}

	public void playChord(int[] fret_arr) {
		if (fret_arr != null && fret_arr.length >= 6) {
			Command command = new Command();
			command.values = fret_arr;
			command.type = Command.CommandType.Chord;
			chordPlayer.addCommand(command);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public void initAudioInput() {
		audioInput = new ACCTunnerManager(getContext());
		audioInput.setListener(this);
	}

	public void setRectangles(RectF stringRect, RectF lyricRect, RectF chordRect) {

		scoreLayout.setStringLineRectF(stringRect);
		scoreLayout.setLyricRectF(lyricRect);
		scoreLayout.setChordRectF(chordRect);
	}

	public void startPlayback() {
		// A score without a TAB part has no game layout and nothing to play
		if (playing == false && scoreLayout.getGameMusicInfoConfig() != null) {
			// Start playback engine
			chordPlayer.start();
			audioInput.start();
			playing = true;

			final float moveStep = getResources().getDimension(
					R.dimen.score_game_per_fret_change) / 5;
			// Delay in ms per step: half a measure's beat time divided by the steps per fret
			// width. Integer division truncates, and a step wider than a fret gives a zero
			// divisor.
			final int animationDelay = 1000 * 60
					* scoreLayout.getGameMusicInfoConfig().getLayout()
							.getBeats()
					/ (scoreLayout.getCurrentTempo() * 2)
					/ (int) (scoreLayout.getVerticalFretLineWidth() / moveStep);
			final float totalWidth = scoreLayout.getGameMusicInfoConfig()
					.getLayout().getTotalWidth();
			final int generation = ++playbackGeneration;
			// Runs off the UI thread: the note state is changed from this worker and each scroll
			// is posted to the UI thread; stopPlayback (clearing playing) or a newer
			// startPlayback (a new generation) ends the loop.
			new Thread() {
				@Override
				public void run() {
					float offset = getScrollX();
					float nextMovePosition = 0;
					while (offset < totalWidth && playing == true
							&& generation == playbackGeneration) {
						offset += moveStep;
						playProgress = offset / totalWidth;
						if (playProgress >= nextMovePosition) {
							nextMovePosition = playNoteAt(playProgress);
						}
						final int scrollX = (int) offset;
						post(new Runnable() {
							@Override
							public void run() {
								scrollTo(scrollX, 0);
							}
						});
						try {
							sleep(animationDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Rewinds and stops the engine only at the natural end, not after
					// stopPlayback, and not once a newer playback has started.
					if (offset >= totalWidth) {
						post(new Runnable() {
							@Override
							public void run() {
								if (generation == playbackGeneration) {
									// Move to the begin point, with every note to be played again
									scrollTo(0, 0);
									currentMeasure = null;
									currentNote = null;
									for (MeasureBlock block : scoreLayout.getGameMusicInfoConfig()
											.getLayout().getMeasureBlocks()) {
										for (NoteBox box : block.getNoteBoxes()) {
											box.setDone(false);
										}
									}
									stopPlayback();
								}
							}
						});
					}
				}
			}.start();
		}
	}

	public void stopPlayback() {
		playing = false;

		// Stop playback engine
		chordPlayer.stop();
		audioInput.stop();
	}

	public void setPlaying(boolean b) {
		playing = b;
	}

	public void setScore(ScoreRoot score) {
		// Must be called before setRectangles, startPlayback or any layout-dependent call.
		scoreLayout = (ACCGameRealNoteLinearLayout) getChildAt(0);
		scoreLayout.setScore(score);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		this.viewHeight = b - t;
		this.viewWidth = r - l;

		clearLayoutState();
	}

}
