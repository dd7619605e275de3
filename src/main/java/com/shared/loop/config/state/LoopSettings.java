package com.shared.loop.config.state;

/**
 * Loop state shared by the score player's loop views.
 */
public class LoopSettings {

    /** Set once the loop control overlay has been made. */
    public static boolean controlReady;
}
