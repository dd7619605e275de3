/*
 * Draws the score screen's top bar and drives its state. It shows a back icon, a mode title with a
 * pull-down arrow and a settings icon, or, while the settings scroll or bank list is open, a
 * settings label with a top-up icon instead. The flags bankSelectShown and scrollShown are shared
 * by dispatchDraw, onTouchEvent and onSingleTapUp, and the show and hide methods keep them in step
 * with the overlay views' visibility. Tapping the title opens the mode mask, whose choice comes
 * back through setMode, which updates the TrackSettings of musicConfig, refreshes the title and
 * resets the playback session. initViews must run before drawing or touch handling because it
 * creates every sprite, and setMusicConfig and setTuxAdapter must run before a mode change.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralleza.R;
import com.ralleza.manager.ScoreDetailViewManager;
import com.github.garterix.vivace.metronome.PlaybackController;
import com.github.garterix.vivace.musicxml.util.ActivityProvider;
import com.github.garterix.vivace.musicxml.util.HitTest;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.ImageSprite;
import com.github.garterix.vivace.musicxml.model.SelectableText;
import com.github.garterix.vivace.musicxml.model.TrackSettings;

public class ACCRealMusicTopLinearLayout extends ACCBaseLinearLayout {
	
	private ImageSprite backButton;
	private ImageSprite topUpButton;
	private ImageSprite settingsButton;
	private SelectableText settingsText;
	private RectF titleRect;
	private ImageSprite pullDownButton;
	private SelectableText titleText;
	private ACCRealCountdownLinearLayout accRealCountdownLinearLayout;
	private ACCRealScoreSettingBankSelectLinearLayout accRealScoreSettingBankSelectLinearLayout;
	private ACCRealScoreSettingScrollView accRealScoreSettingScrollView;
	private TabStaffLayout musicConfig;
	private ScoreDetailViewManager scoreDetailViewManager;
	private PlaybackController tuxAdapter;
	/**
	 * Set by the first exit call; later calls do nothing.
	 */
	private boolean exited;
	/**
	 * challenge, tempMode and initMode hold a mode set with syncPlayMode false until refreshTitle
	 * has applied it once.
	 */
	private boolean challenge;
	private int tempMode;
	private boolean initMode;
	private ACCRealMusicMaskSelectLinearLayout accRealMusicMaskSelectLinearLayout;
	private boolean bankSelectShown;
	private boolean scrollShown;
	/**
	 * Stays false until refreshTitle has laid out a title; until then the title and pull-down
	 * arrow are not drawn.
	 */
	private boolean titleDrawn;
	/**
	 * Makes the body of initViews run only once.
	 */
	private boolean initialized;
	
	public ACCRealMusicTopLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showMaskSelect() {
		// The mask is looked up on every open and linked back to this bar, so it can report the
		// chosen mode through setMode.
		accRealMusicMaskSelectLinearLayout = (ACCRealMusicMaskSelectLinearLayout) findView(R.id.ll_music_mask);
		accRealMusicMaskSelectLinearLayout.setAccRealMusicTopLinearLayout(this);
		if (accRealMusicMaskSelectLinearLayout != null) 
			accRealMusicMaskSelectLinearLayout.show();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	public void setMode(int mode) {
		setMode(mode, true);
	}
	
	/**
	 * With syncPlayMode false the mode is stored as a pending local mode that the next refreshTitle
	 * applies once and marks challenge; otherwise it is written through setPlayMode.
	 */
	public void setMode(int mode, boolean syncPlayMode) {
		if (!syncPlayMode) {
			challenge = true;
			tempMode = mode;
			initMode = false;
		}
		// Without a config, or when the mode already matches, nothing more happens. For example,
		// setMode(2, false) while the play mode is 0 stores 2 as pending and writes it locally;
		// the refreshTitle below then applies it again, sets initMode and shows the challenge
		// title.
		if (musicConfig != null) {
			TrackSettings trackSettings = musicConfig.getNotationEngine();
			if (mode != trackSettings.getPlayMode()) {
				if (syncPlayMode) {
					trackSettings.setPlayMode(mode);
				} else {
					trackSettings.setPlayModeLocal(mode);
				}
				refreshTitle(true);
				// The new mode gets a fresh playback session; tuxAdapter must already be set.
				tuxAdapter.resetSession();
			}
		}
	}

	/**
	 * Does nothing before initViews has created titleText; after that, musicConfig must be set.
	 */
	public void refreshTitle(boolean reset) {
		if (titleText != null) {
			TrackSettings trackSettings = musicConfig.getNotationEngine();
			int playMode = trackSettings.getPlayMode();
			// a mode set locally is applied once, on the first refresh after it
			if (challenge && !initMode) {
				playMode = tempMode;				
				initMode = true;
				trackSettings.setPlayModeLocal(tempMode);
			}
			String title = null;
			// Modes 0 and 2 have their own titles. Any other value, 1 included, falls to the
			// default title, which is the same text as the middle mask button.
			switch (playMode) {
				case 0:
					title = "练习模式";
					break;
				case 2:
					title = "挑战模式";
					break;
				default:
					title = "表演模式";
					break;
			}
			// The text is laid out at the same point initViews first used: left of the box centre
			// by one arrow width.
			titleText.layout(paint, title, titleRect.centerX() - pullDownButton.getBounds().width(), titleRect.centerY());
			titleDrawn = true;
			postInvalidate();
		}
	}

	@Override
	public void initViews() {
		if (initialized) {
			return;
		}
		super.initViews();
		// Sizes scale from the bar: icons are 18/70 of its height and the side margin is 18/375 of
		// its width. For example, a bar 750 wide and 140 high gives 36-pixel icons, a 36-pixel
		// margin and a title box 174 wide.
		float iconWidth = 18f * height / 70f;
		float iconMargin = width * 18f / 375f;
		backButton = new ImageSprite(resources, paint);
		backButton.placeLeft(iconMargin, height / 2, R.drawable.score_back, iconWidth);
		settingsButton = backButton.copy();
		settingsButton.placeRight(width - iconMargin, height / 2, R.drawable.score_real_setting, iconWidth);
		settingsButton.scaleBounds(3);
		backButton.scaleBounds(2);
		float buttonWidth = 87f * width / 375f;
		titleRect = new RectF(width / 2 - buttonWidth / 2, height / 2 - iconWidth / 2, 
				buttonWidth / 2 + width / 2, height / 2 + iconWidth / 2);
		pullDownButton = settingsButton.copy();
		pullDownButton.placeRight(width / 2 + titleRect.width() / 2, height / 2, R.drawable.score_pull_down, 6.09f * iconWidth / 18f);
		titleText = new SelectableText();
		titleText.setTextSizeValue(iconWidth);
		titleText.setColor(0xff333333);
		titleText.layout(paint, "演奏模式", titleRect.centerX() - pullDownButton.getBounds().width(), titleRect.centerY());
		// This is half the amount by which the text plus 1.2 arrow widths overflows the box,
		// applied to both edges. For example, text 120, arrow 12 and box 174 give -19.8, so the
		// box narrows by 19.8 on each side and the arrow moves 19.8 left.
		float diff = (titleText.measureWidth(paint) + 1.2f * pullDownButton.getBounds().width() - titleRect.width()) / 2;
		titleRect.left -= diff;
		titleRect.right += diff;
		pullDownButton.getBounds().offset(diff, 0);
		// The text then starts at the box's adjusted left edge.
		titleText.setX(titleRect.left);
		
		accRealScoreSettingScrollView = (ACCRealScoreSettingScrollView) findView(R.id.ll_setting_scroll);
		accRealCountdownLinearLayout = (ACCRealCountdownLinearLayout) findView(R.id.ll_countdown_real);
		// Links the countdown view to the current-mark view found in the same hierarchy.
		accRealCountdownLinearLayout.setAccScoreCurrentMarkLinearLayout((ACCScoreCurrentMarkLinearLayout) findView(R.id.ll_score_current));
		accRealScoreSettingBankSelectLinearLayout = (ACCRealScoreSettingBankSelectLinearLayout) findView(R.id.ll_setting_bank_select);
		// The bank list is linked back so its taps can close it through hideBankSelect.
		accRealScoreSettingBankSelectLinearLayout.setAccRealMusicTopLinearLayout(this);
		settingsText = titleText.copy();
		settingsText.layout(paint, "设置", titleRect.centerX(), titleRect.centerY());
		topUpButton = backButton.copy();
		topUpButton.placeLeft(iconMargin, height / 2, R.drawable.score_top_up_back, iconWidth);
		topUpButton.scaleBounds(2.5f);
		initialized = true;
	}
	
	/**
	 * Stops the countdown, leaves the screen and uploads training data, at most once per view.
	 */
	public void exit(boolean fromBackPress) {
		if (!exited) {
			// Set first: onBackPressed can detach this view, which calls exit(true) again.
			exited = true;
			if (accRealCountdownLinearLayout != null) {
				accRealCountdownLinearLayout.stopCountdown();
			}
			// A call from a back press or detach is already leaving, so only a tap on the back
			// icon triggers onBackPressed.
			if (!fromBackPress) {
				ActivityProvider.getActivity(getContext()).onBackPressed();
			}
			if (scoreDetailViewManager != null) {
				scoreDetailViewManager.uploadTrainingData();
			}
		}
	}

	/**
	 * showSettings and hideSettings keep scrollShown and the scroll view's visibility together,
	 * then redraw so the bar switches its icons.
	 */
	public void showSettings() {
		scrollShown = true;
		accRealScoreSettingScrollView.setVisibility(View.VISIBLE);
		accRealScoreSettingScrollView.requestLayout();
		postInvalidate();
	}
	
	public boolean isSettingsShown() {
		return scrollShown;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The bank-list state takes precedence over the settings state. In both, the settings
		// label and top-up icon replace the title and back icon, and the settings icon shows in
		// every state except the bank list.
		canvas.drawColor(Color.WHITE);
		if (bankSelectShown) {
			settingsText.draw(canvas, paint);
			topUpButton.draw(canvas);
		} else {
			settingsButton.draw(canvas);
			if (!scrollShown) {
				backButton.draw(canvas);
				if (titleDrawn) {
					pullDownButton.draw(canvas);
					titleText.draw(canvas, paint);
				}
			} else {
				settingsText.draw(canvas, paint);
				topUpButton.draw(canvas);
			}
		}
	}

	public boolean isChallenge() {
		return challenge;
	}

	/**
	 * The flag makes dispatchDraw and taps switch to the bank list's top-up control while it is
	 * open.
	 */
	public void showBankSelect() {
		bankSelectShown = true;
		accRealScoreSettingBankSelectLinearLayout.setVisibility(View.VISIBLE);
		postInvalidate();
	}

	public ACCRealScoreSettingBankSelectLinearLayout getAccRealScoreSettingBankSelectLinearLayout() {
		return accRealScoreSettingBankSelectLinearLayout;
	}

	public TabStaffLayout getMusicConfig() {
		return musicConfig;
	}

	public ScoreDetailViewManager getScoreDetailViewManager() {
		return scoreDetailViewManager;
	}

	public PlaybackController getTuxAdapter() {
		return tuxAdapter;
	}

	public void hideSettings() {
		scrollShown = false;
		accRealScoreSettingScrollView.setVisibility(View.GONE);
		postInvalidate();
	}

	public void hideBankSelect() {
		bankSelectShown = false;
		accRealScoreSettingBankSelectLinearLayout.setVisibility(View.GONE);
		postInvalidate();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the window ends the session as a back press would, without calling onBackPressed
		// again.
		exit(true);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Checks run in order and the first match wins: closing the bank list, opening the mode
		// mask from the title, exiting, closing settings, then toggling settings from its icon.
		if (bankSelectShown && topUpButton.hitTest(e)) {
			hideBankSelect();
		} else if (!scrollShown && HitTest.contains(titleRect, e.getX(), e.getY())) {
			showMaskSelect();
		} else if (!scrollShown && HitTest.contains(backButton.getBounds(), e)) {
			exit(false);
		} else if (scrollShown && topUpButton.hitTest(e)) {
			hideSettings();
		} else  if (HitTest.contains(settingsButton.getBounds(), e)){
			if (scrollShown) {
				hideSettings();
			} else {
				showSettings();
			}
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// ACTION_DOWN dims whichever control is under the finger, checked by state in the same way
		// as taps. ACTION_UP clears the controls that could be dimmed in the current state, plus
		// the settings icon every time.
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (HitTest.contains(settingsButton.getBounds(), e)) {
					settingsButton.setDimmed(true);
				} else if (!scrollShown && HitTest.contains(backButton.getBounds(), e)) {
					backButton.setDimmed(true);
				} else if (!scrollShown && HitTest.contains(titleRect, e)) {
					pullDownButton.setDimmed(true);
					titleText.setHighlighted(true);
				} else if (scrollShown && topUpButton.hitTest(e)) {
					topUpButton.setDimmed(true);
				} 
				postInvalidate();
				break;
			}
			case MotionEvent.ACTION_UP: {
				settingsButton.setDimmed(false);
				if (!scrollShown) {
					backButton.setDimmed(false);
					pullDownButton.setDimmed(false);
					titleText.setHighlighted(false);
				} else {
					topUpButton.setDimmed(false);
				}
				postInvalidate();
				break;
			}
		}
		super.onTouchEvent(e);
		// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	public void setAccRealCountdownLinearLayout(ACCRealCountdownLinearLayout accRealCountdownLinearLayout) {
		this.accRealCountdownLinearLayout = accRealCountdownLinearLayout;
	}

	public void setAccRealScoreSettingBankSelectLinearLayout(ACCRealScoreSettingBankSelectLinearLayout accRealScoreSettingBankSelectLinearLayout) {
		this.accRealScoreSettingBankSelectLinearLayout = accRealScoreSettingBankSelectLinearLayout;
	}

	public void setChallenge(boolean challenge) {
		this.challenge = challenge;
	}

	public void setMusicConfig(TabStaffLayout trackSettingsLayout) {
		this.musicConfig = trackSettingsLayout;
		// Redraws the title from the new config's play mode; before initViews this does nothing.
		refreshTitle(false);
	}

	public void setScoreDetailViewManager(ScoreDetailViewManager scoreDetailViewManager) {
		this.scoreDetailViewManager = scoreDetailViewManager;
	}

	public void setTuxAdapter(PlaybackController tuxAdapter) {
		this.tuxAdapter = tuxAdapter;
	}
}
