/*
 * Overlays a dimmed panel listing eight track banks as one selectable group, and applies a
 * selection to playback. setBanks builds the group from sizes recorded by onLayout or
 * setTotalHeight, so those must come first. Touches go through a GestureDetector, and
 * onSingleTapUp offers each tap to the group and then closes the panel through the top bar. A
 * selection reaches onSelect, which the PlaybackController also calls because setTuxAdapter
 * registers this view as its select listener.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.github.garterix.vivace.metronome.PlaybackController;
import com.github.garterix.vivace.musicxml.layout.BaseControl;
import com.github.garterix.vivace.musicxml.layout.ItemGroup;
import com.github.garterix.vivace.musicxml.layout.SelectItem;
import com.github.garterix.vivace.musicxml.model.LabeledItem;

public class ACCRealScoreSettingBankSelectLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener, SelectItem.SelectListener {


	private ACCMusicRealRelativeLayout accMusicRealRelativeLayout;
	private ACCMusicRealBackgroundLinearLayout accMusicRealBackgroundLinearLayout;
	private ACCMusicNoteLinearLayout accMusicNoteLinearLayout;
	private Paint paint;
	private ItemGroup[] sections;
	private float totalHeight;
	private float totalWidth;
	private GestureDetector gestureDetector;
	private PlaybackController tuxAdapter;
	private ACCRealMusicTopLinearLayout accRealMusicTopLinearLayout;
	/**
	 * challengeMode and mode are captured by setBanks and passed with every later selection.
	 */
	private boolean challengeMode;
	private int mode;
	private float itemHeight;
	
	public ACCRealScoreSettingBankSelectLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint();
        paint.setAntiAlias(true);
        gestureDetector = new GestureDetector(getContext(), this);
	}

	@Override
	public void onSelect(int index) {
		// Applies the instrument for the chosen index, using the challenge flag and mode from the
		// last setBanks, then syncs the track settings.
		tuxAdapter.setTrackInstrument(index, challengeMode, mode);
		tuxAdapter.syncTrackSettings();
	}
	
	/**
	 * banks must hold at least eight entries. Only the first eight are used, and each item's index
	 * is the bank's number rather than its position.
	 */
	public void setBanks(LabeledItem[] banks, boolean challenge, int mode) {
		challengeMode = challenge;
		this.mode = mode;
		sections = new ItemGroup[1];
		sections[0] = new ItemGroup();
		sections[0].setLabel("音轨设置");
		sections[0].setTop(0);
		sections[0].setItems(new BaseControl[8]);
		int count = 0;
		boolean hasselected = false;
		for (int i = 0; i < 8; i++) {
			LabeledItem trackLabel = banks[i];
			SelectItem si = new SelectItem();
			si.setIndex(trackLabel.getNumber());
			si.setTitle(trackLabel.getLabel());
			// only the first visible bank starts selected
			if (!hasselected && trackLabel.isVisible()) {
				si.setSelected(true);
				hasselected = true;
			}
			si.setListener(this);
			sections[0].getItems()[count++] = si;
		}
		// If no bank is visible, the first item is selected instead, so exactly one item starts
		// selected.
		if (!hasselected) {
			((SelectItem) sections[0].getItems()[0]).setSelected(true);
		}
		// Each row is an eleventh of the height. For example, 660 pixels gives 60-pixel rows, so
		// the eight items take 480 pixels. A zero height, before any layout, gives zero-height
		// rows.
		itemHeight = totalHeight / 11f;
		sections[0].setItemHeight(itemHeight);
		sections[0].layout(totalWidth);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children draw first, then a half-transparent black wash, then the bank group on top.
		super.dispatchDraw(canvas);
		canvas.drawColor(0x80000000);
		// The field is read once so the loop uses one array even if setBanks replaces it
		// meanwhile.
		ItemGroup[] temp = sections;
		if (temp != null) {
			for (ItemGroup section : temp) {
				if (section != null) {
					section.draw(canvas, paint);
				}
			}
		}
	}

	public ACCMusicNoteLinearLayout getAccMusicNoteLinearLayout() {
		return accMusicNoteLinearLayout;
	}

	public ACCMusicRealBackgroundLinearLayout getAccMusicRealBackgroundLinearLayout() {
		return accMusicRealBackgroundLinearLayout;
	}

	public ACCRealMusicTopLinearLayout getAccRealMusicTopLinearLayout() {
		return accRealMusicTopLinearLayout;
	}

	public PlaybackController getTuxAdapter() {
		return tuxAdapter;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The size is recorded for the next setBanks; the list is not laid out again here.
		totalWidth = r - l;
		totalHeight = b - t;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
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
		if (sections != null) {
			for (ItemGroup section : sections) {
				// The first section that takes the tap ends the loop and triggers a redraw.
				if (section.dispatchDrag(e)) {
					postInvalidate();
					break;
				}
			}
		}
		// The panel closes after every tap, whether or not it hit an item.
		accRealMusicTopLinearLayout.hideBankSelect();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every event goes to the detector, and returning true keeps the whole gesture here.
		gestureDetector.onTouchEvent(e);
		return true;
	}

	public void setAccMusicNoteLinearLayout(ACCMusicNoteLinearLayout accMusicNoteLinearLayout) {
		this.accMusicNoteLinearLayout = accMusicNoteLinearLayout;
	}

	public void setAccMusicRealBackgroundLinearLayout(ACCMusicRealBackgroundLinearLayout accMusicRealBackgroundLinearLayout) {
		this.accMusicRealBackgroundLinearLayout = accMusicRealBackgroundLinearLayout;
	}

	public void setAccMusicRealRelativeLayout(ACCMusicRealRelativeLayout accMusicRealRelativeLayout) {
		this.accMusicRealRelativeLayout = accMusicRealRelativeLayout;
	}

	public void setAccRealMusicTopLinearLayout(ACCRealMusicTopLinearLayout accRealMusicTopLinearLayout) {
		this.accRealMusicTopLinearLayout = accRealMusicTopLinearLayout;
	}

	public void setTotalHeight(float totalHeight) {
		this.totalHeight = totalHeight;
	}

	public void setTuxAdapter(PlaybackController tuxAdapter) {
		this.tuxAdapter = tuxAdapter;
		// Registers this view with the controller as its select listener.
		this.tuxAdapter.setSelectListener(this);
	}
}
