package com.github.garterix.vivace.musicxml.view;

/**
 * A score view that a loop selector drives: it tells the height of one row of measures, whether
 * it takes a touch at a point, and follows the selection's handles.
 */
public interface MusicFrameListenerHolder {

    float getPerMeasureHeight();

    void onMeasureChanged(int value);

    boolean acceptTouchDown(float x, float y);

    boolean acceptTouchUp(float x, float y);

    /** Moves the selection's start to a point in content coordinates; a view without one ignores it. */
    default void moveStartTo(float x, float y) {
    }

    /** Moves the selection's end to a point in content coordinates; a view without one ignores it. */
    default void moveEndTo(float x, float y) {
    }

    /** Marks a listener of the score view's frame (playback position, loop changes). */
    interface MusicFrameListener {
    }
}
