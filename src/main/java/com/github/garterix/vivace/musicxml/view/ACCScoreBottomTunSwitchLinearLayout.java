package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.util.List;

/**
 * The part switch of the bottom bar (opened by the "music change" button): one button per part of
 * the score; the tapped part becomes the one shown and followed, through the controller.
 */
public class ACCScoreBottomTunSwitchLinearLayout extends LinearLayout {

	private static final int COLOR_CURRENT = 0xffef6c00;
	private static final int COLOR_NORMAL = 0xff424242;

	private ACCScoreCurrentMarkLinearLayout currentMarkLayout;
	private ScoreRoot score;
	private TabStaffLayout musicConfig;

	public ACCScoreBottomTunSwitchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAccScoreCurrentMarkLinearLayout(ACCScoreCurrentMarkLinearLayout currentMarkLayout) {
		this.currentMarkLayout = currentMarkLayout;
	}

	public void bindConfig(ScoreRoot score, TabStaffLayout musicConfig) {
		this.score = score;
		this.musicConfig = musicConfig;
		refresh();
	}

	private void refresh() {
		removeAllViews();
		if (score == null || score.getParts() == null) {
			return;
		}
		List<Part> parts = score.getParts();
		for (int i = 0; i < parts.size(); i++) {
			final int partIndex = i;
			boolean current = parts.get(i) == musicConfig.getDefaultPart();
			addButton(score.getPartList().getScoreParts().get(i).getPartName(), current, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentMarkLayout.getTuxAdapter() != null) {
						currentMarkLayout.getTuxAdapter().selectTrack(partIndex, true, false, partIndex);
					}
					setVisibility(View.GONE);
					refresh();
				}
			});
		}
		addButton("返回", false, new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
	}

	private void addButton(String text, boolean current, OnClickListener listener) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xffffffff);
		button.setBackgroundColor(current ? COLOR_CURRENT : COLOR_NORMAL);
		button.setOnClickListener(listener);
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		params.setMargins(4, 4, 4, 4);
		addView(button, params);
	}
}
