/*
 * Keeps a weak reference to one Activity and hands it back only while it is still usable, so
 * holding it does not keep a dead screen in memory. getActivity returns null when nothing was set,
 * the object was collected, or the activity is finishing or destroyed.
 */
package com.pgyersdk.screenshot;

import android.app.Activity;
import android.os.Build;

import java.lang.ref.WeakReference;

public final class ActivityHolder {
  private WeakReference<Activity> activityRef;

  private boolean isActivityAlive(Activity activity) {
    if (activity == null) {
      return false;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return !activity.isFinishing() && !activity.isDestroyed();
    } else {
      return !activity.isFinishing();
    }
  }

  public Activity getActivity() {
    if (activityRef == null) return null;
    Activity activity = activityRef.get();
    if (isActivityAlive(activity)) {
      return activity;
    } else {
      return null;
    }
  }

  public void setActivity(Activity activity) {
    activityRef = new WeakReference<>(activity);
  }
}
