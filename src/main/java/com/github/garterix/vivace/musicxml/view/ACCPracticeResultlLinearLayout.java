/*
 * Shows practice results as a pill-shaped panel of value and label pairs: total, right and score,
 * or in challenge mode total, right, wrong and score. An optional round close button sits to the
 * panel's left. onLayout computes the panel and close bounds, and the labels are built from those
 * bounds. Counts can be set directly, adjusted within 0..total, or counted once from the layout's
 * chords through loadFromStats until reset. The score is an integer percentage of right over
 * total.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.b.logging.DebugLog;
import com.github.garterix.vivace.musicxml.util.HitTest;
import com.github.garterix.vivace.musicxml.layout.ChordFingering;
import com.github.garterix.vivace.musicxml.layout.TabMeasure;
import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;
import com.github.garterix.vivace.musicxml.model.StyledText;

public class ACCPracticeResultlLinearLayout extends LinearLayout {

    private boolean closeVisible; // X mark

    private int rightNumber;
    private int wrongNumber;
    private int totalNumber;
    private int score;

    /**
     * Chooses which of the two label sets onDraw paints and which set layoutLabels builds.
     */
    private boolean challengeMode;
    /**
     * Set in onLayout; layoutLabels and onDraw read it, so both need a completed layout pass.
     */
    private RectF bounds;

    private StyledText totalValue;
    private StyledText totalLabel;
    private StyledText rightValue;
    private StyledText rightLabel;
    private StyledText scoreValue;
    private StyledText scoreLabel;

    private StyledText challengeTotalValue;
    private StyledText challengeTotalLabel;
    private StyledText challengeRightValue;
    private StyledText challengeRightLabel;
    private StyledText challengeWrongValue;
    private StyledText challengeWrongLabel;
    private StyledText challengeScoreValue;
    private StyledText challengeScoreLabel;

    private Paint paint;

    private RectF closeButtonBounds;
    private String ratioText;
    private boolean expanded;

    private boolean initialized;
    public static int padding;

    private Runnable hideRunnable;

    public ACCPracticeResultlLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void showClose() {
        closeVisible = true;
        postInvalidate();
    }

    /**
     * Updates only the normal-mode labels. The total must be nonzero here; setResult maps a zero
     * total to a score of 0.
     */
    public void updateRightNumber(int rightNumber) {
        this.rightNumber = rightNumber;
        this.rightValue.updateText(Integer.toString(this.rightNumber), this.paint);
        this.score = (this.rightNumber * 100) / this.totalNumber;
        this.scoreValue.updateText(Integer.toString(this.score), this.paint);
        postInvalidate();
    }

    /**
     * The score truncates: 30 of 40 gives 75, and 2 of 3 gives 66.
     */
    public void setResult(int totalNumber, int rightNumber) {
        this.rightNumber = rightNumber;
        this.totalNumber = totalNumber;
        this.score = this.totalNumber == 0 ? 0 : (this.rightNumber * 100) / this.totalNumber;
        layoutLabels();
        this.rightValue.updateText(Integer.toString(rightNumber), this.paint);
        this.scoreValue.updateText(Integer.toString(score), this.paint);
        this.totalValue.updateText(Integer.toString(totalNumber), this.paint);
        postInvalidate();
    }

    /**
     * challengeMode must already be true, or layoutLabels will not create the challenge labels
     * used below.
     */
    public void setChallengeResult(int totalNumber, int rightNumber, int wrongNumber) {
        this.rightNumber = rightNumber;
        this.totalNumber = totalNumber;
        this.wrongNumber = wrongNumber;
        this.score = this.totalNumber == 0 ? 0 : (this.rightNumber * 100) / this.totalNumber;
        layoutLabels();
        this.challengeRightValue.updateText(Integer.toString(rightNumber), this.paint);
        this.challengeWrongValue.updateText(Integer.toString(wrongNumber), this.paint);
        this.challengeScoreValue.updateText(Integer.toString(score), this.paint);
        this.challengeTotalValue.updateText(Integer.toString(totalNumber), this.paint);
        postInvalidate();
    }


    /**
     * Counts only once until reset. Play mode 0 counts chords on the first string as right; mode 2
     * also counts chords on the fourth string as wrong. The total comes from the renderer's note
     * count, not from these loops. Any other mode changes no counts but still marks the stats as
     * loaded.
     */
    public void loadFromStats(TabStaffLayout style) {
        DebugLog.log("update if not init:" + initialized);
        if (!initialized) {
            layoutLabels();

            int level = style.getNotationEngine().getPlayMode();
            if (level == 0) {
                challengeMode = false;

                int total = style.getRenderer().getNoteCount();
                int right = 0;
                for (final TabMeasure measure : style.getRenderer().getMeasures()) {
                    for (final ChordFingering chord : measure.getNotes()) {
                        if (chord.isOnFirstString()) {
                            right++;
                        }
                    }
                }
                setResult(total, right);
            } else if (level == 2) {
                DebugLog.log("haha come to challenge....");
                challengeMode = true;

                int total = style.getRenderer().getNoteCount();

                int right = 0;
                int wrong = 0;
                for (final TabMeasure measure : style.getRenderer().getMeasures()) {
                    for (final ChordFingering chord : measure.getNotes()) {
                        if (chord.isOnFirstString()) {
                            right++;
                        } else if (chord.isOnFourthString()) {
                            wrong++;
                        }
                    }
                }
                setChallengeResult(total, right, wrong);
            }

            initialized = true;
        }
    }

    /**
     * The close button can only be hit while it is shown.
     */
    public boolean isInside(float x, float y) {
        if (!closeVisible) return false;
        return HitTest.contains(closeButtonBounds, x, y);
    }

    public void hideClose() {
        closeVisible = false;
        postInvalidate();
    }

    /**
     * Clamps to 0..total before refreshing: with total 10, right 9 and a change of +3, right
     * becomes 10.
     */
    public void adjustRight(int change) {
        rightNumber += change;
        if (rightNumber > totalNumber) {
            rightNumber = totalNumber;
        } else if (rightNumber < 0) {
            rightNumber = 0;
        }
        updateRightNumber(rightNumber);
    }


    /**
     * Refreshes the challenge labels only; the total must be nonzero for the score.
     */
    public void setCounts(int right, int wrong) {
        this.rightNumber = right;
        this.wrongNumber = wrong;

        challengeRightValue.updateText(Integer.toString(rightNumber), paint);
        challengeWrongValue.updateText(Integer.toString(wrongNumber), paint);

        score = (rightNumber * 100) / totalNumber;
        challengeScoreValue.updateText(Integer.toString(score), paint);
        postInvalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Clamps each count to 0..total, then lowers wrong so that right + wrong never exceeds total:
     * total 10, right 7 and wrong 5 give wrong 3.
     */
    public void adjustCounts(int rightChange, int wrongChange) {
        rightNumber += rightChange;
        wrongNumber += wrongChange;
        if (rightNumber > totalNumber) {
            rightNumber = totalNumber;
        } else if (rightNumber < 0) {
            rightNumber = 0;
        }
        if (wrongNumber > totalNumber) {
            wrongNumber = totalNumber;
        } else if (wrongNumber < 0) {
            wrongNumber = 0;
        }
        if (rightNumber + wrongNumber > totalNumber) {
            wrongNumber = totalNumber - rightNumber;
        }

        setCounts(rightNumber, wrongNumber);
    }

    /**
     * post is given no delay, so the panel hides on a later pass of the UI message queue.
     */
    public void hideAfterDelay() {
        post(hideRunnable);
    }

    /**
     * Lets the next loadFromStats count again; the other counts and the existing labels stay as
     * they are.
     */
    public void reset() {
        initialized = false;
        rightNumber = 0;
    }


    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        setBackgroundColor(Color.TRANSPARENT);
        expanded = false;
        ratioText = "2 : 2";

        hideRunnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        };
    }

    /**
     * Normal mode spaces three columns width/4 apart; challenge mode spaces four columns width/5
     * apart. With h as half the panel height, labels sit at top + 0.6h and values at top + 1.25h,
     * using sizes 0.7h and 0.49h. For a panel 100 tall: labels at top + 30 and values at top +
     * 62.5, sized 35 and 24.5. Each set is created once; later calls change nothing.
     */
    public void layoutLabels() {
        float dx = this.bounds.width() / 4f;
        float dx1 = this.bounds.width() / 5f;
        float h = this.bounds.height() / 2f;
        float h2 = h * 0.7f;
        float y1 = h2 / 2f + h * 0.6f + 0.3f * h;
        float valueSize = h * 0.7f;
        float labelSize = h2 * 0.7f;

        if (!challengeMode) {
            if (totalValue == null) {
                totalValue = new StyledText();
                totalValue.setTextSizeValue(valueSize);
                totalValue.setColor(Color.BLUE);
                totalValue.setColorSet(true);
                totalValue.layout(paint, "328",
                        this.bounds.left + dx,
                        this.bounds.top + y1);
                totalLabel = new StyledText();
                totalLabel.setTextSizeValue(labelSize);
                totalLabel.setColor(Color.BLACK);
                totalLabel.setColorSet(true);
                totalLabel.layout(paint, "总数",
                        this.bounds.left + dx,
                        this.bounds.top + h * 0.6f);

                // Each following column is a copy of the previous item shifted right by one column
                // spacing, then given its own text and colour.
                rightValue = totalValue.copyTranslated(dx, 0);
                rightValue.updateText("123", paint);
                rightValue.setColor(Color.GREEN);
                rightLabel = totalLabel.copyTranslated(dx, 0);
                rightLabel.updateText("正确", paint);

                scoreValue = rightValue.copyTranslated(dx, 0);
                scoreValue.updateText("67", paint);
                scoreValue.setColor(Color.CYAN);
                scoreLabel = rightLabel.copyTranslated(dx, 0);
                scoreLabel.updateText("分数", paint);
            }
        } else {
            if (challengeTotalValue == null) {
                challengeTotalValue = new StyledText();
                challengeTotalValue.setTextSizeValue(valueSize);
                challengeTotalValue.setColor(Color.BLUE);
                challengeTotalValue.setColorSet(true);
                challengeTotalValue.layout(paint, "",
                        this.bounds.left + dx1,
                        this.bounds.top + y1);
                challengeTotalLabel = new StyledText();
                challengeTotalLabel.setTextSizeValue(labelSize);
                challengeTotalLabel.setColor(Color.BLACK);
                challengeTotalLabel.setColorSet(true);
                challengeTotalLabel.layout(paint, "总数",
                        this.bounds.left + dx1,
                        this.bounds.top + h * 0.6f);

                challengeRightValue = challengeTotalValue.copyTranslated(dx1, 0);
                challengeRightValue.updateText("", paint);
                challengeRightValue.setColor(Color.GREEN);
                challengeRightLabel = challengeTotalLabel.copyTranslated(dx1, 0);
                challengeRightLabel.updateText("正确", paint);

                challengeWrongValue = challengeRightValue.copyTranslated(dx1, 0);
                challengeWrongValue.updateText("", paint);
                challengeWrongValue.setColor(Color.RED);
                challengeWrongLabel = challengeRightLabel.copyTranslated(dx1, 0);
                challengeWrongLabel.updateText("错误", paint);

                challengeScoreValue = challengeWrongValue.copyTranslated(dx1, 0);
                challengeScoreValue.updateText("", paint);
                challengeScoreValue.setColor(Color.CYAN);
                challengeScoreLabel = challengeWrongLabel.copyTranslated(dx1, 0);
                challengeScoreLabel.updateText("分数", paint);
            }
        }
    }

    public int getRightNumber() {
        return rightNumber;
    }

    public int getScore() {
        return score;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public int getWrongNumber() {
        return wrongNumber;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }


    /**
     * Expects layoutLabels to have built the current mode's set. The close X spans 4/7 of the
     * circle's radius each way from its centre, and a corner radius of half the height gives the
     * panel round ends.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (closeVisible) {
            float r = this.closeButtonBounds.width() / 2f;
            paint.setColor(Color.LTGRAY);
            paint.setAlpha(210);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.closeButtonBounds.centerX(),
                    this.closeButtonBounds.centerY(),
                    r, paint);
            // draw X
            paint.setColor(Color.WHITE);
            paint.setAlpha(210);
            paint.setStrokeWidth(5f);
            canvas.drawLine(this.closeButtonBounds.centerX() - r * 4f / 7f,
                    this.closeButtonBounds.centerY() - r * 4f / 7f,
                    this.closeButtonBounds.centerX() + r * 4f / 7f,
                    this.closeButtonBounds.centerY() + r * 4f / 7f,
                    paint);
            canvas.drawLine(this.closeButtonBounds.centerX() - r * 4f / 7f,
                    this.closeButtonBounds.centerY() + r * 4f / 7f,
                    this.closeButtonBounds.centerX() + r * 4f / 7f,
                    this.closeButtonBounds.centerY() - r * 4f / 7f,
                    paint);
        }

        float p = padding;


        paint.setColor(Color.LTGRAY);
        paint.setAlpha(210);
        paint.setStyle(Paint.Style.FILL);
        float r = this.bounds.height() / 2f;
        canvas.drawRoundRect(this.bounds, r, r, paint);

        // draw labels and values
        if (challengeMode) {
            challengeTotalValue.draw(canvas, paint);
            challengeTotalLabel.draw(canvas, paint);
            challengeRightValue.draw(canvas, paint);
            challengeRightLabel.draw(canvas, paint);
            challengeWrongValue.draw(canvas, paint);
            challengeWrongLabel.draw(canvas, paint);
            challengeScoreValue.draw(canvas, paint);
            challengeScoreLabel.draw(canvas, paint);
        } else {
            totalLabel.draw(canvas, paint);
            rightLabel.draw(canvas, paint);
            scoreLabel.draw(canvas, paint);
            totalValue.draw(canvas, paint);
            rightValue.draw(canvas, paint);
            scoreValue.draw(canvas, paint);
        }
    }

    /**
     * The panel is 4.5 tenths of the width, centred, and one tenth tall, starting w/4 from the
     * top; the close square sits just to its left. At a width of 1000: panel (275, 25, 725, 125)
     * and close (175, 25, 275, 125).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        float contentWidth = r - l;
        float w = contentWidth / 10f;
        float h = w / 4f;
        float cx = contentWidth / 2f;
        this.bounds = new RectF(cx - 2.25f * w,
                h, cx + 2.25f * w, h + w);
        this.closeButtonBounds = new RectF(this.bounds.left - w, h, this.bounds.left, h + w);
    }


    public void setClose(boolean close) {
        closeVisible = close;
    }

    public void setRightNumber(int rightNumber) {
        this.rightNumber = rightNumber;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setWrongNumber(int wrongNumber) {
        this.wrongNumber = wrongNumber;
    }


}
