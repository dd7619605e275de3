/*
 * Draws a bottom toolbar of seven image sprites by hand instead of through child views, and turns
 * each sprite's toggle into show, hide or start actions on sibling panels of the score screen.
 * initLayout builds the sprites once from the view's width and height and then calls
 * bindParentViews, which finds the sibling panels through the parent and wires some of them back
 * to this bar. Touches go to the sprite list: presses on ACTION_DOWN, updates on ACTION_UP and
 * taps through onSingleTapUp. The tuner button starts an ACCTunnerManager only after a permission
 * request succeeds, and the manager is stopped and released when the view leaves the window.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralleza.MainActivity;
import com.ralleza.PermissionRequest;
import com.ralleza.R;
import com.github.garterix.vivace.musicxml.model.ComponentList;
import com.github.garterix.vivace.musicxml.model.ImageSprite;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;

public class ACCScoreBottomNormalOtherLinearLayout extends ACCBaseLinearLayout {

	private ComponentList drawGroup;
	private ImageSprite loopButton;
	private ImageSprite recordButton;
	private ImageSprite tunerButton;
	private ImageSprite musicChangeButton;
	private ImageSprite soundAbButton;
	private ImageSprite soundTrackButton;
	private ImageSprite goButton;

	private ACCScoreBottomNormalLinearLayout normalLayout;
	private ACCScoreBottomRecordLinearLayout recordLayout;
	private ACCScoreBottomTunSwitchLinearLayout tunSwitchLayout;
	private ACCRealScoreTunnerLinearLayout tunnerLayout;
	private ACCScoreCurrentMarkLinearLayout currentMarkLayout;
	private ACCRealScoreSoundTrackLinearLayout soundTrackLayout;

	private ACCTunnerManager tunnerManager;

	private TabStaffLayout musicConfig;

	private boolean initialized;
	private boolean viewsBound;
	private PermissionRequest permissionCallback;

	public ACCScoreBottomNormalOtherLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run only after bindParentViews, since it looks up the tuner bottom bar inside tunnerLayout.
	 */
	private void initTunnerManager() {
		tunnerManager = new ACCTunnerManager(getContext());
		tunnerManager.setListener((ACCTunnerBottomLinearLayout) tunnerLayout
				.findViewById(R.id.ll_tunner_bottom));
		tunnerManager.start();
	}

	/**
	 * Only musicConfig is kept; configRoot is ignored.
	 */
	public void bindConfig(ScoreRoot configRoot, TabStaffLayout musicConfig) {
		this.musicConfig = musicConfig;
	}

	public void setLoopSelected(boolean isLoopShow) {
		loopButton.setToggled(isLoopShow);
		postInvalidate();
	}

	@Override
	public void initLayout() {
		if (!initialized) {
			super.initLayout();
			// Eight equal columns give seven centres at 1..7 gaps; width 800 gives gap 100 and
			// centres x = 100 … 700, one gap of margin on each side.
			float gap = width / 8.0f;
			// Icons take 2/9 of the bar height, e.g. 20 px of a 90 px bar.
			float iconHeight = height * 2.0f / 9.0f;
			drawGroup = new ComponentList();
			// Loop button.
			loopButton = new ImageSprite(resources, paint);
			loopButton.placeCenteredNarrow(1.0f * gap, height / 2.0f,
					R.drawable.score_bottom_loop_none, iconHeight);
			loopButton.setAltImage(R.drawable.score_bottom_loop_select);
			loopButton.setListener(new ImageSprite.SelectionListener() {
				@Override
				public void onToggled(boolean flag) {
					// Shows or hides the tab staff to match the loop state, then mirrors that
					// state on the normal bottom bar if one is set.
					musicConfig.setShowTab(flag);
					if (normalLayout != null) {
						normalLayout.setLoopSelected(flag);
					}
				}
			});
			// Each later button starts as a copy of loopButton and is then re-placed with its own
			// column, image and listener.
			recordButton = loopButton.copy();

			recordButton.placeCenteredNarrow(gap * 2, height / 2.0f,
					R.drawable.score_bottom_record_none, iconHeight);
			recordButton.setListener(new ImageSprite.SelectionListener() {
				@Override
				public void onToggled(boolean flag) {
					if (flag) {
						normalLayout.setRecord(true);
					} else {
						normalLayout.setRecord(false);
					}
				}
			});
			recordButton.setAltImage(R.drawable.score_bottom_record_select);

			musicChangeButton = loopButton.copy();
			musicChangeButton
					.placeCenteredNarrow(3 * gap, height / 2.0f,
							R.drawable.bottom_music_change_none, iconHeight);
			musicChangeButton.setListener(new ImageSprite.SelectionListener() {
				@Override
				public void onToggled(boolean flag) {
					// Ignores the flag: every toggle of this button shows the tuning-switch panel.
					tunSwitchLayout.setVisibility(View.VISIBLE);
				}
			});
			tunerButton = loopButton.copy();
			tunerButton.placeCenteredNarrow(4 * gap, height / 2.0f,
					R.drawable.bottom_tuner, iconHeight);
			tunerButton.setListener(new ImageSprite.SelectionListener() {
				@Override
				public void onToggled(boolean flag) {
					// Turning the tuner on shows its panel before showTunnerPanel starts the
					// manager; turning it off stops the manager first and then hides the panel.
					if (flag) {
						tunnerLayout.setVisibility(View.VISIBLE);
						currentMarkLayout.onTouchPressed(false);
						showTunnerPanel();
					} else {
						hideTunnerPanel();
						tunnerLayout.setVisibility(View.GONE);
						currentMarkLayout.releaseTouch(false);
					}
				}
			});
			tunerButton.setAltImage(R.drawable.bottom_tuner_select);

			soundAbButton = loopButton.copy();
			soundAbButton.placeCenteredNarrow(5 * gap, height / 2.0f,
					R.drawable.bottom_sound_ab_none, iconHeight);
			soundAbButton.setAltImage(R.drawable.bottom_sound_ab_select);
			soundAbButton.setListener(new ImageSprite.SelectionListener() {
				@Override
				public void onToggled(boolean flag) {
					if (flag) {
						currentMarkLayout.showLoopSelect();
					} else {
						currentMarkLayout.clearLoopSelect();
					}
				}
			});

			soundTrackButton = loopButton.copy();
			soundTrackButton.placeCenteredNarrow(6 * gap, height / 2.0f,
					R.drawable.bottom_sound_track_none, iconHeight);
			soundTrackButton.setAltImage(R.drawable.bottom_sound_track_select);
			soundTrackButton.setListener(new ImageSprite.SelectionListener() {
				@Override
				public void onToggled(boolean flag) {
					if (flag) {
						soundTrackLayout.setVisibility(View.VISIBLE);
					} else {
						soundTrackLayout.setVisibility(View.GONE);
					}
				}
			});

			// Create a "go" button
			goButton = loopButton.copy();
			goButton.placeCenteredNarrow(7 * gap, height / 2.0f,
					R.drawable.bottom_go, iconHeight * 2 / 3);
			goButton.setListener(new ImageSprite.SelectionListener() {
				@Override
				public void onToggled(boolean flag) {
					// Hides the whole bar and flips the tuner button off if it is on.
					setVisibility(View.GONE);
					if (tunerButton.isToggled()) {
						tunerButton.toggle();
					}
				}
			});
			// Bounds are scaled by 4 and 8 on the two axes after placement.
			goButton.scaleBoundsNonUniform(4, 8);
			// Add objects to draw list
			drawGroup.addComponent(loopButton);
			drawGroup.addComponent(recordButton);
			drawGroup.addComponent(musicChangeButton);
			drawGroup.addComponent(tunerButton);
			drawGroup.addComponent(soundAbButton);
			drawGroup.addComponent(soundTrackButton);
			drawGroup.addComponent(goButton);
			// Needs the view to be attached already, since bindParentViews reads getParent().
			bindParentViews();
			initialized = true;
		}
	}

	/**
	 * Runs its lookups only once per instance; the parent must be an ACCMusicRealRelativeLayout or
	 * the cast throws.
	 */
	public void bindParentViews() {
		if (!viewsBound) {
			ACCMusicRealRelativeLayout scoreLayout = (ACCMusicRealRelativeLayout) getParent();
			recordLayout = (ACCScoreBottomRecordLinearLayout) scoreLayout
					.findViewById(R.id.ll_music_bottom_record);
			tunSwitchLayout = (ACCScoreBottomTunSwitchLinearLayout) scoreLayout
					.findViewById(R.id.ll_music_bottom_tun_change);
			tunnerLayout = (ACCRealScoreTunnerLinearLayout) scoreLayout
					.findViewById(R.id.ll_score_tuner);
			currentMarkLayout = (ACCScoreCurrentMarkLinearLayout) scoreLayout
					.findViewById(R.id.ll_score_current);
			// Links both ways: the mark panel and the sound-track panel get this bar, and the mark
			// panel also gets the sound-track panel.
			currentMarkLayout
					.setAccScoreBottomNormalOtherLinearLayout(this);
			soundTrackLayout = (ACCRealScoreSoundTrackLinearLayout) scoreLayout
					.findViewById(R.id.ll_sound_track);
			soundTrackLayout.setAccScoreBottomNormalOtherLinearLayout(this);
			currentMarkLayout
					.setAccRealScoreSoundTrackLinearLayout(soundTrackLayout);
			viewsBound = true;
		}
	}

	public void selectSoundAb() {
		soundAbButton.setToggled(true);
		postInvalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawGroup.drawAll(canvas);
	}

	public void onLoopHidden() {
		soundAbButton.setToggled(false);
		postInvalidate();
	}

	public void unselectSoundTrack() {
		soundTrackButton.setToggled(false);
		postInvalidate();
	}

	public ACCScoreBottomNormalLinearLayout getAccScoreBottomNormalLinearLayout() {
		return normalLayout;
	}

	public TabStaffLayout getMusicConfig() {
		return musicConfig;
	}

	public ImageSprite getRecordACCBitmapDrawer() {
		return recordButton;
	}

	public ACCTunnerManager getTunnerManager() {
		return tunnerManager;
	}

	public void showTunnerPanel() {
		// Asks for permission whenever the manager is missing or not ready; otherwise it just
		// restarts the existing manager.
		if (tunnerManager == null || !tunnerManager.isReady()) {
			if (permissionCallback == null) {
				// Made once and reused by later requests; a grant or a retry both call
				// initTunnerManager.
				permissionCallback = new PermissionRequest(true) {
					@Override
					public void onGranted() {
						initTunnerManager();
					}

					@Override
					public void onRetry() {
						initTunnerManager();
					}
				};
			}
			MainActivity.requestPermission(getContext(), permissionCallback);
		} else {
			tunnerManager.start();
		}
	}

	public void hideTunnerPanel() {
		if (tunnerManager != null) {
			tunnerManager.stop();
		}
	}

	/**
	 * Does nothing before the first successful permission grant, when no manager exists.
	 */
	public void releaseTunnerManager() {
		if (tunnerManager != null) {
			tunnerManager.stop();
			tunnerManager.release();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseTunnerManager();
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		drawGroup.dispatchTouchUp(event);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			drawGroup.dispatchTouchDown(e);
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
			// On release the sprites update and a redraw is queued; the base class still gets
			// every event through super.onTouchEvent.
			drawGroup.updateAll();
			postInvalidate();
			break;
		}
		super.onTouchEvent(e);
		return true;
	}

	public void setACCScoreBottomNormalLinearLayout(
			ACCScoreBottomNormalLinearLayout accScoreBottomNormalLinearLayout) {
		this.normalLayout = accScoreBottomNormalLinearLayout;
	}

	/**
	 * Same effect as bindConfig.
	 */
	public void setMusicConfig(TabStaffLayout musicConfig) {
		this.musicConfig = musicConfig;
	}

	public void setTunnerManager(ACCTunnerManager tunnerManager) {
		this.tunnerManager = tunnerManager;
	}
}
