/*
 * Adds drag start and end notices to MixerTrack through a second listener of its own type. It is
 * kept apart from the inherited MixerTrackListener, so both can be set.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.view.MotionEvent;

public class NotifyingMixerTrack extends MixerTrack {
	
	private DragListener listener2;

	public void setListener(DragListener listener2) {
		this.listener2 = listener2;
	}
	
	@Override
	public boolean onPress(MotionEvent event) {
		boolean ret = super.onPress(event);
		// isActive is true only when super.onPress began a drag, so presses off the slider send
		// nothing.
		if (listener2 != null && isActive()) {
			listener2.onDragStarted(getIndex());
		}
		return ret;
	}
	
	@Override
	public boolean onRelease(MotionEvent event) {
		boolean ret = super.onRelease(event);
		// super.onRelease returns true only when a drag was active, so each onDragEnded pairs with
		// an earlier onDragStarted.
		if (listener2 != null && ret) {
			listener2.onDragEnded(getIndex());
		}
		return ret;
	}
	
	public static interface DragListener {
		public void onDragEnded(int trackNo);
		public void onDragStarted(int trackNo);
	}

}
