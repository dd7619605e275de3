/*
 * Runs screen captures for the current activity and reports each bitmap or error to one shared
 * listener. getInstance builds a single manager and, on later calls, only swaps the activity it
 * holds. The capturer is created once, in the constructor. captureViews subscribes to
 * captureObservable, which records the time, calls onStart and returns the capturer's stream
 * delivered on the main thread, or an error stream when no live activity is held. The listener is
 * set afterwards through the returned CallbackHolder.
 */
package com.pgyersdk.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.pgyersdk.screenshot.capture.ScreenshotCapturer;
import com.pgyersdk.screenshot.exception.NoActivityException;
import com.pgyersdk.screenshot.listener.ScreenshotListener;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;

/** 截图核心类 */
public class ScreenshotManager {
  private ActivityHolder activityHolder;

  /**
   * Set on every captureObservable call, including calls that fail for lack of a live activity.
   */
  public static long lastCaptureTime;

  private static volatile ScreenshotManager instance;
  private static CallbackHolder callbackHolder;

  private ScreenshotCapturer capturer;

  public static ScreenshotManager getInstance(Activity activity) {
    if (instance == null) {
      synchronized (ScreenshotManager.class) {
        // A second check inside the lock: if another thread created the instance meanwhile, only
        // the activity is replaced.
        if (instance == null) instance = new ScreenshotManager(activity);
        else instance.updateActivity(activity);
      }
    } else {
      instance.updateActivity(activity);
    }

    return instance;
  }

  private ScreenshotManager(Activity activity) {
    activityHolder = new ActivityHolder();
    activityHolder.setActivity(activity);

    // createCapturer reads the activity back from the holder, so the constructor throws
    // IllegalArgumentException when the first activity is null, finishing or destroyed.
    this.capturer = createCapturer();
  }

  private CallbackHolder getCallbackHolder() {
    if (callbackHolder == null) {
      synchronized (CallbackHolder.class) {
        // One holder is created lazily and returned by every capture call; it writes the manager's
        // single listener field.
        if (callbackHolder == null) callbackHolder = new CallbackHolder();
      }
    }
    return callbackHolder;
  }

  private void updateActivity(Activity activity) {
    activityHolder.setActivity(activity);
  }

  private ScreenshotCapturer createCapturer() {
    Activity activity = activityHolder.getActivity();
    if (activity == null) {
      throw new IllegalArgumentException("Your Acticity may be destroyed");
    }

    return new ScreenshotCapturer();
  }

  /** @return CallbackHolder in order to set the listener */
  public CallbackHolder captureScreen() {
    captureViews(null);
    return getCallbackHolder();
  }

  /**
   * 对activity进行截图
   *
   * @param views views passed to the capturer
   * @return CallbackHolder in order to set the listener
   */
  public CallbackHolder captureViews(final View[] views) {
    // The subscriber reads the listener field when each event arrives, so it reports to whichever
    // listener is set at that moment.
    Subscriber subscriber =
        new Subscriber() {
          @Override
          public void onCompleted() {}

          @Override
          public void onError(Throwable t) {
            if (listener != null) {
              listener.onError(t);
            }
          }

          @Override
          public void onNext(Object o) {
            // Each item is cast to Bitmap.
            Bitmap bitmap = (Bitmap) o;
            deliverBitmap(bitmap);
          }

          public void deliverBitmap(Bitmap bitmap) {
            if (listener != null) {
              listener.onBitmap(bitmap);
            }
          }
        };

    // onStart runs inside this call, before the caller can use the returned holder, so it reaches
    // only a listener set by an earlier call.
    captureObservable(views).subscribe(subscriber);

    return getCallbackHolder();
  }

  private ScreenshotListener listener;

  /**
   * The private constructor means callers can obtain this holder only from captureScreen or
   * captureViews.
   */
  public final class CallbackHolder {
    private CallbackHolder() {}

    public void setListener(ScreenshotListener listener) {
      ScreenshotManager.this.listener = listener;
    }
  }

  public Observable<Bitmap> captureObservable(View[] views) {
    lastCaptureTime = System.currentTimeMillis();

    Activity activity = activityHolder.getActivity();
    if (activity == null) {
      return Observable.error(new NoActivityException("Is your activity running?"));
    } else {
      if (listener != null) {
        listener.onStart();
      }

      // observeOn makes onNext and onError, and so the listener callbacks, run on the Android main
      // thread.
      return capturer.capture(activity, views).observeOn(AndroidSchedulers.mainThread());
    }
  }
}
