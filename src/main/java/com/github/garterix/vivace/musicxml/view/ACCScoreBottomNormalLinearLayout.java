package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralleza.R;

/**
 * The bottom bar of the score player: start/stop, record and loop buttons and the metronome
 * switch. initViews builds the buttons and hands this bar, the fingerboard and the loop selector
 * to the current-mark view, which bindMusic needs before it makes the PlaybackController.
 */
public class ACCScoreBottomNormalLinearLayout extends LinearLayout {

	private static final int COLOR_SELECTED = 0xffef6c00;
	private static final int COLOR_NORMAL = 0xff424242;

	private TextView playButton;
	private TextView recordButton;
	private TextView loopButton;
	private ACCScoreBottomNormalMetronomeLinearLayout metronomeLayout;
	private ACCScoreCurrentMarkLinearLayout currentMarkLayout;
	private ACCFingerBoardLinearLayout fingerBoardLayout;
	private ACCScoreBottomRecordLinearLayout recordLayout;
	private boolean record;
	private boolean loopSelected;

	public ACCScoreBottomNormalLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		metronomeLayout = new ACCScoreBottomNormalMetronomeLinearLayout(context);
	}

	private TextView addButton(String text, OnClickListener listener) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xffffffff);
		button.setBackgroundColor(COLOR_NORMAL);
		button.setOnClickListener(listener);
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		params.setMargins(4, 4, 4, 4);
		addView(button, params);
		return button;
	}

	/** Builds the buttons once and links the sibling views; the parent must hold the score player's ids. */
	public void initViews() {
		if (playButton != null) {
			return;
		}
		playButton = addButton("播放", new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMusicPlaying()) {
					currentMarkLayout.getTuxAdapter().stop();
					onReplay();
				} else if (currentMarkLayout.getMusicConfig() != null && currentMarkLayout.getMusicConfig().getNotationEngine().isCountdownByDefault()) {
					// the countdown setting: 3, 2, 1, go, then the countdown starts the practice
					((ACCRealCountdownLinearLayout) ((View) getParent()).findViewById(R.id.ll_countdown_real)).startCountdown();
				} else {
					currentMarkLayout.startPractice();
					refreshPlayButton();
				}
			}
		});
		recordButton = addButton("录音", new OnClickListener() {
			@Override
			public void onClick(View v) {
				setRecord(!record);
			}
		});
		loopButton = addButton("循环", new OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoopSelected(!loopSelected);
			}
		});
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		params.setMargins(4, 4, 4, 4);
		addView(metronomeLayout, params);

		View parent = (View) getParent();
		currentMarkLayout = (ACCScoreCurrentMarkLinearLayout) parent.findViewById(R.id.ll_score_current);
		fingerBoardLayout = (ACCFingerBoardLinearLayout) parent.findViewById(R.id.ll_finger_board);
		recordLayout = (ACCScoreBottomRecordLinearLayout) parent.findViewById(R.id.ll_music_bottom_record);
		currentMarkLayout.setAccScoreBottomNormalLinearLayout(this);
		currentMarkLayout.setAccFingerBoardLinearLayout(fingerBoardLayout);
		currentMarkLayout.setAccRealLoopSelectLinearLayout(
				(ACCRealLoopSelectLinearLayout) parent.findViewById(R.id.ll_loop_select_real));
		ACCScoreBottomNormalOtherLinearLayout otherLayout =
				(ACCScoreBottomNormalOtherLinearLayout) parent.findViewById(R.id.ll_music_bottom_normal_other);
		otherLayout.setACCScoreBottomNormalLinearLayout(this);
		// the other bar starts hidden, so its own layout pass would link the mixer panel too late
		otherLayout.bindParentViews();
	}

	public void initLayout() {
		initViews();
	}

	/** The parent places this bar in a band smaller than it measured it, so the buttons are measured to the band. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		forceLayout();
		measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		super.onLayout(changed, l, t, r, b);
	}

	private void refreshPlayButton() {
		boolean playing = isMusicPlaying();
		playButton.setText(playing ? "停止" : "播放");
		playButton.setBackgroundColor(playing ? COLOR_SELECTED : COLOR_NORMAL);
	}

	public boolean isMusicPlaying() {
		return currentMarkLayout != null && currentMarkLayout.getTuxAdapter() != null
				&& currentMarkLayout.getTuxAdapter().isPlaying();
	}

	/** The player stopped (the song ran out, or the session was reset): the play button starts it again. */
	public void onReplay() {
		refreshPlayButton();
	}

	public boolean canRecord() {
		return record;
	}

	public void setRecord(boolean record) {
		this.record = record;
		recordButton.setBackgroundColor(record ? COLOR_SELECTED : COLOR_NORMAL);
	}

	/** The loop button replays the song when it runs out. */
	public void setLoopSelected(boolean loopSelected) {
		this.loopSelected = loopSelected;
		loopButton.setBackgroundColor(loopSelected ? COLOR_SELECTED : COLOR_NORMAL);
		currentMarkLayout.setLoop(loopSelected);
	}

	/** A take is finished: the bar is back, while the record panel stays for play-back and upload. */
	public void showNormal() {
		setVisibility(View.VISIBLE);
		refreshPlayButton();
	}

	public ACCScoreBottomRecordLinearLayout getAccScoreBottomRecordLinearLayout() {
		return recordLayout;
	}

	public ACCScoreBottomNormalMetronomeLinearLayout getAccScoreBottomNormalMetronomeLinearLayout() {
		return metronomeLayout;
	}

	public ACCFingerBoardLinearLayout getAccFingerBoardLinearLayout() {
		return fingerBoardLayout;
	}
}
