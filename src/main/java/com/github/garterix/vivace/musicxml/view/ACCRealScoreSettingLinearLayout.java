/*
 * Draws a three-group settings panel (score options, mixer tracks, metronome) on its own canvas
 * inside a scroll view. Each control change is written to the TrackSettings taken from the bound
 * TabStaffLayout and to the PlaybackController. bind must run before buildSettings gets past its
 * size guard, because building reads settings. buildSettings waits until onMeasure has set the row
 * height and onLayout the width, and then builds only once. Touches pass through a GestureDetector
 * and a switch on the raw action, and each is routed to the first group that claims it. Callbacks
 * identify a setting by the integer index given to its control, and a mixer track index maps to a
 * program bank starting at (index - 19) * 8.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.github.garterix.vivace.metronome.PlaybackController;
import com.github.garterix.vivace.musicxml.canvas.BitmapLoader;
import com.github.garterix.vivace.musicxml.model.LabeledItem;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.TrackSettings;
import com.github.garterix.vivace.musicxml.layout.BaseControl;
import com.github.garterix.vivace.musicxml.layout.ItemGroup;
import com.github.garterix.vivace.musicxml.layout.MixerTrack;
import com.github.garterix.vivace.musicxml.layout.NotifyingMixerTrack;
import com.github.garterix.vivace.musicxml.layout.SegmentedItem;
import com.github.garterix.vivace.musicxml.layout.SliderItem;
import com.github.garterix.vivace.musicxml.layout.SwitchItem;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.layout.ThemePicker;

public class ACCRealScoreSettingLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener,
		MixerTrack.MixerTrackListener, ThemePicker.ThemeListener, NotifyingMixerTrack.DragListener,
		SliderItem.SliderListener, SwitchItem.SwitchListener, SegmentedItem.SegmentListener {

	/**
	 * Parent scroll view, resolved lazily by ensureScrollView; while a mixer drag has scrolling
	 * disabled, it forwards touches back to this view.
	 */
	private ACCRealScoreSettingScrollView scrollView;
	private Paint paint;
	/**
	 * Slot 0 holds score options, slot 1 the mixer tracks and slot 2 the metronome. It stays null
	 * until buildSettings passes its guard, which onTouchEvent and dispatchDraw check for.
	 */
	private ItemGroup[] groups;
	private BitmapLoader renderer;
	private ACCMusicNoteLinearLayout noteLayout;
	private ACCMusicRealBackgroundLinearLayout backgroundLayout;
	private ACCMusicRealRelativeLayout relativeLayout;
	private ACCRealLoopSelectLinearLayout loopSelectLayout;
	private ACCRealScoreSettingBankSelectLinearLayout bankSelectLayout;
	private ACCRealMusicTopLinearLayout topLayout;
	public TabStaffLayout scoreContext;
	/**
	 * Receives mixer and metronome changes; buildSettings creates a fallback from scoreContext if
	 * setTuxAdapter has not run yet.
	 */
	private PlaybackController tuxAdapter;
	private GestureDetector gestureDetector;
	private TrackSettings settings;
	/**
	 * perHeight is one row height from resources, totalHeight is the measured height (22 rows
	 * unless setTotalHeight set it), and width is the last laid-out width.
	 */
	private float perHeight, totalHeight, width;
	private boolean built;

	public ACCRealScoreSettingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Transparent background, because the panel itself is painted in dispatchDraw.
		setBackgroundColor(0);
		paint = new Paint();
		paint.setAntiAlias(true);
		renderer = new BitmapLoader(getContext());
		gestureDetector = new GestureDetector(getContext(), this);
	}

	/**
	 * Groups stack vertically: group 1 starts at group 0's bottom and group 2 at group 1's, so
	 * each group must be laid out before the next one is positioned. Each control's index is the
	 * key that onSegmentSelected and onToggle pass straight to setSetting or setFlag.
	 */
	private void buildSettings() {
		// perHeight arrives from onMeasure and width from onLayout, so whichever runs first
		// returns here. built stops a later call from replacing the controls and their state.
		if (perHeight < 1 || width < 1 || built) {
			return;
		}
		// If this fallback is used, a later setTuxAdapter replaces the field but does not rebuild,
		// so the track titles and instrument names read from it stay.
		if (tuxAdapter == null) {
			tuxAdapter = new PlaybackController(null, scoreContext, null, null);
		}
		groups = new ItemGroup[3];
		groups[0] = new ItemGroup();
		groups[0].setLabel("曲谱设置");
		groups[0].setItemHeight(perHeight);
		groups[0].setTop(0);
		groups[0].setItems(new BaseControl[10]);

		// Each control starts at its stored value; here index 1 means a selection comes back as
		// setSetting(1, value).
		SegmentedItem defaultMode = new SegmentedItem(paint);
		defaultMode.setLabels(new String[] { "练习", "表演", "挑战" });
		defaultMode.setTitle("默认打开模式");
		defaultMode.setIndex(1);
		defaultMode.setSelectedIndex(settings.getPlayMode());
		defaultMode.setListener(this);
		groups[0].getItems()[0] = defaultMode;

		SegmentedItem defaultScoreType = new SegmentedItem(paint);
		defaultScoreType.setLabels(new String[] { "五线谱", "六线谱", "五线谱+六线谱" });
		defaultScoreType.setTitle("乐谱类型");
		defaultScoreType.setIndex(2);
		defaultScoreType.setSelectedIndex(settings.getScoreType());
		defaultScoreType.setListener(this);
		groups[0].getItems()[1] = defaultScoreType;

		SegmentedItem sizeItem = new SegmentedItem(paint);
		sizeItem.setLabels(new String[] { "偏小", "标准", "偏大" });
		sizeItem.setTitle("乐谱尺寸");
		sizeItem.setIndex(3);
		sizeItem.setListener(this);
		sizeItem.setIndex(3);
		sizeItem.setSelectedIndex(settings.getScoreSize());
		groups[0].getItems()[2] = sizeItem;

		// onThemeSelected ignores this index and writes the value through setPaperColor.
		ThemePicker themePicker = new ThemePicker(renderer, paint);
		themePicker.setTitle("纸张颜色");
		themePicker.setIndex(4);
		themePicker.setSelectedIndex(settings.getPaperColor());
		themePicker.setListener(this);
		groups[0].getItems()[3] = themePicker;

		// Switch changes reach onToggle as setFlag(index, checked); indices 6, 7 and 8 also
		// trigger redraws there.
		SwitchItem showMetronomeSwitch = new SwitchItem(renderer, paint);
		showMetronomeSwitch.setTitle("默认开启节拍器");
		showMetronomeSwitch.setIndex(5);
		showMetronomeSwitch.setChecked(settings.isMetronomeByDefault());
		showMetronomeSwitch.setListener(this);
		groups[0].getItems()[4] = showMetronomeSwitch;

		SwitchItem showCountdownSwitch = new SwitchItem(renderer, paint);
		showCountdownSwitch.setTitle("默认开启倒计时");
		showCountdownSwitch.setIndex(18);
		showCountdownSwitch.setChecked(settings.isCountdownByDefault());
		showCountdownSwitch.setListener(this);
		groups[0].getItems()[5] = showCountdownSwitch;

		SwitchItem showStringsSwitch = new SwitchItem(renderer, paint);
		showStringsSwitch.setTitle("仅显示和弦名");
		showStringsSwitch.setIndex(6);
		showStringsSwitch.setChecked(settings.isChordNamesOnly());
		showStringsSwitch.setListener(this);
		groups[0].getItems()[6] = showStringsSwitch;

		SwitchItem chordStringsSwitch = new SwitchItem(renderer, paint);
		chordStringsSwitch.setTitle("和弦音显示为：X");
		chordStringsSwitch.setIndex(7);
		chordStringsSwitch.setChecked(settings.isChordNotesAsX());
		chordStringsSwitch.setListener(this);
		groups[0].getItems()[7] = chordStringsSwitch;

		SwitchItem simpleScoreSwitch = new SwitchItem(renderer, paint);
		simpleScoreSwitch.setTitle("显示简谱");
		simpleScoreSwitch.setIndex(8);
		simpleScoreSwitch.setChecked(settings.isShowNumberedNotation());
		simpleScoreSwitch.setListener(this);
		groups[0].getItems()[8] = simpleScoreSwitch;

		SwitchItem trackSettingsSwitch = new SwitchItem(renderer, paint);
		trackSettingsSwitch.setTitle("公用音轨设置");
		trackSettingsSwitch.setIndex(100);
		trackSettingsSwitch.setChecked(settings.isEnabled());
		trackSettingsSwitch.setListener(this);
		groups[0].getItems()[9] = trackSettingsSwitch;

		// Laying out group 0 fills in the bounds whose bottom becomes group 1's top.
		groups[0].layout(width);

		this.buildTrackSettings();

		groups[2] = new ItemGroup();
		groups[2].setLabel("节拍器设置");
		groups[2].setItemHeight(perHeight);
		groups[2].setTop(groups[1].getBounds().bottom);
		groups[2].setItems(new BaseControl[3]);

		SwitchItem beatAccentSwitch = new SwitchItem(renderer, paint);
		beatAccentSwitch.setTitle("第一拍重音");
		beatAccentSwitch.setIndex(15);
		beatAccentSwitch.setChecked(settings.isSync());
		beatAccentSwitch.setListener(this);
		groups[2].getItems()[0] = beatAccentSwitch;

		// Settings hold this value on a 0 to 100 scale, while the slider works on 0 to 1; for
		// example, 75 becomes 0.75. onLevelChanged treats index 16 as the metronome path.
		SliderItem metronomeVolumeSlider = new SliderItem();
		metronomeVolumeSlider.setTitle("音量");
		metronomeVolumeSlider.setIndex(16);
		metronomeVolumeSlider.setValue(settings.getPanValue() * 1f / 100);
		metronomeVolumeSlider.setListener(this);
		groups[2].getItems()[1] = metronomeVolumeSlider;

		// onSegmentSelected pauses playback for index 17.
		SegmentedItem metronomeTimbreSelector = new SegmentedItem(paint);
		metronomeTimbreSelector.setLabels(new String[] { "默认", "木鱼", "爵士鼓" });
		metronomeTimbreSelector.setTitle("音色");
		metronomeTimbreSelector.setSelectedIndex(1);
		metronomeTimbreSelector.setIndex(17);
		metronomeTimbreSelector.setSelectedIndex(settings.getOffset());
		metronomeTimbreSelector.setListener(this);
		groups[2].getItems()[2] = metronomeTimbreSelector;
		groups[2].layout(width);
		built = true;
	}

	/**
	 * Requires the parent to be an ACCRealScoreSettingScrollView; otherwise the cast throws.
	 */
	private void ensureScrollView() {
		if (scrollView == null) {
			scrollView = (ACCRealScoreSettingScrollView) getParent();
		}
	}

	/**
	 * Rebuilds the score after a change to size, type or numbered notation; relativeLayout must
	 * already be injected.
	 */
	private void refreshRelative() {
		relativeLayout.applyDefaultSizes();
		relativeLayout.refreshScore();
	}

	/**
	 * Fills group 1 with six mixer tracks and reads group 0's bounds, so group 0 must already be
	 * laid out. A track's bank start is (index - 19) * 8, giving 19→0, 21→16, 22→24, 23→32 and
	 * 24→40. The subtitle shows the program stored under that key, or the bank's first program
	 * when none is stored; for example, index 22 looks up key 24. Array slots are not in index
	 * order, and the callbacks find tracks by getIndex, not by slot.
	 */
	public void buildTrackSettings() {
		groups[1] = new ItemGroup();
		groups[1].setLabel("音轨设置");
		groups[1].setItemHeight(perHeight);
		groups[1].setTop(groups[0].getBounds().bottom);
		groups[1].setItems(new BaseControl[6]);
		groups[1].layout(width);

		NotifyingMixerTrack pianoTrack = new NotifyingMixerTrack();
		pianoTrack.setTitle(tuxAdapter.getFamilyName(3));
		int pianoProgram = (settings.hasProgramKey(24)) ? settings
				.getTrackProgram(24) : 24;
		pianoTrack.setSubtitle(tuxAdapter.getInstrumentName(pianoProgram, 0));
		pianoTrack.setIndex(22);
		pianoTrack.setMuted(settings.isTrack22Mute());
		pianoTrack.setLevel(settings.getTrack22Volume() * 1f / 100);
		pianoTrack.setPressed(settings.isTrack22Current());
		pianoTrack.setSoloed(settings.isTrack22Single());
		// Registers this view under both listener types: the drag listener toggles scrolling, and
		// the mixer listener handles tap, level, mute, solo and long press.
		pianoTrack.setListener((NotifyingMixerTrack.DragListener) this);
		pianoTrack.setListener((MixerTrack.MixerTrackListener) this);
		groups[1].getItems()[0] = pianoTrack;

		NotifyingMixerTrack strCle = new NotifyingMixerTrack();
		strCle.setTitle(tuxAdapter.getFamilyName(5));
		int strCleProgram = (settings.hasProgramKey(40)) ? settings
				.getTrackProgram(40) : 40;
		strCle.setSubtitle(tuxAdapter.getInstrumentName(strCleProgram, 0));
		strCle.setIndex(24);
		strCle.setMuted(settings.isTrack24Muted());
		strCle.setLevel(settings.getTrack24Volume() * 1f / 100);
		strCle.setPressed(settings.isTrack24Current());
		strCle.setSoloed(settings.isTrack24Single());
		strCle.setListener((NotifyingMixerTrack.DragListener) this);
		strCle.setListener((MixerTrack.MixerTrackListener) this);
		groups[1].getItems()[2] = strCle;

		NotifyingMixerTrack flute = new NotifyingMixerTrack();
		flute.setTitle(tuxAdapter.getFamilyName(2));
		int fluteProgram = settings.hasProgramKey(16) ? settings
				.getTrackProgram(16) : 16;
		flute.setSubtitle(tuxAdapter.getInstrumentName(fluteProgram, 0));
		flute.setIndex(21);
		flute.setMuted(settings.isTrack21Mute());
		flute.setLevel(settings.getTrack21Volume() * 1f / 100);
		flute.setPressed(settings.isTrack21Current());
		flute.setSoloed(settings.isTrack21Single());
		flute.setListener((NotifyingMixerTrack.DragListener) this);
		flute.setListener((MixerTrack.MixerTrackListener) this);
		groups[1].getItems()[1] = flute;

		NotifyingMixerTrack electricGuitar = new NotifyingMixerTrack();
		electricGuitar.setTitle(tuxAdapter.getFamilyName(4));
		int electricGuitarProgram = settings.hasProgramKey(32) ? settings
				.getTrackProgram(32) : 32;
		electricGuitar.setSubtitle(tuxAdapter.getInstrumentName(
				electricGuitarProgram, 0));
		electricGuitar.setIndex(23);
		electricGuitar.setMuted(settings.isTrack23Muted());
		electricGuitar.setLevel(settings.getTrack23Volume() * 1f / 100);
		electricGuitar.setPressed(settings.isTrack23Current());
		electricGuitar.setSoloed(settings.isTrack23Single());
		electricGuitar.setListener((NotifyingMixerTrack.DragListener) this);
		electricGuitar.setListener((MixerTrack.MixerTrackListener) this);
		groups[1].getItems()[3] = electricGuitar;

		NotifyingMixerTrack cello = new NotifyingMixerTrack();
		cello.setTitle(tuxAdapter.getFamilyName(0));
		int celloProgram = settings.hasProgramKey(0) ? settings
				.getTrackProgram(0) : 0;
		cello.setSubtitle(tuxAdapter.getInstrumentName(celloProgram, 0));
		cello.setIndex(19);
		cello.setMuted(settings.isTrack19Muted());
		cello.setLevel(settings.getTrack19Volume() * 1f / 100);
		cello.setPressed(settings.isTrack19Current());
		cello.setSoloed(settings.isTrack19Single());
		cello.setListener((NotifyingMixerTrack.DragListener) this);
		cello.setListener((MixerTrack.MixerTrackListener) this);
		groups[1].getItems()[4] = cello;

		// The drum track has fixed labels and no program lookup, and onLongPressed ignores its
		// index 35.
		NotifyingMixerTrack drums = new NotifyingMixerTrack();
		drums.setTitle("鼓");
		drums.setSubtitle("爵士鼓");
		drums.setIndex(35);
		drums.setMuted(settings.isTrack35Muted());
		drums.setLevel(settings.getTrack35Volume() * 1f / 100);
		drums.setPressed(settings.isTrack35Current());
		drums.setSoloed(settings.isTrack35Single());
		drums.setListener((NotifyingMixerTrack.DragListener) this);
		drums.setListener((MixerTrack.MixerTrackListener) this);
		groups[1].getItems()[5] = drums;
		groups[1].layout(width);
	}

	/**
	 * Takes settings from the score context and registers this view with the parent scroll view,
	 * so forwarded touches can reach it while scrolling is disabled.
	 */
	public void bind(ScoreRoot score, TabStaffLayout scoreContext) {
		this.scoreContext = scoreContext;
		this.settings = this.scoreContext.getNotationEngine();
		this.ensureScrollView();
		scrollView.setAccRealScoreSettingLinearLayout(this);
	}

	/**
	 * Unpresses every other track, then selects the tapped track's bank start in the controller;
	 * for example, index 23 selects 32. The casts hold because buildTrackSettings fills all six
	 * slots with mixer tracks.
	 */
	@Override
	public void onTrackTapped(int index) {
		for (BaseControl item : groups[1].getItems()) {
			NotifyingMixerTrack mixerItem = (NotifyingMixerTrack) item;
			if (index != mixerItem.getIndex()) {
				if (mixerItem.isPressed()) {
					mixerItem.setPressed(false);
				}
			}
		}
		int itemIndex = (index - 19) * 8;
		tuxAdapter.selectTrack(itemIndex, true, true, 0);
		if (loopSelectLayout != null) {
			loopSelectLayout.refreshSelection();
		}
	}

	/**
	 * Index 16 is the metronome slider: it is stored in settings and then playback resumes. Any
	 * other index is a mixer track whose bank start gets the level; for example, 21 goes to 16.
	 */
	@Override
	public void onLevelChanged(int index, float value) {
		if (index == 16) {
			settings.setTrackVolume(index, value);
			tuxAdapter.resumePlayback();
		} else {
			int itemIndex = (index - 19) * 8;
			tuxAdapter.setTrackVolume(itemIndex, value, true, 0);
			tuxAdapter.syncTrackSettings();
		}
	}

	/**
	 * Only the theme picker calls this, so the index is not checked.
	 */
	@Override
	public void onThemeSelected(int index, int value) {
		settings.setPaperColor(value);
		backgroundLayout.refreshBackgroundType();
	}

	/**
	 * Solo is exclusive, so every other track is unsoloed on screen and in the controller. Soloing
	 * a track also unmutes it, and the controller syncs once after the loop.
	 */
	@Override
	public void onSoloChanged(int index, boolean value) {
		for (BaseControl item : groups[1].getItems()) {
			NotifyingMixerTrack mixerItem = (NotifyingMixerTrack) item;
			if (mixerItem.getIndex() != index) {
				mixerItem.setSoloed(false);
				int itemIndex = (mixerItem.getIndex() - 19) * 8;
				tuxAdapter.setTrackSolo(itemIndex, false, true, 0);
			} else {
				if (value) {
					mixerItem.setMuted(false);
					tuxAdapter.setTrackMute((index - 19) * 8, false, true, 0);
				}
				tuxAdapter.setTrackSolo((index - 19) * 8, value, true, 0);
			}
		}
		tuxAdapter.syncTrackSettings();
	}

	/**
	 * Opens the bank selector with the eight programs of the pressed track's bank. For example,
	 * index 24 gives start 40 and items 40 to 47. The item equal to the program stored under 40 is
	 * marked visible; if no program is stored, currentProgram stays -1 and none is marked.
	 */
	@Override
	public void onLongPressed(int index) {
		if (index == 35) {
			return;
		}
		LabeledItem[] items = new LabeledItem[8];
		// each track owns a bank of eight consecutive programs
		int start = (index - 19) * 8;
		int currentProgram = -1;
		if (settings.hasProgramKey(start)) {
			currentProgram = settings.getTrackProgram(start);
		}
		for (int i = 0; i < 8; i++) {
			int itemIndex = start + i;
			String itemName = tuxAdapter.getInstrumentName(itemIndex, 0);
			items[i] = new LabeledItem();
			items[i].setNumber(itemIndex);
			items[i].setLabel(itemName);
			if (itemIndex == currentProgram) {
				items[i].setVisible(true);
			}
		}
		bankSelectLayout.setBanks(items, true, 0);
		topLayout.showBankSelect();
	}

	@Override
	public void onSegmentSelected(int index, int value) {
		// Score size (3) and score type (2) rebuild the score only when the new value differs from
		// the stored one, so the comparison must come before setSetting.
		if ((index == 3 && value != settings.getScoreSize())
				|| (index == 2 && value != settings.getScoreType())) {
			settings.setSetting(index, value);
			refreshRelative();
		} else if (index == 17) {
			settings.setSetting(index, value);
			tuxAdapter.pausePlayback();
		} else {
			settings.setSetting(index, value);
		}
	}

	/**
	 * Muting also clears solo on that track, on screen and in the controller; unmuting leaves solo
	 * alone.
	 */
	@Override
	public void onMuteChanged(int index, boolean value) {
		int itemIndex = (index - 19) * 8;
		tuxAdapter.setTrackMute(itemIndex, value, true, 0);
		if (value) {
			for (BaseControl item : groups[1].getItems()) {
				NotifyingMixerTrack mixerItem = (NotifyingMixerTrack) item;
				if (index == mixerItem.getIndex()) {
					mixerItem.setSoloed(false);
				}
			}
			tuxAdapter.setTrackSolo(itemIndex, false, true, 0);
		}
		tuxAdapter.syncTrackSettings();
	}

	/**
	 * Stops the scroll view from scrolling during a fader drag, so moves reach this view;
	 * onDragEnded restores it.
	 */
	@Override
	public void onDragStarted(int index) {
		scrollView.disableScrolling();
	}

	/**
	 * Stores the flag first, then refreshes what depends on it. Indices 6 and 7 redraw notes and
	 * loop selection, 8 rebuilds the score and 15 pauses playback.
	 */
	@Override
	public void onToggle(int index, boolean value) {
		settings.setFlag(index, value);
		if (index == 7 || index == 6) {
			noteLayout.postInvalidate();
			if (loopSelectLayout != null) {
				loopSelectLayout.refreshSelection();
			}
		} else if (index == 8) {
			refreshRelative();
		} else if (index == 15) {
			tuxAdapter.pausePlayback();
		}
	}

	@Override
	public void onDragEnded(int index) {
		scrollView.enableScrolling();
	}

	/**
	 * Paints after the children so the groups sit on top.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (groups == null || groups.length == 0) {
			return;
		}
		// Integer.MIN_VALUE is 0x80000000, which as an ARGB color is black at half alpha, laid
		// over the whole view.
		canvas.drawColor(Integer.MIN_VALUE);
		for (ItemGroup group : groups) {
			if (group != null) {
				group.draw(canvas, paint);
			}
		}
	}

	public ACCMusicNoteLinearLayout getAccMusicNoteLinearLayout() {
		return noteLayout;
	}

	public ACCMusicRealBackgroundLinearLayout getAccMusicRealBackgroundLinearLayout() {
		return backgroundLayout;
	}

	public ACCMusicRealRelativeLayout getAccMusicRealRelativeLayout() {
		return relativeLayout;
	}

	public ACCRealLoopSelectLinearLayout getAccRealLoopSelectLinearLayout() {
		return loopSelectLayout;
	}

	public ACCRealMusicTopLinearLayout getAccRealMusicTopLinearLayout() {
		return topLayout;
	}

	public ACCRealScoreSettingBankSelectLinearLayout getAccRealScoreSettingBankSelectLinearLayout() {
		return bankSelectLayout;
	}

	public PlaybackController getTuxAdapter() {
		return tuxAdapter;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// width becomes known here, giving buildSettings its second chance to run.
		width = r - l;
		buildSettings();
	}

	/**
	 * A long press is offered to each group's dispatchTap in order, and the first group that takes
	 * it gets a redraw.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		for (ItemGroup group : groups) {
			if (group.dispatchTap(e)) {
				postInvalidate();
				return;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only a zero totalHeight loads perHeight and sets the height to 22 rows. A nonzero value
		// from setTotalHeight is used directly and leaves perHeight at 0, which keeps
		// buildSettings blocked.
		if (totalHeight == 0) {
			perHeight = getResources().getDimension(
					R.dimen.score_setting_per_height);
			totalHeight = 22 * perHeight;
			buildSettings();
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) totalHeight);
		// Hides the scroll view unless topLayout reports settings shown; the first measure, before
		// scrollView is resolved, always hides it.
		if (scrollView == null || topLayout == null
				|| !topLayout.isSettingsShown()) {
			ensureScrollView();
			scrollView.setVisibility(GONE);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap goes to each group's dispatchDrag; the event counts as consumed either way.
		for (ItemGroup group : groups) {
			if (group.dispatchDrag(e)) {
				postInvalidate();
				return true;
			}
		}
		return true;
	}

	/**
	 * Every event goes to the gesture detector first, and then the raw action is routed. Down goes
	 * to dispatchPress, move and outside to dispatchRelease, and up to dispatchLongPress.
	 * Returning true keeps the rest of the gesture coming after ACTION_DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (groups == null) {
			return false;
		}
		gestureDetector.onTouchEvent(event);

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			for (ItemGroup group : groups) {
				if (group.dispatchPress(event)) {
					postInvalidate();
					// This break leaves only the group loop; the case break after it leaves the
					// switch.
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_OUTSIDE:
			for (ItemGroup group : groups) {
				if (group.dispatchRelease(event)) {
					postInvalidate();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			for (ItemGroup group : groups) {
				if (group.dispatchLongPress(event)) {
					postInvalidate();
					break;
				}
			}
			break;
		}
		return true;
	}

	public void setAccMusicNoteLinearLayout(
			ACCMusicNoteLinearLayout accMusicNoteLinearLayout) {
		this.noteLayout = accMusicNoteLinearLayout;
	}

	public void setAccMusicRealBackgroundLinearLayout(
			ACCMusicRealBackgroundLinearLayout accMusicRealBackgroundLinearLayout) {
		this.backgroundLayout = accMusicRealBackgroundLinearLayout;
	}

	public void setAccMusicRealRelativeLayout(
			ACCMusicRealRelativeLayout accMusicRealRelativeLayout) {
		this.relativeLayout = accMusicRealRelativeLayout;
	}

	public void setAccRealLoopSelectLinearLayout(
			ACCRealLoopSelectLinearLayout accRealLoopSelectLinearLayout) {
		this.loopSelectLayout = accRealLoopSelectLinearLayout;
	}

	public void setAccRealMusicTopLinearLayout(
			ACCRealMusicTopLinearLayout accRealMusicTopLinearLayout) {
		this.topLayout = accRealMusicTopLinearLayout;
	}

	public void setAccRealScoreSettingBankSelectLinearLayout(
			ACCRealScoreSettingBankSelectLinearLayout accRealScoreSettingBankSelectLinearLayout) {
		this.bankSelectLayout = accRealScoreSettingBankSelectLinearLayout;
	}

	/**
	 * Setting a nonzero value before the first measure makes onMeasure skip computing rows.
	 */
	public void setTotalHeight(float totalHeight) {
		this.totalHeight = totalHeight;
	}

	/**
	 * bankSelectLayout must be injected first. The controller is shared with the bank selector,
	 * this view is registered with it, and a build is attempted in case both sizes are already
	 * known.
	 */
	public void setTuxAdapter(PlaybackController tuxAdapter) {
		this.tuxAdapter = tuxAdapter;
		bankSelectLayout.setTuxAdapter(this.tuxAdapter);
		this.tuxAdapter.setSettingView(this);
		buildSettings();
		postInvalidate();
	}
}
