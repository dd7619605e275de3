/*
 * Draws and edits a loop selection over a rendered tab score. The range is held as two progress
 * values, fromProgress and toProgress. updateSelection maps them to measures and note groups and
 * turns them into translucent rectangles, with a draggable handle at each end. Taps, double taps
 * and long presses arrive through a GestureDetector and set the range. A press on a handle drags
 * it through moveStartHandle/moveEndHandle and selectStartAt/selectEndAt, which keep the two ends
 * from crossing. Dragging near the top or bottom of the enclosing ScoreScrollView starts a
 * background thread that scrolls and replays moves through handleTouch on the UI thread, sharing
 * the volatile autoScrolling flags. Each changed range goes to the optional PlaybackController and
 * the fingerboard layout, and attachScore plus the two layout setters must run before touches.
 */
package com.github.garterix.vivace.musicxml.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.util.HitTest;
import com.github.garterix.vivace.metronome.PlaybackController;

import java.util.ArrayList;
import java.util.List;

public class ACCRealLoopSelectLinearLayout extends LinearLayout
        implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        ACCLoopSelectMaskLinearLayout.OnLoopTouchListener,
        MusicFrameListenerHolder.MusicFrameListener {

    /**
     * Shared with the auto-scroll threads, which loop while this is true; volatile so a write made
     * on the UI thread is seen by the background loop.
     */
    private volatile boolean autoScrolling;
    /**
     * True while the autoScrollUp thread should run and false for autoScrollDown's thread;
     * flipping it makes the thread of the other direction fall out of its loop.
     */
    private volatile boolean autoScrollDown;
    /**
     * Pixels scrolled per tick, also added to the replayed touch; handleEdgeScroll recomputes it
     * on every move, including replayed ones, so the speed follows how deep the handle sits in the
     * edge zone.
     */
    private int scrollStep;

    /**
     * Distance the handle bars reach beyond the selection, one twentieth of the first rectangle's
     * height; set by computeHandles.
     */
    float handlePadding;
    float handleWidth;
    /**
     * Set on ACTION_DOWN inside the matching hit square and cleared by finishDrag; onTouchEvent
     * tests the start square first, so at most one of the two is set.
     */
    private boolean startDragging;
    private boolean endDragging;
    /**
     * Square touch areas, 8 × handleRadius on a side, centred on the outer end of each handle bar;
     * while dragging they follow the finger and onDraw draws the knob at their centre.
     */
    private RectF startHandleRect;
    private RectF endHandleRect;
    private float handleRadius;

    private TabStaffLayout score;
    /**
     * Score-coordinate rectangles: the first holds the selection start and the last holds its end.
     * The field is null until the first updateSelection, which always leaves at least one entry,
     * so the get(0) and get(size - 1) calls elsewhere need a selection to exist.
     */
    private List<RectF> selectionRects;
    private Paint paint;
    /**
     * ARGB colours: an opaque stroke for the handles and a low-alpha fill, so notes stay visible
     * under the selection.
     */
    private int strokeColor = 0xFF5359F6;
    private int fillColor = 0x242869FD;
    private MusicFrameListenerHolder selectionTracker;
    private float startX;
    private float startY;
    private int fromMeasureIndex;
    private int toMeasureIndex;
    private float endX;
    private float endY;
    /**
     * Selection ends as score progress values; selectStartAt and selectEndAt keep fromProgress ≤
     * toProgress, and the rectangles and handles are rebuilt from these.
     */
    private float fromProgress;
    private float toProgress;
    /**
     * NaN never equals any value, so the first updateSelection after construction or hideSelection
     * always pushes the range to the player and fingerboard.
     */
    private float lastFromProgress = Float.NaN;
    private float lastToProgress = Float.NaN;
    private GestureDetector gestureDetector;

    /**
     * Height of the visible score area, read from the scroll view on the first edge-scroll check
     * while still 0 and not re-read later.
     */
    private float scoreHeight;
    private ScoreScrollView scrollView;
    private ACCRealLoopControlLinearLayout controlLayout;
    private ACCScoreCurrentMarkLinearLayout currentMarkLayout;
    /**
     * Optional player; every use is null-checked.
     */
    private PlaybackController tuxAdapter;

    public ACCRealLoopSelectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * In the measure whose bounds contain the point, groups are scanned right to left, and the
     * first one at or left of x becomes the start. With groups at x offsets 10, 40 and 70, x = 55
     * picks the one at 40. A point left of every group, or outside all measures, leaves the range
     * unchanged.
     */
    private void selectStartAt(float x, float y) {
        // ignore points past the end of the selection
        for (int i = 0, len = score.getRenderer().getMeasures().size(); i < len; i++) {
            TabMeasure measure = score.getRenderer().getMeasures().get(i);
            if (HitTest.contains(measure.getBounds(), x, y)) {
                for (int j = measure.getNotes().size() - 1; j > -1; j--) {
                    ChordFingering currentGroup = measure.getNotes().get(j);

                    if (x >= currentGroup.getXOffset()) {
                        float groupProgress = currentGroup.getProgress();

                        // Equal progress is allowed, which collapses the selection onto one group;
                        // only a start after the end is refused.
                        if (groupProgress > toProgress) {
                            return;
                        }
                        fromProgress = groupProgress;

                        // false keeps the hit square where the finger put it instead of snapping
                        // it to the selection; finishDrag snaps it on release.
                        updateSelection(false);
                        break;
                    }
                }
            }
        }

        showSelectionLabel();
    }

    /**
     * Scrolls the score down by scrollStep every 20 ms while a handle is held near the bottom
     * edge. A repeat call while this thread runs does nothing. A call while the upward thread runs
     * takes over, because resetting autoScrollDown ends that loop.
     */
    private void autoScrollDown(final float dragStep, final MotionEvent event) {
        if (autoScrolling && !autoScrollDown) {
            return;
        }

        autoScrolling = true;
        autoScrollDown = false;
        new Thread() {
            public void run() {
                while (autoScrolling && !autoScrollDown) {
                    float currentScrollY = scrollView.getScrollY();
                    scrollView.scrollTo(0, (int) (currentScrollY + scrollStep));
                    // Under React Native the context is a ThemedReactContext, whose current
                    // activity is used; otherwise the context itself is cast to Activity.
                    Context context = getContext();
                    Activity currentActivity = context instanceof ThemedReactContext
                            ? ((ThemedReactContext) context).getCurrentActivity()
                            : (Activity) context;
                    // The runnable replays the drag as a move at the held handle's centre, pushed
                    // scrollStep further down, so the selection keeps extending as the content
                    // scrolls under the finger.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float newTouchX = 0;
                            float newTouchY = 0;
                            if (startDragging) {
                                newTouchX = (float) startHandleRect.centerX();
                                newTouchY = (float) startHandleRect.centerY() + scrollStep;

                                // check if start touch is passing the end touch point
                                if (newTouchY > endHandleRect.centerY() + 300) {
                                    stopAutoScroll();
                                    return;
                                }
                            } else if (endDragging) {
                                newTouchX = (float) endHandleRect.centerX();
                                newTouchY = (float) endHandleRect.centerY() + scrollStep;


                            }
                            // The same event object is mutated and reused on every tick.
                            event.setLocation(newTouchX, newTouchY);
                            event.setAction(MotionEvent.ACTION_MOVE);
                            // forceRedraw false treats the coordinates as score coordinates.
                            // ignoreAutoscroll true lets handleEdgeScroll update scrollStep or
                            // stop scrolling without starting another thread.
                            handleTouch(event, false, true);
                        }
                    });
                    try {
                        // Roughly 50 ticks per second; an interrupt is only logged and the loop
                        // carries on.
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Centres the start hit square on the touch and moves the selection start there. With
     * forceRedraw, y is taken as relative to the visible area and shifted by the scroll offset
     * into score coordinates.
     */
    private void moveStartHandle(MotionEvent event, boolean forceRedraw) {
        float x = event.getX();
        float y = event.getY();
        if (forceRedraw) {
            y+= scrollView.getScrollY();
        }
        startHandleRect.offset(
            x - startHandleRect.centerX(),
            y - startHandleRect.centerY());
        selectStartAt(x, y);
    }

    /**
     * Rebuilds selectionRects from the two progress values. It finds the measure and note group
     * holding each end, lays out one rectangle per covered measure, optionally recomputes the
     * handles, and notifies the player and fingerboard if the range changed.
     */
    private void updateSelection(boolean refreshHandles) {
        boolean fromLocated = false;
        int numMeasures = score.getRenderer().getMeasures().size();
        TabMeasure fromMeasure = null;
        TabMeasure toMeasure = null;
        ChordFingering fromGroup = null;
        ChordFingering toGroup = null;

        selectionRects = new ArrayList<>();

        // The last measure takes any progress no earlier measure matched. With measure starts 0,
        // 0.25, 0.5 and 0.75, toProgress 0.9 matches nothing before i = 3 and lands in the last
        // measure.
        for (int i = 0; i < numMeasures; i++) {
            TabMeasure currentMeasure = score.getRenderer().getMeasures().get(i);
            // Read only when a next measure exists; the last measure is handled by the nextMeasure
            // == null branches.
            float currentMeasureRight = 1;
            TabMeasure nextMeasure = null;
            if (i + 1 < numMeasures) {
                nextMeasure = score.getRenderer().getMeasures().get(i + 1);
                currentMeasureRight = nextMeasure.getStartProgress();
            }

            if (!fromLocated) {
                if (nextMeasure != null) {
                    if (currentMeasure.getStartProgress() <= fromProgress && currentMeasureRight > fromProgress) {
                        // A measure spans from its own startProgress to the next measure's startProgress,
                        // end-exclusive, so a progress equal to the next measure's startProgress falls into
                        // the next measure.
                        fromMeasureIndex = i;
                        fromLocated = true;
                        fromMeasure = currentMeasure;
                    }
                } else {
                    fromMeasureIndex = i;
                    fromLocated = true;
                    fromMeasure = currentMeasure;
                }
            }

            // The loop stops once the end measure is found, so measures after the selection are
            // never visited.
            if (nextMeasure == null) {
                toMeasure = currentMeasure;
                toMeasureIndex = i;
                break;
            } else if (currentMeasure.getStartProgress() <= toProgress && currentMeasureRight > toProgress) {
                toMeasure = currentMeasure;
                toMeasureIndex = i;
                break;
            }
        }

        // locate the note groups at both ends of the selection, falling back to the last group
        for (int i = 0, numGroups = fromMeasure.getNotes().size(); i < numGroups; i++) {

            // Groups follow the same half-open rule by progress: with groups at 0.5, 0.5625 and
            // 0.625, fromProgress 0.6 picks 0.5625.
            ChordFingering currentGroup = fromMeasure.getNotes().get(i);

            if (i + 1 < numGroups) {
                if (currentGroup.getProgress() <= fromProgress && fromMeasure.getNotes().get(i + 1).getProgress() > fromProgress) {
                    fromGroup = currentGroup;
                    break;
                }
            } else {
                fromGroup = currentGroup;
            }
        }

        for (int i = 0, numGroups = toMeasure.getNotes().size(); i < numGroups; i++) {

            ChordFingering currentGroup = toMeasure.getNotes().get(i);

            if (i + 1 < numGroups) {
                if (currentGroup.getProgress() <= toProgress && toMeasure.getNotes().get(i + 1).getProgress() > toProgress) {
                    toGroup = currentGroup;
                    break;
                }
            } else {
                toGroup = currentGroup;
            }
        }

        // Width of a single-note highlight and of the reach past the end group: a 400 px wide
        // measure gives 20 px.
        float cursorWidth = fromMeasure.getBounds().width() / 20;

        // Identity comparison; it is true only when both ends resolved to the same group object,
        // for example after a double tap, giving one cursor-wide bar.
        if (fromGroup == toGroup) {
            RectF r1 = new RectF(
                    fromGroup.getXOffset(),
                    fromMeasure.getBounds().top + score.getBarY(),
                    fromGroup.getXOffset() + cursorWidth,
                    fromMeasure.getBounds().top + score.getBarY() + score.getSystemY());
            selectionRects.add(r1);
        } else if (fromMeasureIndex == toMeasureIndex) {

            // Both ends are in one measure, so one rectangle runs from the start group to just
            // past the end group.
            RectF r1 = new RectF(
                    fromGroup.getXOffset(),
                    fromMeasure.getBounds().top + score.getBarY(),
                    toGroup.getXOffset() + cursorWidth,
                    fromMeasure.getBounds().top + score.getBarY() + score.getSystemY());
            selectionRects.add(r1);
        } else {
            // Across measures, the first rectangle runs from the start group to the right edge of
            // its measure; every rectangle begins barY below its measure top and is systemY tall.
            RectF r1 = new RectF(
                fromGroup.getXOffset(),
                fromMeasure.getBounds().top + score.getBarY(),
                fromMeasure.getBounds().right,
                fromMeasure.getBounds().top + score.getBarY() + score.getSystemY());
            selectionRects.add(r1);


            // Measures strictly between the ends are covered whole, with their left side widened
            // to the renderer's left edge.
            for (int i = fromMeasureIndex + 1; i < toMeasureIndex; i++) {
                TabMeasure current = score.getRenderer().getMeasures().get(i);

                RectF rp = new RectF(current.getBounds());
                rp.top += score.getBarY();
                rp.left = score.getRenderer().getBounds().left;
                rp.bottom = rp.top + score.getSystemY();
                selectionRects.add(rp);
            }

            // The last rectangle runs from the renderer's left edge to just past the end group.
            RectF r2 = new RectF(
                    score.getRenderer().getBounds().left,
                    toMeasure.getBounds().top + score.getBarY(),
                    toGroup.getXOffset() + cursorWidth,
                    toMeasure.getBounds().top + score.getBarY() + score.getSystemY());
            selectionRects.add(r2);
        }

        // reposition the drag handles
        if (refreshHandles) {
            // computeHandles sizes and places the handles from selectionRects, so it has to follow
            // the rectangle building above.
            computeHandles();
        }

        // notify the loop range
        if (lastFromProgress != fromProgress || lastToProgress != toProgress) {
            // Remembered so calls with an unchanged range, such as handle refreshes, do not send
            // it again.
            lastFromProgress = fromProgress;
            lastToProgress = toProgress;
            if (tuxAdapter != null) {
                tuxAdapter.setLoopRange(fromProgress, toProgress);
            }

            // currentMarkLayout must be set by now; unlike tuxAdapter it is not null-checked.
            currentMarkLayout.getAccFingerBoardLinearLayout().showLoopRange(fromProgress, toProgress);
        }

        postInvalidate();
    }

    /**
     * Mirror of selectStartAt for the end. In the measure containing the point, the rightmost
     * group at or left of x becomes toProgress, unless it lies before fromProgress.
     */
    private void selectEndAt(float x, float y) {
        // ignore points before the start of the selection

        for (TabMeasure measure : score.getRenderer().getMeasures()) {
            if (HitTest.contains(measure.getBounds(), x, y)) {
                for (int i = measure.getNotes().size() - 1; i > -1; i--) {

                    ChordFingering currentGroup = measure.getNotes().get(i);

                    if (x >= currentGroup.getXOffset()) {
                        float groupProgress = currentGroup.getProgress();
                        if (groupProgress < fromProgress) {
                            return;
                        }

                        toProgress = groupProgress;
                        updateSelection(false);
                        break;
                    }
                }
            }
        }

        showSelectionLabel();
    }

    /**
     * Upward counterpart of autoScrollDown: it scrolls up by scrollStep every 20 ms and replays
     * the drag scrollStep higher. Setting autoScrollDown to true is what stops the downward
     * thread.
     */
    private void autoScrollUp(final float dragStep, final MotionEvent event) {
        if (autoScrolling && autoScrollDown) {
            return;
        }
        autoScrolling = true;
        autoScrollDown = true;
        new Thread() {
            public void run() {
                while (autoScrolling && autoScrollDown) {
                    float currentScrollY = scrollView.getScrollY();
                    scrollView.scrollTo(0, (int) (currentScrollY - scrollStep));
                    Context context = getContext();
                    final Activity currentActivity = context instanceof ThemedReactContext
                            ? ((ThemedReactContext) context).getCurrentActivity()
                            : (Activity) context;
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            float newTouchX = 0;
                            float newTouchY = 0;
                            if (startDragging) {
                                newTouchX = (float) startHandleRect.centerX();
                                newTouchY = (float) startHandleRect.centerY() - scrollStep;
                            } else if (endDragging) {
                                newTouchX = (float) endHandleRect.centerX();
                                newTouchY = (float) endHandleRect.centerY() - scrollStep;

                                // check if end touch is passing the start touch point
                                if (newTouchY < startHandleRect.centerY() - 300) {
                                    // The tick ends without replaying the move, so the end keeps
                                    // its last position; the end handle gets the same 300 px of
                                    // slack above the start handle.
                                    stopAutoScroll();
                                    return;
                                }
                            }
                            event.setLocation(newTouchX, newTouchY);
                            event.setAction(MotionEvent.ACTION_MOVE);
                            handleTouch(event, false, true);
                        }
                    });
                    try {
                        sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Same as moveStartHandle, for the end hit square and selectEndAt.
     */
    private void moveEndHandle(MotionEvent event, boolean forceRedraw) {
        float x = event.getX();
        float y = event.getY();
        if (forceRedraw) {
            y += scrollView.getScrollY();
        }

        endHandleRect.offset(
            x - endHandleRect.centerX(),
            y - endHandleRect.centerY());
        selectEndAt(x, y);
    }

    /**
     * Works from the touch's position on screen: the top tenth of the scroll view scrolls up, the
     * bottom tenth scrolls down, and anything between stops scrolling. With stopZoneAutoScroll it
     * only updates scrollStep or stops, which the replayed moves rely on.
     */
    private void handleEdgeScroll(MotionEvent event, boolean forceRedraw, boolean stopZoneAutoScroll) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        float dragStep = 5;
        float y = event.getY();
        if (scoreHeight == 0) {
            scoreHeight = scrollView.getHeight();
        }
        // Non-forced touches arrive in score coordinates, so the scroll offset is removed to get
        // the on-screen position.
        if (!forceRedraw) {
            y -= scrollView.getScrollY();
        }
        if (y < scoreHeight / 10) {
            // The y is returned to score coordinates for comparison with the other handle;
            // returning leaves scrollStep and any running scroll untouched.
            if (endDragging && forceRedraw) {
                y += scrollView.getScrollY();

                // limit the auto scroll when start touch point has been passed
                if (y < startHandleRect.centerY()) {
                    return;
                }
            }

            // Speed grows toward the edge: each quarter of the zone that y lies above multiplies
            // the base step of 5. With scoreHeight 1000 the quarters end at 25, 50, 75 and 100.
            // Then y = 90 gives 5, y = 60 gives 5·2·1 = 10, y = 30 gives 5·3·2·1 = 30 and y = 10
            // gives 5·4·3·2·1 = 120.
            for (int i = 1; i <= 4; i++) {
                if (y < scoreHeight * i / 10 / 4) {
                    dragStep *= 5 - i;
                }
            }
            // Stored as whole pixels for the scroll thread and the replay offset.
            scrollStep = (int) dragStep;
            if (!stopZoneAutoScroll) {
                autoScrollUp(dragStep, event);
            }
        } else if (y > scoreHeight * 9 / 10) {
            if (startDragging && forceRedraw) {
                y += scrollView.getScrollY();

                // limit the auto scroll when end touch point has been passed
                if (y > endHandleRect.centerY()) {
                    return;
                }
            }

            // With scoreHeight 1000 the thresholds are 925, 950, 975 and 1000. Then y = 910 gives
            // 5, y = 960 passes 925 and 950 for 5·2·1 = 10, and y = 980 gives 5·3·2·1 = 30.
            for (int i = 4; i > 0; i--) {
                if (y > scoreHeight * 9 / 10 + scoreHeight * i / 10 / 4) {
                    dragStep *= i;
                }
            }
            scrollStep = (int) dragStep;
            if (!stopZoneAutoScroll) {
                autoScrollDown(dragStep, event);
            }
        } else {
            // The thread sees the cleared flag on its next pass.
            stopAutoScroll();
        }
    }

    /**
     * Sizes the handles from score metrics and creates fresh hit squares over both ends; needs
     * selectionRects non-empty. With lineH 6 the radius is 6 and each square is 48 px wide. The
     * start square is centred at (left + handleWidth/2, top − handlePadding) of the first
     * rectangle, and the end square at (right − handleWidth/2, bottom + handlePadding) of the
     * last.
     */
    private void computeHandles() {
        handleRadius = score.getLineH() * 1;
        handlePadding = selectionRects.get(0).height() / 20;
        handleWidth = score.getBeatX() * 2;

        RectF firstRect = selectionRects.get(0);
        RectF secondRect = selectionRects.get(selectionRects.size() - 1);
        
        float x1 = (float) (firstRect.left + handleWidth / 2 - handleRadius * 4);
        float y1 = (float) (firstRect.top - handlePadding - handleRadius * 4);
        float x1b = x1 + handleRadius * 4 * 2;
        float y1b = y1 + handleRadius * 4 * 2;

        startHandleRect = new RectF(x1, y1, x1b, y1b);

        float x2 = (float) (secondRect.right - handleWidth / 2 - handleRadius * 4);
        float y2 = (float) (secondRect.bottom + handlePadding - handleRadius * 4);
        float x2b = x2 + handleRadius * 4 * 2;
        float y2b = y2 + handleRadius * 4 * 2;
        endHandleRect = new RectF(x2, y2, x2b, y2b);
    }

    /**
     * Ends a handle drag. Both hit squares snap back onto the selection ends with the offsets used
     * by computeHandles but keep their size, then the drag flags clear and auto-scroll stops. The
     * control button is shown whenever this view is visible, drag or not.
     */
    private void finishDrag() {
        if (endDragging || startDragging) {
            RectF firstRect = selectionRects.get(0);
            RectF secondRect = selectionRects.get(selectionRects.size() - 1);
            float x1new = (float) (firstRect.left + handleWidth / 2 - handleRadius * 4);
            float y1new = (float) (firstRect.top - handlePadding - handleRadius * 4);
            float x2new = (float) (secondRect.right - handleWidth / 2 - handleRadius * 4);
            float y2new = (float) (secondRect.bottom + handlePadding - handleRadius * 4);
            startHandleRect.offsetTo(x1new, y1new);
            endHandleRect.offsetTo(x2new, y2new);
            startDragging = false;
            endDragging = false;
            stopAutoScroll();
            postInvalidate();
        }

        if (getVisibility() == View.VISIBLE) {
            controlLayout.showButton();
        }
    }

    /**
     * Only clears the flag: the thread exits on its next check, and a UI runnable already posted
     * may still run once.
     */
    private void stopAutoScroll() {
        autoScrolling = false;
    }

    /**
     * Measure numbers are shown 1-based: indices 0 and 3 give "1:4".
     */
    private void showSelectionLabel() {
        String labelText = Integer.toString(fromMeasureIndex + 1) + ":" + Integer.toString(toMeasureIndex + 1);
        controlLayout.showLabel(labelText);
    }

    /**
     * Copies the outer corners of the selection, from the start of the first rectangle and the end
     * of the last, into the corner fields; requires selectionRects non-empty.
     */
    private void updateBounds() {
        RectF firstRect = selectionRects.get(0);
        startX = firstRect.left;
        startY = firstRect.top;

        RectF secondRect = selectionRects.get(selectionRects.size() - 1);
        endX = secondRect.right;
        endY = secondRect.bottom;
        postInvalidate();
    }

    /**
     * gestureDetector is fed by onTouchEvent and calls back into this object's tap, long-press and
     * fling methods.
     */
    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        gestureDetector = new GestureDetector(getContext(), this);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shared drag path for real and replayed touches. A release ends the drag and re-enables the
     * scroll view that onTouchEvent locked. A move relocates whichever handle is held, then checks
     * the edge zones.
     */
    public void handleTouch(MotionEvent event, boolean forceRedraw, boolean ignoreAutoscroll) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            finishDrag();
            scrollView.enableScroll();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (startDragging) {
                moveStartHandle(event, forceRedraw);
                postInvalidate();
            } else if (endDragging) {
                moveEndHandle(event, forceRedraw);
                postInvalidate();
            }

            handleEdgeScroll(event, forceRedraw, ignoreAutoscroll);
        }
    }

    /**
     * Keeps the tab layout for all geometry and registers with the enclosing scroll view, which
     * must be this view's grandparent and a ScoreScrollView, or the cast throws.
     */
    public void attachScore(ScoreRoot score, TabStaffLayout tabStaffLayout) {
        this.score = tabStaffLayout;

        scrollView = (ScoreScrollView) getParent().getParent();
        scrollView.setAccRealLoopSelectLinearLayout(this);
    }

    /**
     * Called by the loop mask layout. A move stores the dragged corner in score coordinates by
     * adding this view's scroll offset, forwarding it when a tracker is set; any move without the
     * start held goes to the end corner. After ACTION_UP, finishDrag has already cleared the
     * flags, so the result is false.
     */
    @Override
    public boolean onLoopTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finishDrag();
            updateBounds();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (startDragging) {
                if (selectionTracker != null) {
                    selectionTracker.moveStartTo(event.getX(), getScrollY() + event.getY());
                }
                startX = event.getX();
                startY = getScrollY() + event.getY();
            } else {
                if (selectionTracker != null) {
                    selectionTracker.moveEndTo(event.getX(), getScrollY() + event.getY());
                }
                endX = event.getX();
                endY = getScrollY() + event.getY();
            }
            postInvalidate();
        }

        return startDragging || endDragging;
    }

    /**
     * Rebuilds rectangles and handles from the stored progress values so they follow the current
     * score geometry; does nothing while this view is hidden.
     */
    public void refreshSelection() {
        if (getVisibility() == View.VISIBLE) {
            updateSelection(true);
        }
    }

    public void hideCurrentMark() {
        // disable current mark
        currentMarkLayout.releaseTouch(false);
    }

    /**
     * Tears the loop down in order: control, bottom bar notice, fingerboard highlight, player loop
     * and playback. The change memory is then reset so the next selection is always re-sent, and
     * the view is hidden. fromProgress, toProgress and selectionRects are left as they were.
     */
    public void hideSelection() {
        controlLayout.hide();

        currentMarkLayout.getAccScoreBottomNormalOtherLinearLayout().onLoopHidden();

        currentMarkLayout.getAccFingerBoardLinearLayout().clearLoopRange();

        // stop playback; -1 lies in no measure, so both ends stay tick 0, which ends the player's A-B loop
        if (tuxAdapter != null) {
            tuxAdapter.setLoopRange(-1, -1);
            tuxAdapter.stop();
        }
        lastFromProgress = Float.NaN;
        lastToProgress = Float.NaN;

        setVisibility(View.GONE);
    }

    /**
     * Same label as showSelectionLabel, shown only while the control is present and visible.
     */
    public void refreshLabel() {
        if (controlLayout != null && controlLayout.getVisibility() == View.VISIBLE) {
            String labelText = Integer.toString(fromMeasureIndex + 1) + ":" + Integer.toString(toMeasureIndex + 1);
            controlLayout.showLabel(labelText);
        }
    }

    /**
     * Shows the control's button, only while the control is present and visible.
     */
    public void showLabel() {
        if (controlLayout != null && controlLayout.getVisibility() == View.VISIBLE) {
            controlLayout.showButton();
        }
    }

    public boolean isDragging() {
        return startDragging || endDragging;
    }

    public float getFromProgress() {
        return fromProgress;
    }

    public float getToProgress() {
        return toProgress;
    }

    public PlaybackController getTuxAdapter() {
        return tuxAdapter;
    }

    /**
     * Makes a zero-length selection at the tapped note: currentMarkLayout picks the note under the
     * tap, and both ends take its progress. An empty or missing score is ignored, but the tap
     * still counts as handled.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (score == null || score.getRenderer() == null || score.getRenderer().getMeasures() == null || score.getRenderer().getMeasures().size() == 0) {
            return true;
        }

        currentMarkLayout.selectNoteAt(event.getX(), event.getY(), false);

        fromProgress = currentMarkLayout.getCurrentNoteGroupInfo().getProgress();
        toProgress = fromProgress;

        updateSelection(true);

        controlLayout.showButton();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Fills every rectangle, then draws each handle as a vertical bar handleWidth wide, reaching
     * handlePadding beyond the selection. A knob sits above the first rectangle for the start and
     * below the last for the end. While a handle is dragged, its knob is drawn at the hit square's
     * centre so it follows the finger.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(fillColor);

        if (selectionRects != null && selectionRects.size() > 0) {
            for (RectF rect : selectionRects) {
                canvas.drawRect(rect, paint);
            }

            paint.setColor(strokeColor);

            RectF firstRect = selectionRects.get(0);
            RectF secondRect = selectionRects.get(selectionRects.size() - 1);

            // top tab
            paint.setStrokeWidth(handleWidth);
            // The stroke width set just above also serves the end bar further down.
            canvas.drawLine(
                    firstRect.left + handleWidth / 2,
                    firstRect.top - handlePadding,
                    firstRect.left + handleWidth / 2,
                    firstRect.bottom + handlePadding,
                    paint);

            if (!startDragging) {
                canvas.drawCircle(
                        firstRect.left + handleWidth / 2,
                        firstRect.top - handleRadius,
                        handleRadius,
                        paint);
            } else {
                canvas.drawCircle(
                        startHandleRect.centerX(),
                        startHandleRect.centerY(),
                        handleRadius,
                        paint);
            }

            // bottom tab
            canvas.drawLine(
                    secondRect.right - handleWidth / 2,
                    secondRect.top - handlePadding,
                    secondRect.right - handleWidth / 2,
                    secondRect.bottom + handlePadding,
                    paint);

            if (!endDragging) {
                canvas.drawCircle(
                        secondRect.right - handleWidth / 2,
                        secondRect.bottom + handleRadius,
                        handleRadius,
                        paint);
            } else {
                canvas.drawCircle(
                        endHandleRect.centerX(),
                        endHandleRect.centerY(),
                        handleRadius,
                        paint);
            }
        }
    }

    /**
     * While playing or paused a fling is passed to the current-mark layout as a press; otherwise
     * it is consumed with no effect.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if ((tuxAdapter != null && tuxAdapter.isPlaying()) || currentMarkLayout.isPaused()) {
            currentMarkLayout.onTouchPressed(false);
        }
        return true;
    }

    /**
     * Selects the whole measure under the press.
     */
    @Override
    public void onLongPress(MotionEvent event) {

        // nothing to select without measures
        if (score == null || score.getRenderer() == null || score.getRenderer().getMeasures() == null || score.getRenderer().getMeasures().size() == 0) {
            return;
        }

        currentMarkLayout.selectNoteAt(event.getX(), event.getY(), false);

        // update selection range
        fromProgress = currentMarkLayout.getCurrentMeasureInfo().getStartProgress();
        // An end equal to the next measure's start would fall into that measure under
        // updateSelection's half-open rule. For a measure from 0.25 to 0.5, 0.49999 stays in this
        // one.
        toProgress = currentMarkLayout.getCurrentMeasureInfo().getEndProgress() - 0.00001f;

        updateSelection(true);

        controlLayout.showButton();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    /**
     * A tap on the control's hit area dismisses the loop. With no selection yet it acts as a long
     * press; otherwise it moves the nearer end to the tap.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // The control tests in on-screen coordinates, so the scroll offset is removed here and
        // added back below.
        event.setLocation(event.getX(), (float) (event.getY() - scrollView.getScrollY()));
        if (controlLayout != null && controlLayout.hitTest(event)) {
            // dismiss selection
            currentMarkLayout.clearLoopSelect();
            hideSelection();
        } else {
            // restore event location
            event.setLocation(event.getX(), (float) (event.getY() + scrollView.getScrollY()));
            // check if selection exists
            if (selectionRects == null) {
                onLongPress(event);
            } else {
                float x = event.getX();
                float y = event.getY();

                // otherwise, move the nearer handle to the tap
                float startX = startHandleRect.centerX();
                float startY = startHandleRect.centerY();
                float endY = endHandleRect.centerY();

                // Above the start handle moves the start; below the end handle moves the end.
                // Between the two rows, left of the start handle moves the start and anything else
                // moves the end. With the start at (100, 200) and the end at (300, 600), a tap at
                // (50, 400) moves the start and (150, 400) moves the end.
                if (y < startY) {
                    moveStartHandle(event, false);
                } else if (y > endY) {
                    moveEndHandle(event, false);
                } else {
                    if (x < startX) {
                        moveStartHandle(event, false);
                    } else {
                        moveEndHandle(event, false);
                    }
                }

                // The handle moves rebuilt the rectangles without refreshing the handles, so
                // computeHandles below snaps the hit squares onto the new ends.
                controlLayout.showButton();

                // update handles
                computeHandles();
                postInvalidate();
            }
        }
        return true;
    }

    /**
     * During playback or pause, presses and releases only go to the current-mark layout and the
     * gesture detector is not fed, so the selection cannot be edited. Otherwise a press inside a
     * hit square starts a drag and locks the scroll view, so the finger moves the handle rather
     * than the score. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((tuxAdapter != null && tuxAdapter.isPlaying()) || currentMarkLayout.isPaused()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currentMarkLayout.onTouchPressed(false);
                    break;
                case MotionEvent.ACTION_UP:
                    currentMarkLayout.releaseTouch(false);
                    break;
            }
        } else {
            if (selectionRects != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The start square wins where the two overlap.
                    if (HitTest.containsTouch(startHandleRect, event)) {
                        startDragging = true;
                        postInvalidate();
                        scrollView.disableScroll();
                    } else if (HitTest.containsTouch(endHandleRect, event)) {
                        endDragging = true;
                        invalidate();
                        scrollView.disableScroll();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (startDragging || endDragging) {
                        handleTouch(event, false, false);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    finishDrag();
                }
            }

            // Fed after handle processing, so taps and long presses still reach the listener
            // methods.
            gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * controlLayout and currentMarkLayout must be supplied before touches or selection updates,
     * which mostly use them without null checks.
     */
    public void setAccRealLoopControlLinearLayout(ACCRealLoopControlLinearLayout controlLayout) {
        this.controlLayout = controlLayout;
    }

    public void setAccScoreCurrentMarkLinearLayout(ACCScoreCurrentMarkLinearLayout currentMarkLayout) {
        this.currentMarkLayout = currentMarkLayout;
    }

    public void setTuxAdapter(PlaybackController tuxAdapter) {
        this.tuxAdapter = tuxAdapter;
    }
}
