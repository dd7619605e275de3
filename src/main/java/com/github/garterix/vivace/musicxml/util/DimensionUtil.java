/*
 * Converts density-independent pixels to pixels using the metrics of an Activity's default
 * display. dpToPx needs an Activity. dpToPxPair also accepts a ThemedReactContext and uses its
 * current activity.
 */
package com.github.garterix.vivace.musicxml.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;

import com.facebook.react.uimanager.ThemedReactContext;

public class DimensionUtil {
    public static float dpToPx(float dp, Context context){
        // Any context that is not an Activity throws ClassCastException here.
        Activity activity = (Activity) context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

  public static Pair<Integer, Integer> dpToPxPair(float dpX, float dpY, Context context) {
    Activity activity;

    if (context instanceof ThemedReactContext) {
      activity = ((ThemedReactContext) context).getCurrentActivity();
    } else {
      activity = (Activity) context;
    }

    DisplayMetrics displayMetrics = new DisplayMetrics();

    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

    // The int cast truncates: 10.5 dp at density 1.5 gives 15.75, which becomes 15.
    int pixelX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpX, displayMetrics);
    int pixelY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpY, displayMetrics);

    return Pair.create(pixelX, pixelY);
  }
}
