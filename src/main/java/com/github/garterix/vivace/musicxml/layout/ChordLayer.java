/*
 * Provides a draw method that leaves the canvas and paint untouched.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ChordLayer{
    public void draw(Canvas canvas, Paint paint){
    }
}
