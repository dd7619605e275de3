/*
 * A playing instruction: a type plus an int array whose layout depends on the type.
 */
package com.renvoza.guitartuner.audio;

public class Command {

    public enum CommandType {Setting, Chord, Play, Wait, Press0, Press1, Press2, AutoPlay, AutoPlay2, AutoPlayStop, DoubleNum}

    public int[] values;
    public CommandType type;
}
