/*
 * Turns a Context into an Activity: a ThemedReactContext gives its current activity, and any other
 * context is cast directly.
 */
package com.github.garterix.vivace.musicxml.util;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.uimanager.ThemedReactContext;

public class ActivityProvider {

    public static Activity getActivity(Context context) {
        Activity activity;

        if (context instanceof ThemedReactContext) {
            activity = ((ThemedReactContext) context).getCurrentActivity();
        } else {
            // A context that is not an Activity throws ClassCastException here.
            activity = (Activity) context;
        }

        return activity;
    }

}
