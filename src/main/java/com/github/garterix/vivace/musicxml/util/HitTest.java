package com.github.garterix.vivace.musicxml.util;

import android.graphics.RectF;
import android.view.MotionEvent;

public class HitTest {
  /**
   * Clamps the result to [0, 1]. For example, a value of 15 in the range 10 to 20 gives 0.5. When
   * min equals max, a value of exactly min gives NaN.
   */
  public static double scaleLevel(double value, double min, double max) {
    double ratio;

    if (value < min) {
      ratio = 0;
    } else if (value > max) {
      ratio = 1;
    } else {
      ratio = (value - min) / (max - min);
    }

    return ratio;
  }

  /**
   * The int cast truncates toward zero, so 2.39 gives 2.3 and -2.39 gives -2.3.
   */
  public static float roundValue(float f) {
    return (int)(f * 10f) / 10f;
  }



  /**
   * Returns radians in [0, 2π). Screen y grows downward, so "above the center" has y < centerY.
   * Points on an axis take the branch that gives 0, π/2, π or 3π/2.
   */
  public static float angle(float x, double y, double centerX, double centerY) {
    float angle = (float)Math.atan(Math.abs((centerY - y) / (centerX - x)));

    if (x >= centerX && y <= centerY) { // Quadrant I
      // nothing to do
    } else if (x < centerX && y <= centerY) { // Quadrant II
      angle = (float)(Math.PI - angle);
    } else if (x <= centerX && y > centerY) { // Quadrant III
      angle = (float)(angle + Math.PI);
    } else { // Quadrant IV
      angle = (float)(2*Math.PI - angle);
    }

    return angle;
  }

  /**
   * Scales the rect in place about its center. A factor of 1 leaves it unchanged.
   */
  public static void scaleRect(RectF rect, float scaleFactor) {
    float centerX = rect.centerX();
    float centerY = rect.centerY();

    float deltaX = (rect.width() * scaleFactor) / 2;
    float deltaY = (rect.height() * scaleFactor) / 2;

    rect.left = centerX - deltaX;
    rect.right = centerX + deltaX;
    rect.top = centerY - deltaY;
    rect.bottom = centerY + deltaY;
  }

  public static boolean contains(RectF rect, float x, float y) {
    // The bounds are strict, so points on an edge are outside.
    return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
  }

  public static boolean contains(RectF rect, MotionEvent e) {
    return contains(rect, e.getX(), e.getY());
  }

  public static boolean containsTouch(RectF rect, MotionEvent e) {
    float x = e.getX();
    float y = e.getY();

    // Accepts points within half the rect's width or height beyond each side, an area twice the
    // rect's size in each direction.
    return x > rect.left - rect.width()/2 && x < rect.right + rect.width()/2 && y > rect.top - rect.height()/2 && y < rect.bottom + rect.height()/2;
  }
}
