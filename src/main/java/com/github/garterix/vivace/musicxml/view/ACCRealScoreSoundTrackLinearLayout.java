/*
 * Builds the mixer list from scratch each time refresh runs, which happens when the controller is
 * set and again after a track name is tapped. setTuxAdapter registers this view with the
 * controller before the first build. Each row's listeners capture their entry and its list index
 * and pass both, with the entry's program, to the controller; volume, mute and solo changes then
 * ask it to sync its settings. The close row hides the panel and tells the other bottom bar to
 * unselect its mixer button.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.garterix.vivace.metronome.PlaybackController;
import com.github.garterix.vivace.musicxml.model.NoteDetails;

import java.util.List;

/**
 * The mixer panel: one row per player channel from PlaybackController.getTrackSettings(), with the
 * track name and instrument (tap to make it the current track), volume, mute and solo. Changes go
 * to the entry at its list position and then to the player.
 */
public class ACCRealScoreSoundTrackLinearLayout extends LinearLayout {

	private static final int COLOR_CURRENT = 0xff5d4037;
	private static final int COLOR_ROW = 0xff303030;

	private PlaybackController tuxAdapter;
	private ACCScoreBottomNormalOtherLinearLayout bottomNormalOtherLayout;

	public ACCRealScoreSoundTrackLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setTuxAdapter(PlaybackController tuxAdapter) {
		this.tuxAdapter = tuxAdapter;
		// The controller is called on directly, so setTuxAdapter must not be given null.
		tuxAdapter.setSoundTrackView(this);
		refresh();
	}

	public void setAccScoreBottomNormalOtherLinearLayout(ACCScoreBottomNormalOtherLinearLayout layout) {
		this.bottomNormalOtherLayout = layout;
	}

	/** Rebuilds the rows from the controller's entries. */
	public void refresh() {
		// Clearing first keeps repeated refreshes from stacking a second set of rows under the
		// first.
		removeAllViews();
		TextView close = new TextView(getContext());
		close.setText("关闭");
		close.setTextColor(0xffffffff);
		close.setGravity(Gravity.END);
		close.setPadding(16, 16, 16, 16);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
				if (bottomNormalOtherLayout != null) {
					bottomNormalOtherLayout.unselectSoundTrack();
				}
			}
		});
		addView(close);
		// With no controller, or a controller that returns no list, only the close row is shown.
		List<NoteDetails> settings = tuxAdapter == null ? null : tuxAdapter.getTrackSettings();
		if (settings == null) {
			return;
		}
		for (int i = 0; i < settings.size(); i++) {
			addView(createRow(settings.get(i), i));
		}
	}

	private View createRow(final NoteDetails setting, final int arrayIndex) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// Because a tap on a name rebuilds every row, this colour moves to whichever entry the
		// controller now marks as current.
		row.setBackgroundColor(setting.isCurrent() ? COLOR_CURRENT : COLOR_ROW);
		row.setPadding(8, 8, 8, 8);

		TextView name = new TextView(getContext());
		name.setTextColor(0xffffffff);
		name.setText(setting.getName() + "\n" + setting.getInstrumentLabel());
		name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tuxAdapter.selectTrack(setting.getProgram(), true, false, arrayIndex);
				// The rows are rebuilt, including this one, so the listener's captured entry
				// belongs to a row that is being replaced.
				refresh();
			}
		});
		row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));

		SeekBar volume = new SeekBar(getContext());
		volume.setMax(100);
		// Volume is kept as 0..1 and the bar as 0..100, and the cast truncates: a volume of 0.756
		// shows as 75.
		volume.setProgress((int) (setting.getVolume() * 100));
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user reach the controller, so setting progress from code does
				// not echo back; progress 40 is sent as 0.4f.
				if (fromUser) {
					tuxAdapter.setTrackVolume(setting.getProgram(), progress / 100f, false, arrayIndex);
					tuxAdapter.syncTrackSettings();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		row.addView(volume, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));

		CheckBox mute = new CheckBox(getContext());
		mute.setText("静音");
		mute.setTextColor(0xffffffff);
		// The checked state is set before the listener is attached, so building the row does not
		// send a mute call.
		mute.setChecked(setting.isMuted());
		mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				tuxAdapter.setTrackMute(setting.getProgram(), isChecked, false, arrayIndex);
				tuxAdapter.syncTrackSettings();
			}
		});
		row.addView(mute);

		CheckBox solo = new CheckBox(getContext());
		solo.setText("独奏");
		solo.setTextColor(0xffffffff);
		solo.setChecked(setting.isSolo());
		solo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				tuxAdapter.setTrackSolo(setting.getProgram(), isChecked, false, arrayIndex);
				tuxAdapter.syncTrackSettings();
			}
		});
		row.addView(solo);
		return row;
	}
}
