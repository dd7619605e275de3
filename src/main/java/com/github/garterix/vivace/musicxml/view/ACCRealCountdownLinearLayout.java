/*
 * Shows a full-overlay "3, 2, 1, go" countdown over an image. A worker thread sets each label and
 * fades it through 20 steps of 50 ms, which is about one second per label, and redraws through
 * postInvalidate. If no stop or restart intervenes, it then notifies the CountdownListener, starts
 * practice on the mark layout through the UI thread and hides the overlay. Layout sizes the image
 * and the text from the smaller side, and the overlay consumes touches, so views beneath get none
 * while it is showing.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.canvas.BitmapLoader;
import com.github.garterix.vivace.musicxml.util.ActivityProvider;
import com.github.garterix.vivace.musicxml.model.ImageSprite;
import com.github.garterix.vivace.musicxml.model.StyledText;

public class ACCRealCountdownLinearLayout extends LinearLayout {

    private float width;
    private float height;
    private BitmapLoader resourceLoader;
    private Paint paint;
    private ImageSprite countdownImage;
    /**
     * The volatile fields are written by the worker thread and read by the UI thread's drawing.
     */
    private volatile StyledText countdownText;
    private volatile String countdownLabel = "3";
    private volatile boolean running;
    private volatile Thread countdownThread;
    private CountdownListener listener;
    private ACCScoreCurrentMarkLinearLayout markLayout;

    public ACCRealCountdownLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        resourceLoader = new BitmapLoader(getContext());
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Called on every layout, so the image and text exist only once a layout pass has run. In
     * portrait the sizes follow the width: a width of 1000 gives a text size of 200.
     */
    private void setupCountdown() {
        countdownImage = new ImageSprite(resourceLoader, paint);
        countdownText = new StyledText();
        countdownText.setColor(0xFFFFA400);

        if (height > width) {
            countdownImage.placeCentered(width / 2, height / 2, R.drawable.score_ready_go, width);
            countdownText.setTextSizeValue(width / 5);
        } else {
            countdownImage.placeCenteredNarrow(width / 2, height / 2, R.drawable.score_ready_go, height);
            countdownText.setTextSizeValue(height / 5);
        }

        // Uses the current label, so a relayout in the middle of the countdown keeps showing the
        // same step.
        countdownText.layout(paint, countdownLabel, width / 2, height / 2);
    }

    public void startCountdown() {
        // While a countdown is running, further calls do nothing.
        if (!running) {
            running = true;
            setVisibility(View.VISIBLE);

            // The flag is set before the thread starts, and a worker stops acting once a newer one
            // has replaced it.
            countdownThread = new Thread() {
                private boolean active() {
                    return running && countdownThread == this;
                }

                @Override
                public void run() {
                    final int animStepCount = 20;

                    // i runs from 0 to 3, giving the labels "3", "2", "1" and then "go".
                    for (int i = 0; i <= 3 && active(); i++) {
                        if (i == 3) {
                            countdownLabel = "go";
                        } else {
                            countdownLabel = Integer.toString(3 - i);
                        }
                        countdownText.layout(paint, countdownLabel, width / 2, height / 2);

                        for (int j = 0; j < animStepCount && active(); j++) {
                            // Alpha drops by 12 each step: 255 at j = 0 and 39 at j = 18. The last
                            // step, j = 19, is forced to 0 instead of 27, so each label ends fully
                            // transparent.
                            int animAlpha = j != animStepCount - 1 ? 255 - j * 12 : 0;
                            try {
                                countdownText.setColor(Color.argb(animAlpha, 255, 164, 0));
                                postInvalidate();
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The listener is called on the worker thread, not the UI thread.
                    if (listener != null && active())
                        listener.onCountdownFinished();
                    if (active())
                        postOnUi(new Runnable() {
                            @Override
                            public void run() {
                                // markLayout must be set through
                                // setAccScoreCurrentMarkLinearLayout before the countdown
                                // completes.
                                markLayout.startPractice();
                            }
                        });
                    // A worker that has been replaced leaves running and visibility to the newer
                    // thread.
                    if (countdownThread != this)
                        return;
                    running = false;
                    postOnUi(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(GONE);
                        }
                    });
                }

            };
            countdownThread.start();
        }
    }

    /**
     * Relies on ActivityProvider resolving this view's context to an activity.
     */
    public void postOnUi(Runnable runnable){
        ActivityProvider.getActivity(getContext()).runOnUiThread(runnable);
    }

    /**
     * Clears only the flag. The worker sees it at its next active() check, within about 50 ms, and
     * then skips the listener and the practice start. This touches visibility directly, so it must
     * run on the UI thread.
     */
    public void stopCountdown() {
        if (running) {
            running = false;
            setVisibility(GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While not running, nothing is drawn, not even children.
        if (running) {
            super.dispatchDraw(canvas);
            countdownImage.draw(canvas);
            countdownText.draw(canvas, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        height = b - t;
        width = r - l;
        setupCountdown();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Absorb ALL touch events
        return true;
    }

    public void setAccScoreCurrentMarkLinearLayout(ACCScoreCurrentMarkLinearLayout accScoreCurrentMarkLinearLayout) {
        this.markLayout = accScoreCurrentMarkLinearLayout;
    }

    public interface CountdownListener {
        void onCountdownFinished();
    }
}
