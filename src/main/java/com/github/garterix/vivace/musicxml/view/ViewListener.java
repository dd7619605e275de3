package com.github.garterix.vivace.musicxml.view;

/**
 * Told when a touch lands outside a panel, with the panel's id, so the host can close it.
 */
public interface ViewListener {
    void onTouchOutside(int viewId);
}
