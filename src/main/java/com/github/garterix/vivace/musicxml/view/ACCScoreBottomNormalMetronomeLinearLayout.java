/*
 * Keeps a single on/off flag, shown as a coloured label that toggles it when tapped. The flag
 * starts on and setMusicConfig overwrites it with the config's default. If setTuxAdapter has not
 * been called yet, or nothing is playing, changing the flag only updates the label and does not
 * touch the player.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.garterix.vivace.metronome.PlaybackController;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;

/**
 * The metronome switch of the bottom bar; a score's config sets it as the 默认开启节拍器 setting
 * (flag 5) says. PlaybackController starts the metronome with the player
 * while it is on; switching it during playback starts or stops the clicks at once.
 */
public class ACCScoreBottomNormalMetronomeLinearLayout extends LinearLayout {

	private static final int COLOR_ON = 0xff2e7d32;
	private static final int COLOR_OFF = 0xff616161;

	private final TextView switchText;
	private boolean metronomeOn = true;
	private PlaybackController tuxAdapter;
	private TabStaffLayout musicConfig;

	public ACCScoreBottomNormalMetronomeLinearLayout(Context context) {
		this(context, null);
	}

	public ACCScoreBottomNormalMetronomeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		switchText = new TextView(context);
		switchText.setGravity(Gravity.CENTER);
		switchText.setTextColor(0xffffffff);
		addView(switchText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		switchText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setMetronomeOn(!metronomeOn);
			}
		});
		// Runs once here so the label matches the initial on state before any tap or config
		// arrives.
		refreshState();
	}

	public boolean isMetronomeOn() {
		return metronomeOn;
	}

	public void setMetronomeOn(boolean on) {
		metronomeOn = on;
		refreshState();
		// With no controller, or when nothing is playing, the state change stays in the flag and
		// the label.
		if (tuxAdapter != null && tuxAdapter.isPlaying()) {
			if (on) {
				tuxAdapter.startPlayback();
			} else {
				tuxAdapter.stopSession();
			}
		}
	}

	private void refreshState() {
		switchText.setText(metronomeOn ? "节拍器 开" : "节拍器 关");
		switchText.setBackgroundColor(metronomeOn ? COLOR_ON : COLOR_OFF);
	}

	public void setTuxAdapter(PlaybackController tuxAdapter) {
		this.tuxAdapter = tuxAdapter;
	}

	public TabStaffLayout getMusicConfig() {
		return musicConfig;
	}

	public void setMusicConfig(TabStaffLayout musicConfig) {
		this.musicConfig = musicConfig;
		// The config is dereferenced at once, so it must not be null.
		setMetronomeOn(musicConfig.getNotationEngine().isMetronomeByDefault());
	}
}
