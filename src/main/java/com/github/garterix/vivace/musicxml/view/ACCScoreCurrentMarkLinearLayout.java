/*
 * A view over the rendered tab score that draws a vertical line at the selected chord and turns
 * touches into selection and playback control. onTouchEvent stops playback on press and arranges a
 * delayed resume on release, then passes every event to a GestureDetector. Its callbacks select
 * the tapped note or open the loop selector. Every selection goes through selectNote, which stores
 * the current measure and chord, scrolls the enclosing ScrollView if needed, updates the
 * fingerboard view and notifies the PlaybackController. The sibling views must be set through the
 * setters before bindMusic, which creates the controller and hands it to them. The flags touching
 * and paused, and lastReleaseTime, are shared with a background resume thread.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.ralleza.R;
import com.github.garterix.vivace.metronome.PlaybackController;
import com.github.garterix.vivace.musicxml.canvas.StringTuner;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;
import com.github.garterix.vivace.musicxml.util.ActivityProvider;

import java.util.List;

/**
 * 当前播放到的位置给一个明显的指示<br>
 */
public class ACCScoreCurrentMarkLinearLayout extends LinearLayout implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener
{
    public ACCScoreBottomNormalLinearLayout accScoreBottomNormalLinearLayout;
    private ACCScoreBottomNormalOtherLinearLayout accScoreBottomNormalOtherLinearLayout;
    private ACCRealScoreSoundTrackLinearLayout accRealScoreSoundTrackLinearLayout;
    private ACCRealScoreSettingLinearLayout accRealScoreSettingLinearLayout;
    private ACCRealLoopSelectLinearLayout accRealLoopSelectLinearLayout;
    private ACCFingerBoardLinearLayout accFingerBoardLinearLayout;
    private ACCMusicRealRelativeLayout accMusicRealRelativeLayout;

    private ACCPracticeResultlLinearLayout accPracticeResultLinearLayout;

    private ScoreRoot musicScore;
    private TabStaffLayout musicConfig;
    private PlaybackController tuxAdapter;
    private TabMeasure currentMeasureInfo;
    private ChordFingering currentNoteGroupInfo;
    /**
     * Opaque colour (alpha ff) for the position line drawn in dispatchDraw.
     */
    private int highlightColor = 0xffee5500;
    private Paint paint = new Paint();
    private GestureDetector gestureDetector;
    private ScrollView scrollView;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL outside practice mode; the resume
     * thread in releaseTouch polls it to cancel itself.
     */
    private volatile boolean touching;
    /**
     * Set only when a press stopped playback that was running; resetPlayback clears it. While it
     * is true, resumePlayback, onDoubleTap and onLongPress do nothing.
     */
    private boolean paused;
    /**
     * One-shot flag: the next resumePlayback neither rewinds nor restarts, and then clears it.
     */
    private boolean skipNextStart;
    private long lastPressTime;
    /**
     * Release timestamp in milliseconds; the resume thread waits until more than 1000 ms have
     * passed since it.
     */
    private volatile long lastReleaseTime;
    private int savedPosition;
    /**
     * Keeps scheduleRefresh from starting a second thread while one is pending.
     */
    private boolean refreshPending;
    private ACCTunnerManager playerController;
    private StringTuner scoreController;
    /**
     * Chooses play over replay in resumePlayback.
     */
    private boolean loop;

    public ACCScoreCurrentMarkLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(highlightColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3f);
        // This view acts as the listener for both single gestures and double taps, so onDoubleTap
        // and the others below are called from gestureDetector.
        gestureDetector = new GestureDetector(this);
        gestureDetector.setOnDoubleTapListener(this);
    }

    private void stopPlayback()
    {
        tuxAdapter.stop();
    }

    private void resetPlayback()
    {
        // Clearing paused here lets the next press pause playback again, and it stops releaseTouch
        // from starting another resume thread.
        tuxAdapter.play();
        paused = false;
    }

    /**
     * 根据Y轴的位移滚动
     */
    public void scrollToY(float y)
    {
        List<TabMeasure> measures = musicConfig.getRenderer().getMeasures();
        TabMeasure selectedMeasure = null;
        int count = measures.size();
        // 选中小节
        for (int i = 0; i < count; i++)
        {
            if (i == count - 1)
            {
                selectedMeasure = measures.get(count - 1);
            }
            else if (measures.get(i + 1).getStartProgress() > y)
            {
                selectedMeasure = measures.get(i);
                break;
            }
        }
        // 显示小节
        scrollView.scrollTo(0, (int) selectedMeasure.getBounds().top - 100);
    }

    /**
     * Two-stage hit test in this view's content coordinates. First it finds the measure whose top
     * is the last one not below y. Then it finds, in that measure, the chord whose x offset is the
     * last one not beyond x. Example: chord offsets 10, 60, 110 and x 80 select the chord at 60.
     * Taps past the end fall on the last item. A measure with no notes passes a null chord to
     * selectNote.
     */
    public void selectNoteAt(float x, float y, boolean scrollImmediate)
    {
        List<TabMeasure> measures = musicConfig.getRenderer().getMeasures();
        TabMeasure selectedMeasure = null;
        int count = measures.size();
        // 选中小节
        for (int i = 0; i < count; i++)
        {
            if (i == count - 1)
            {
                selectedMeasure = measures.get(count - 1);
            }
            else if (measures.get(i + 1).getBounds().top > y)
            {
                selectedMeasure = measures.get(i);
                break;
            }
        }
        // 选中音符
        List<ChordFingering> notes = selectedMeasure.getNotes();
        ChordFingering selectedNote = null;
        count = notes.size();
        for (int i = 0; i < count; i++)
        {
            if (i == count - 1)
            {
                selectedNote = notes.get(count - 1);
            }
            else if (notes.get(i + 1).getXOffset() > x)
            {
                selectedNote = notes.get(i);
                break;
            }
        }
        // 选中小节和音符
        selectNote(selectedMeasure, selectedNote, scrollImmediate, false);
    }

    /**
     * Same scan pattern as selectNoteAt, but both levels are compared against the single value y.
     * Callers pass 0 to select the opening measure and chord, or the loop start from
     * getFromProgress.
     */
    public void selectMeasureAt(float y, boolean scrollImmediate)
    {
        List<TabMeasure> measures = musicConfig.getRenderer().getMeasures();
        TabMeasure selectedMeasure = null;
        int count = measures.size();
        // 选中小节
        for (int i = 0; i < count; i++)
        {
            if (i == count - 1)
            {
                selectedMeasure = measures.get(count - 1);
            }
            else if (measures.get(i + 1).getStartProgress() > y)
            {
                selectedMeasure = measures.get(i);
                break;
            }
        }
        // 选中音符
        List<ChordFingering> notes = selectedMeasure.getNotes();
        ChordFingering selectedNote = null;
        count = notes.size();
        for (int i = 0; i < count; i++)
        {
            if (i == count - 1)
            {
                selectedNote = notes.get(count - 1);
            }
            else if (notes.get(i + 1).getProgress() > y)
            {
                selectedNote = notes.get(i);
                break;
            }
        }
        // 选中小节和音符
        selectNote(selectedMeasure, selectedNote, scrollImmediate, false);
    }

    /**
     * 选中一个小节一个音符组，根据情况下，滚动到对应的位置，通知所有控制器<br>
     * 
     * @param scrollImmediate 为 true 时不滚动
     */
    public void selectNote(TabMeasure measure, ChordFingering note,
            boolean scrollImmediate, boolean skipPlayer)
    {
        currentNoteGroupInfo = note;
        currentMeasureInfo = measure;
        float scrollTop = scrollView.getScrollY();
        float height = scrollView.getHeight();
        if ((currentMeasureInfo.getBounds().top < scrollTop || currentMeasureInfo
                .getBounds().bottom > scrollTop + height) && !scrollImmediate)
        {
            scrollView.scrollTo(0, (int) currentMeasureInfo.getBounds().top - 100);
        }
        this.accFingerBoardLinearLayout.showNote(measure, note);
        // postInvalidate may be called from any thread; it schedules dispatchDraw to draw the new
        // line.
        postInvalidate();
        if (!skipPlayer)
        {
            if (tuxAdapter != null)
            {
                tuxAdapter.onNoteGroupSelected(currentMeasureInfo, currentNoteGroupInfo);
            }
        }
    }

    /**
     * Assumes this view sits directly two levels inside a ScrollView; the cast fails otherwise. On
     * the first bind the controller is still null, so the initial selection does not notify it.
     * The controller is created once; later binds reuse it, together with the score it was built
     * with. The loop-select, sound-track, setting and bottom layouts must already be set, or this
     * throws.
     */
    public void bindMusic(ScoreRoot score, TabStaffLayout config)
    {
        musicScore = score;
        musicConfig = config;
        scrollView = (ScrollView) getParent().getParent();
        // 选中第一小节
        selectMeasureAt(0, true);
        if (tuxAdapter == null)
        {
            tuxAdapter = new PlaybackController(musicScore, musicConfig,
                    getContext(), this);
            accRealLoopSelectLinearLayout.setTuxAdapter(tuxAdapter);
            accRealScoreSoundTrackLinearLayout.setTuxAdapter(tuxAdapter);
            accRealScoreSettingLinearLayout.setTuxAdapter(tuxAdapter);
            accScoreBottomNormalLinearLayout.getAccScoreBottomNormalMetronomeLinearLayout().setTuxAdapter(tuxAdapter);
        }
        tuxAdapter.setPracticeResultView(accPracticeResultLinearLayout);
    }

    /**
     * Does nothing in practice mode. With force, playback restarts at once. Otherwise, if a press
     * paused playback and it has not resumed, a thread polls every 30 ms. When more than a second
     * has passed since release with no new touch, it posts resetPlayback to the UI thread.
     */
    public void releaseTouch(boolean force)
    {
        if (musicConfig.getNotationEngine().isPracticeMode())
        {
            return;
        }
        touching = false;
        lastReleaseTime = System.currentTimeMillis();
        if (force)
        {
            resetPlayback();
        }
        else if (tuxAdapter != null && paused && !tuxAdapter.isPlaying())
        {
            // 松开一秒后仍未恢复播放则自动恢复
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        // The loop exits as soon as playback is running again or a new press sets
                        // touching.
                        while (!tuxAdapter.isPlaying() && !touching)
                        {
                            Thread.sleep(30);
                            if (System.currentTimeMillis() - lastReleaseTime > 1000)
                            {
                                if (!touching && !tuxAdapter.isPlaying())
                                {
                                    // The controller's play runs on the UI thread; the activity is
                                    // obtained from this view's context.
                                    ActivityProvider.getActivity(getContext())
                                            .runOnUiThread(new Runnable()
                                            {

                                                @Override
                                                public void run()
                                                {
                                                    resetPlayback();
                                                }
                                            });
                                    return;
                                }
                            }
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Acts only when a tuner manager is present. It restarts tuning, clears recorded hits and
     * flags a refresh.
     */
    public void resetPlayer()
    {
        if (playerController != null)
        {
            playerController.start();
            scoreController.clearHits();
            scheduleRefresh();
        }
    }

    /**
     * Ignored in practice mode. Only playback that is actually running is stopped and marked
     * paused, so a press on a stopped score leaves paused false and release will not auto-resume.
     */
    public void onTouchPressed(boolean force)
    {
        if (musicConfig.getNotationEngine().isPracticeMode())
        {
            return;
        }
        touching = true;
        if (tuxAdapter != null && tuxAdapter.isPlaying())
        {
            lastPressTime = System.currentTimeMillis();
            paused = true;
            stopPlayback();
        }
    }

    /**
     * The flag is set before the thread starts and cleared by the thread, so calls made while it
     * is pending start nothing.
     */
    public void scheduleRefresh()
    {
        if (!refreshPending)
        {
            refreshPending = true;
            new Thread()
            {
                public void run()
                {
                    refreshPending = false;
                }
            }.start();
        }
    }

    /**
     * Changing the flag also stops the controller through updatePlaybackMode.
     */
    public void setSkipStart(boolean skipStart)
    {
        skipNextStart = skipStart;
        updatePlaybackMode();
    }

    /**
     * Without a controller nothing happens. A disabled player is shut down rather than just
     * stopped. Both branches clear the practice result.
     */
    public void updatePlaybackMode()
    {
        if (tuxAdapter == null)
        {
            return;
        }
        else if (musicConfig.getNotationEngine().isPlayerDisabled())
        {
            tuxAdapter.shutdownPlayer();
            tuxAdapter.clearPracticeResult();
        }
        else
        {
            tuxAdapter.stop();
            tuxAdapter.clearPracticeResult();
        }
    }

    /**
     * Drawn after the children so the line sits on top. It spans the current measure's full height
     * at the chord's x offset. selectNote always sets the measure and chord together, so the
     * measure is present whenever the chord is.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (currentNoteGroupInfo != null)
        {
            canvas.drawLine(currentNoteGroupInfo.getXOffset(), currentMeasureInfo.getBounds().top,
                    currentNoteGroupInfo.getXOffset(),
                    currentMeasureInfo.getBounds().bottom, paint);
        }
    }

    /**
     * Saves the player's tick position in savedPosition before starting. If play throws, playback is
     * stopped and a long toast is shown. The loop label is refreshed in both cases.
     */
    public void startPractice()
    {
        if (musicConfig != null)
        {
            savedPosition = (int) tuxAdapter.getTuxGuitar().getPlayer().getTickPosition();
            try
            {
                tuxAdapter.play();
            }
            catch (Exception e)
            {
                tuxAdapter.stop();
                Toast.makeText(getContext(), "本曲谱暂时不支持练习", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
            accRealLoopSelectLinearLayout.refreshLabel();
        }
    }

    /**
     * Resets the player, then selects the loop start if the loop selector is visible, or the
     * opening measure otherwise. It scrolls if the target is off screen.
     */
    public void refreshPosition()
    {
        if (tuxAdapter != null)
        {
            if (tuxAdapter.isPlaying())
            {
            }
            tuxAdapter.getTuxGuitar().getPlayer().reset();
            if (accRealLoopSelectLinearLayout.getVisibility() == View.VISIBLE)
            {
                selectMeasureAt(accRealLoopSelectLinearLayout.getFromProgress(), false);
            }
            else
            {
                selectMeasureAt(0, false);
            }
        }
    }

    public void clearLoopSelect()
    {
        accRealLoopSelectLinearLayout.hideSelection();
    }

    public ACCFingerBoardLinearLayout getAccFingerBoardLinearLayout()
    {
        return accFingerBoardLinearLayout;
    }

    public ACCMusicRealRelativeLayout getAccMusicRealRelativeLayout()
    {
        return accMusicRealRelativeLayout;
    }

    public ACCRealLoopSelectLinearLayout getAccRealLoopSelectLinearLayout()
    {
        return accRealLoopSelectLinearLayout;
    }

    public ACCRealScoreSettingLinearLayout getAccRealScoreSettingLinearLayout()
    {
        return accRealScoreSettingLinearLayout;
    }

    public ACCRealScoreSoundTrackLinearLayout getAccRealScoreSoundTrackLinearLayout()
    {
        return accRealScoreSoundTrackLinearLayout;
    }

    public ACCScoreBottomNormalLinearLayout getAccScoreBottomNormalLinearLayout()
    {
        return accScoreBottomNormalLinearLayout;
    }

    public ACCScoreBottomNormalOtherLinearLayout getAccScoreBottomNormalOtherLinearLayout()
    {
        return accScoreBottomNormalOtherLinearLayout;
    }

    public TabMeasure getCurrentMeasureInfo()
    {
        return currentMeasureInfo;
    }

    public ChordFingering getCurrentNoteGroupInfo()
    {
        return currentNoteGroupInfo;
    }

    public TabStaffLayout getMusicConfig()
    {
        return musicConfig;
    }

    public PlaybackController getTuxAdapter()
    {
        return tuxAdapter;
    }

    public void showLoopSelect()
    {
        accRealLoopSelectLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while a press holds playback paused. Unless skipNextStart is set, it rewinds
     * the player and selects the loop start or the opening measure. It then plays again when
     * looping, consumes skipNextStart without restarting, or else notifies the bottom bar and
     * replays. Example: loop false and skip false rewind and then replay.
     */
    public void resumePlayback()
    {
        if (!paused)
        {
            if (!skipNextStart)
            {
                tuxAdapter.getTuxGuitar().getPlayer().reset();
                if (accRealLoopSelectLinearLayout.getVisibility() == View.VISIBLE)
                {
                    selectMeasureAt(accRealLoopSelectLinearLayout.getFromProgress(), false);
                }
                else
                {
                    selectMeasureAt(0, false);
                }
            }
            if (loop && !skipNextStart)
            {
                tuxAdapter.play();
            }
            else if (skipNextStart)
            {
                skipNextStart = false;
            }
            else
            {
                accScoreBottomNormalLinearLayout.onReplay();
                tuxAdapter.replay();
            }
            accRealLoopSelectLinearLayout.showLabel();
        }
    }

    /**
     * Releases the controller when the view leaves the window; the field still holds it
     * afterwards.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (tuxAdapter != null)
        {
            tuxAdapter.release();
        }
    }

    /**
     * Loop selection opens only when playback is idle and not held by a press. It picks the AB
     * sound option, shows the selector and forwards the tap to it.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        if (paused || tuxAdapter != null && tuxAdapter.isPlaying())
        {
            return true;
        }
        accScoreBottomNormalOtherLinearLayout.selectSoundAb();
        accRealLoopSelectLinearLayout.setVisibility(View.VISIBLE);
        accRealLoopSelectLinearLayout.onDoubleTap(e);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return false;
    }

 
	/**
	 * These return values are not used, because onTouchEvent ignores what the detector returns and
	 * always returns true.
	 */
	@Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Same gating and steps as onDoubleTap, but forwards the long press to the selector.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (paused || tuxAdapter != null && tuxAdapter.isPlaying())
        {
            return;
        }
        accScoreBottomNormalOtherLinearLayout.selectSoundAb();
        accRealLoopSelectLinearLayout.setVisibility(View.VISIBLE);
        accRealLoopSelectLinearLayout.onLongPress(e);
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
     * In practice mode, a tap inside the visible result panel goes to the controller. The tap's y
     * is moved into the panel's frame by subtracting the scroll offset. Otherwise a paused score
     * resumes at once, and the tapped chord becomes the selection, which also notifies the
     * controller.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (musicConfig.getNotationEngine().isPracticeMode() && accPracticeResultLinearLayout.isShowing()
                && accPracticeResultLinearLayout.isInside(e.getX(),
                        e.getY() - scrollView.getScrollY()))
        {
            tuxAdapter.onPracticeResultClick();
        }
        else
        {
            if (paused)
            {
                releaseTouch(true);
            }
            selectNoteAt(e.getX(), e.getY(), false);
        }
        return true;
    }

    /**
     * Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view. The press
     * and release handlers run before the detector sees the event, so paused is already updated
     * when onSingleTapUp checks it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                onTouchPressed(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseTouch(false);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setAccFingerBoardLinearLayout(ACCFingerBoardLinearLayout accFingerBoardLinearLayout)
    {
        this.accFingerBoardLinearLayout = accFingerBoardLinearLayout;
    }

    /**
     * Also looks up the practice result panel in the given layout. onSingleTapUp needs it in
     * practice mode, and bindMusic passes it to the controller.
     */
    public void setAccMusicRealRelativeLayout(ACCMusicRealRelativeLayout accMusicRealRelativeLayout)
    {
        this.accMusicRealRelativeLayout = accMusicRealRelativeLayout;
        accPracticeResultLinearLayout = (ACCPracticeResultlLinearLayout) accMusicRealRelativeLayout
                .findViewById(R.id.ll_practice_result);
    }

    public void setAccRealLoopSelectLinearLayout(
            ACCRealLoopSelectLinearLayout accRealLoopSelectLinearLayout)
    {
        this.accRealLoopSelectLinearLayout = accRealLoopSelectLinearLayout;
        // Gives the selector a reference back to this view.
        this.accRealLoopSelectLinearLayout.setAccScoreCurrentMarkLinearLayout(this);
    }

    public void setAccRealScoreSettingLinearLayout(
            ACCRealScoreSettingLinearLayout accRealScoreSettingLinearLayout)
    {
        this.accRealScoreSettingLinearLayout = accRealScoreSettingLinearLayout;
    }

    public void setAccRealScoreSoundTrackLinearLayout(
            ACCRealScoreSoundTrackLinearLayout accRealScoreSoundTrackLinearLayout)
    {
        this.accRealScoreSoundTrackLinearLayout = accRealScoreSoundTrackLinearLayout;
    }

    public void setAccScoreBottomNormalLinearLayout(
            ACCScoreBottomNormalLinearLayout accScoreBottomNormalLinearLayout)
    {
        this.accScoreBottomNormalLinearLayout = accScoreBottomNormalLinearLayout;
    }

    public void setAccScoreBottomNormalOtherLinearLayout(
            ACCScoreBottomNormalOtherLinearLayout accScoreBottomNormalOtherLinearLayout)
    {
        this.accScoreBottomNormalOtherLinearLayout = accScoreBottomNormalOtherLinearLayout;
    }

    public void setLoop(boolean loop)
    {
        this.loop = loop;
    }

    /**
     * A controller set before bindMusic stops bindMusic from creating one, and it is then not
     * handed to the sibling layouts.
     */
    public void setTuxAdapter(PlaybackController tuxAdapter)
    {
        this.tuxAdapter = tuxAdapter;
    }
}
