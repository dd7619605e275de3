/*
 * Lays out and paints a guitar-game screen on top of two child views: a vertical guitar line, a
 * note area split into string rows, top info icons with progress, mode and speed text, string-name
 * labels, a combo display while playing, and an idle menu with four mode rows and a begin button.
 * initLayout computes every rectangle once from width and height and passes the note, bottom and
 * status rectangles to the note scroll view, while onLayout places both children over the same
 * region. setScorePartwise must run before initLayout, onLayout and drawing, because it is the
 * only place the child references are fetched. What dispatchDraw paints depends on mode and on
 * whether the scroll view is playing. onTouchEvent gives press feedback, and onSingleTapUp
 * performs back, start, stop and mode selection.
 */
package com.github.garterix.vivace.musicxml.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.canvas.BitmapLoader;
import com.github.garterix.vivace.musicxml.model.ImageSprite;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.model.SelectableText;
import com.github.garterix.vivace.musicxml.model.StyledText;
import com.github.garterix.vivace.musicxml.util.ActivityProvider;
import com.github.garterix.vivace.musicxml.util.HitTest;

public class ACCGameRealLinearLayout extends ACCBaseLinearLayout {

    /**
     * Makes initLayout run only once, so the geometry is never recomputed afterwards, even if the
     * view's size changes.
     */
    private boolean initialized;
    private ScoreRoot scorePartwise;

    private ACCGameRealNoteScrollView noteScrollView;
    private ACCGameHorizontalLineLinearLayout lineLayout;
    private ImageSprite iconRow;

    private ImageSprite guitarLineSprite;
    private ImageSprite guitarCircleSprite;
    private RectF centerRect;
    private ImageSprite[] fingerSprites;
    private ImageSprite noteOverlaySprite;
    private ImageSprite backSprite;
    private ImageSprite stopSprite;

    private RectF noteArea;
    private RectF bottomRect;
    private float laneWidth;
    private float laneGap;
    private RectF statusRect;

    private ImageSprite scoreIcon;
    private ImageSprite speedIcon;

    private StyledText modeLabelText;
    private StyledText comboCountText;
    private StyledText comboLabelText;

    private float textGap;
    private float labelOffset;

    // 1: practice, 2: challenge, 3: tuner, 4: metronome
    private int mode = 2;
    private int beatCount = 4;
    private float scaleRatio = 0.5f;
    private float textSize;
    private float stringLabelSize;
    private ImageSprite perfectSprite;
    /**
     * Drawn in yellow beside iconRow while mode is not 1; nothing in this class changes it after
     * construction.
     */
    private String progressText = "395/1028";
    /**
     * Drawn beside scoreIcon with the same yellow paint and baseline as progressText.
     */
    private String modeText = "挑战模式";
    private String speedText = "1.0x";
    private Typeface digitFont;

    /**
     * Index 0 is drawn on the top edge of noteArea and index 5 on the bottom edge; dispatchDraw
     * reads exactly six entries.
     */
    private String[] stringNames = {"E", "B", "G", "D", "A", "E"};
    private String comboWord = "COMBO";
    private String comboValue = "99";

    //-----idle mode
    private SelectableText metronomeText;
    /**
     * Points to the same RectF object as buttonRect and is split into five equal rows: practice,
     * challenge, tuner, metronome, then begin at the bottom.
     */
    private RectF menuRect;
    private ImageSprite menuHighlight;
    private SelectableText beginText;
    private ImageSprite challengeIcon;
    private ImageSprite metronomeIcon;
    private ImageSprite tunerIcon;
    private ImageSprite practiceIcon;
    private ImageSprite beginButton;
    private SelectableText tunerText;
    private SelectableText challengeText;
    private SelectableText practiceText;

    /**
     * Full-width rows of menuRect built from the bottom up, so practice is row 1 and begin is row
     * 5. Row numbers 1 to 4 match the mode values that onSingleTapUp assigns.
     */
    private RectF beginHitRect;
    private RectF metronomeHitRect;
    private RectF tunerHitRect;
    private RectF practiceHitRect;
    private RectF challengeHitRect;

    public ACCGameRealLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded from the app's assets on every construction; only comboCountText uses it.
        digitFont = Typeface.createFromAsset(getResources().getAssets(), "fonts/DINEngschrift-Alternate.otf");
    }

    @Override
    public void initLayout() {

        // Later calls return here without touching the rectangles that were already computed.
        if (initialized) {
            return;
        }

        initialized = true;

        // Called only on the first run, before any geometry is derived from width and height.
        super.initLayout();

        //------score lines
        float lineX = width * 142f / 813f;
        // Sizes are scaled from a 375-unit reference height; with a height of 750, lineH is 520
        // and lineY is 186.
        float lineH = 260f * height / 375f;
        float lineY = 93f * height / 375f;

        guitarLineSprite = new ImageSprite(bitmapLoader, paint);
        guitarLineSprite.
                setImageId(R.drawable.score_game_guitar_line);
        // The line's width is 3/780 of its height, so a 520 px line is 2 px wide.
        guitarLineSprite.setBounds(
                new RectF(
                        lineX,
                        lineY,
                        lineX + 3 * lineH / 780,
                        lineY + lineH));

        // The copy keeps the line's loader and paint and only swaps the image and bounds.
        guitarCircleSprite = guitarLineSprite.copy();
        guitarCircleSprite.setImageId(R.drawable.score_game_guitar_circle);

        float circleWidth = 203f * height / 375f;
        // The bounds are anchored to the right screen edge and centred on the guitar line
        // vertically; their width is 63/627 of circleWidth, so with a height of 750 (circleWidth
        // 406) only about 41 px of width is used.
        guitarCircleSprite.setBounds(
                new RectF(
                        width - 63f * circleWidth / 627,
                        guitarLineSprite.getBounds().centerY() - circleWidth / 2f,
                        width,
                        guitarLineSprite.getBounds().centerY() + circleWidth / 2f));

        float noteAreaHeight = 100f * height / 375f;
        // Runs from the right edge of the guitar line to the right screen edge, with a height of
        // noteAreaHeight centred on the line's middle.
        noteArea = new RectF(
                guitarLineSprite.getBounds().right,
                guitarLineSprite.getBounds().centerY() - noteAreaHeight / 2f,
                width,
                guitarLineSprite.getBounds().centerY() + noteAreaHeight / 2f);
        // Six string rows sit one laneGap apart, from noteArea.top to noteArea.bottom; with
        // noteAreaHeight 200, laneGap is 40.
        laneWidth = noteArea.width() / 8.2f;
        laneGap = noteAreaHeight / 5f;

        // Horizontal values scale from a 667-unit width and these from a 377-unit height, unlike
        // the 375 used above.
        float screenPadding = 18f * width / 667f;
        float backTop = 29f * height / 377f;
        float buttonHeight = 18f * height / 377f;

        // top left
        backSprite = new ImageSprite(bitmapLoader, paint);
        backSprite.placeLeft(
                screenPadding,
                backTop,
                R.drawable.score_game_info_back, buttonHeight);

        // top right
        stopSprite = new ImageSprite(bitmapLoader, paint);
        stopSprite.placeRight(
                width - screenPadding,
                backTop,
                R.drawable.score_game_stop, buttonHeight);

        //------center area

        float circleRadius = width * 90f / 667f;
        // A square whose side is circleRadius, centred halfway between the screen's left edge and
        // the guitar line, on the line's vertical middle.
        centerRect = new RectF(
                guitarLineSprite.getBounds().left / 2 - circleRadius / 2f,
                guitarLineSprite.getBounds().centerY() - circleRadius / 2f,
                guitarLineSprite.getBounds().left / 2 + circleRadius / 2f,
                guitarLineSprite.getBounds().centerY() + circleRadius / 2f);

        //--------place status bar
        float statusWidth = width * 60f / 667f;
        // Starts four lane widths into the note area and ends one laneGap above it; its height is
        // statusWidth*72/54, so a 120 px width gives a 160 px height.
        float originX = noteArea.left + laneWidth * 4;
        float originY = noteArea.top - laneGap;
        statusRect = new RectF(
                originX,
                originY - statusWidth * 72 / 54f,
                originX + statusWidth,
                originY);

        //------place bottom bar
        float bottomHeight = 17f * height / 377f;

        // Takes noteArea's horizontal span and sits one laneGap below noteArea's bottom edge.
        float bottomTop = noteArea.bottom + laneGap;
        bottomRect = new RectF(noteArea);
        bottomRect.top = bottomTop;
        bottomRect.bottom = bottomTop + bottomHeight;

        //------string labels and finger hints

        stringLabelSize = laneGap / 2f;
        // The distance from the right screen edge at which dispatchDraw centres the string-name
        // letters.
        labelOffset = stringLabelSize * 3f / 5;

        // Both hints are twice a row gap tall and centred on noteArea's left edge, on the second
        // and fourth string rows (top + 1 and 3 gaps).
        float finger_size = laneGap * 2;
        fingerSprites = new ImageSprite[2];
        fingerSprites[0] = new ImageSprite(bitmapLoader, paint);
        fingerSprites[0].placeCenteredNarrow(
                noteArea.left,
                noteArea.top + laneGap,
                R.drawable.score_game_finger_touch_three,
                finger_size);

        fingerSprites[1] = new ImageSprite(bitmapLoader, paint);
        fingerSprites[1].placeCenteredNarrow(
                noteArea.left,
                noteArea.top + laneGap * 3,
                R.drawable.score_game_finger_touch_one, finger_size);

        //------note overlay sprite

        noteOverlaySprite = new ImageSprite(
                new BitmapLoader(getContext()),
                paint);
        // Unlike the other sprites, this one uses its own new BitmapLoader rather than the shared
        // bitmapLoader.
        noteOverlaySprite.setImageId(R.drawable.score_game_note_overlay);
        // Starts two lane widths right of the guitar line, using the same width/8.2 division as
        // laneWidth, and covers the full view height to the right edge.
        noteOverlaySprite.setBounds(new RectF(
                guitarLineSprite.getBounds().right + noteArea.width() / 8.2f * 2,
                0,
                width, height));

        //------icon rows

        float iconHeight = 24f * height / 375f;

        float iconTop = 13f * height / 375f;

        // The score and speed icons are placed relative to these points, 1.2 lanes either side of
        // the screen centre.
        float leftX = width / 2f - 1.2f * laneWidth;
        float rightX = width / 2f + 1.2f * laneWidth;

        float iconRowHeight = 14f * height / 377f;

        iconRow = new ImageSprite(bitmapLoader, paint);
        iconRow.placeLeft(
                width / 2f - 10.74f * iconRowHeight / 14 / 2,
                iconTop + iconRowHeight / 2,
                R.drawable.score_game_icon_score, iconRowHeight);

        // Each copy starts from iconRow's loader and paint and is then moved to its own position
        // and image.
        scoreIcon = iconRow.copy();
        scoreIcon.placeLeft(
                leftX - iconRowHeight / 2,
                iconTop + iconRowHeight / 2,
                R.drawable.score_game_icon_challenge, iconRowHeight);

        speedIcon = iconRow.copy();
        speedIcon.placeLeft(
                rightX - 14f * iconRowHeight / 11.76f / 2,
                iconTop + iconRowHeight / 2,
                R.drawable.score_game_icon_speed, iconRowHeight);

        // textGap separates each icon from its text; textSize makes the top-row text as tall as
        // the icon row.
        textGap = stringLabelSize / 2;
        textSize = iconRowHeight;

        //-------center icons
        float perfectHeight = 25f * centerRect.height() / 90f;
        // The perfect sprite sits on the bottom edge of centerRect, 25/90 of its height tall.
        perfectSprite = new ImageSprite(bitmapLoader, paint);
        perfectSprite.placeCenteredNarrow(
                centerRect.centerX(),
                centerRect.bottom - perfectHeight / 2,
                R.drawable.score_game_perfect, perfectHeight);

        //------ combo count
        comboCountText = new StyledText();
        comboCountText.setTextSizeValue(48f * centerRect.height() / 90f);
        comboCountText.setColor(Color.WHITE);
        comboCountText.setTypeface(digitFont);
        // Centred horizontally, with its middle half a text height above the perfect sprite, so
        // the combo number stacks directly on top of it.
        comboCountText.layout(paint, comboValue,
                centerRect.centerX(),
                centerRect.bottom - perfectHeight - 1f * comboCountText.getTextSize() / 2);

        //------ combo word
        comboLabelText = new StyledText();
        // Uses the default typeface and is centred vertically half a text height below
        // centerRect's top.
        comboLabelText.setTextSizeValue(16f * centerRect.height() / 90f);
        comboLabelText.setTypeface(null);
        comboLabelText.setColor(0xFFFFCC00);
        comboLabelText.layout(paint, comboWord, centerRect.centerX(),
                centerRect.top + comboLabelText.getTextSize() / 2);

        //------ mode text
        modeLabelText = new StyledText();
        modeLabelText.setTextSizeValue(14f * height / 377f);
        modeLabelText.setColor(Color.WHITE);
        // Centred on the screen and on the score icon's row; drawn only when mode is 1.
        modeLabelText.layout(paint, "练习模式", width / 2f, scoreIcon.getBounds().centerY());


        //-------idle mode UI
        RectF buttonRect = null;
        // The menu column is 90% as wide as centerRect and shares its centre.
        float buttonWidth = 0.9f * centerRect.width();

        float metronomeIconSize = 18f * height / 375f;

        // Runs vertically from the top of the guitar line down to the bottom of the bottom bar.
        buttonRect = new RectF(
                centerRect.centerX() - buttonWidth / 2,
                guitarLineSprite.getBounds().top,
                centerRect.centerX() + buttonWidth / 2,
                bottomRect.bottom);

        menuRect = buttonRect;

        // Row k is centred at top + (2k-1)*columnHeight/2; for a 500 px menu, columnHeight is 100
        // and the begin row (k = 5) is centred at top + 450.
        float columnHeight = buttonRect.height() / 5;
        float beginButtonSize = 28f * height / 375f;

        beginButton = new ImageSprite(bitmapLoader, paint);
        beginButton.placeCenteredNarrow(
                menuRect.centerX(),
                menuRect.top + 9 * columnHeight / 2,
                R.drawable.score_game_button_begin,
                beginButtonSize);
        // Mode icons are centred a quarter of the menu width in from its left edge, one per row
        // from row 1 to row 4.
        practiceIcon = beginButton.copy();
        practiceIcon.placeCenteredNarrow(
                menuRect.left + buttonWidth / 4,
                menuRect.top + columnHeight / 2,
                R.drawable.score_icon_practice_white,
                metronomeIconSize);
        challengeIcon = beginButton.copy();
        challengeIcon.placeCenteredNarrow(menuRect.left + buttonWidth / 4,
                menuRect.top + 3 * columnHeight / 2,
                R.drawable.score_icon_challenge_white, metronomeIconSize);
        tunerIcon = beginButton.copy();
        tunerIcon.placeCenteredNarrow(menuRect.left + buttonWidth / 4,
                menuRect.top + 5 * columnHeight / 2,
                R.drawable.score_icon_tuner_white, metronomeIconSize);
        metronomeIcon = beginButton.copy();
        metronomeIcon.placeCenteredNarrow(menuRect.left + buttonWidth / 4,
                menuRect.top + 7 * columnHeight / 2,
                R.drawable.score_icon_metronome_white, metronomeIconSize);
        // mode*columnHeight - columnHeight/2 gives the centre of row number mode; the default mode
        // 2 places the highlight 1.5 rows down, behind the challenge row. The highlight is twice
        // as tall as the begin button.
        menuHighlight = beginButton.copy();
        menuHighlight.placeCenteredNarrow(menuRect.centerX(),
                menuRect.top + mode * columnHeight - columnHeight / 2,
                R.drawable.score_game_button_bg, 2 * beginButtonSize);

        // labels
        practiceText = new SelectableText();
        // The menu labels take their colour and size from modeLabelText, and the other labels are
        // copies of this one.
        practiceText.setColor(modeLabelText.getColor());
        practiceText.setTextSizeValue(modeLabelText.getTextSize());

        // Labels are centred one third of the menu width in from the right edge, on their icon's
        // vertical centre.
        practiceText.layout(paint, "练习",
                menuRect.right - buttonWidth / 3,
                practiceIcon.getBounds().centerY());
        challengeText = practiceText.copy();
        challengeText.layout(paint, "挑战",
                menuRect.right - buttonWidth / 3,
                challengeIcon.getBounds().centerY());
        tunerText = practiceText.copy();
        tunerText.layout(paint, "调音",
                menuRect.right - buttonWidth / 3,
                tunerIcon.getBounds().centerY());
        metronomeText = practiceText.copy();
        metronomeText.layout(paint, "节拍器",
                menuRect.right - buttonWidth / 3,
                metronomeIcon.getBounds().centerY());
        beginText = practiceText.copy();
        beginText.layout(paint, "开始",
                menuRect.centerX(),
                beginButton.getBounds().centerY());

        // hit rects, from the bottom row upwards

        beginHitRect = new RectF(
                menuRect.left,
                menuRect.bottom - columnHeight,
                menuRect.right,
                menuRect.bottom);


        // Each row is the one below it shifted up by one columnHeight, so the rows touch without
        // overlapping.
        metronomeHitRect = new RectF(beginHitRect);
        metronomeHitRect.offset(0, -columnHeight);
        tunerHitRect = new RectF(metronomeHitRect);
        tunerHitRect.offset(0, -columnHeight);
        challengeHitRect = new RectF(tunerHitRect);
        challengeHitRect.offset(0, -columnHeight);
        practiceHitRect = new RectF(challengeHitRect);
        practiceHitRect.offset(0, -columnHeight);

        //--------initialize
        RectF noteRect = new RectF(noteArea);
        // Shifts the rectangle into the scroll view's own coordinates, since onLayout puts that
        // child's top-left corner at (noteArea.left, statusRect.top) and noteArea.left equals the
        // guitar line's right edge.
        noteRect.offset(
                -guitarLineSprite.getBounds().right,
                -statusRect.top);

        RectF bottomClone = new RectF(bottomRect);
        bottomClone.offset(
                -guitarLineSprite.getBounds().right,
                -statusRect.top);

        RectF statusClone = new RectF(statusRect);
        statusClone.offset(
                -guitarLineSprite.getBounds().right,
                -statusRect.top);

        // noteScrollView is assigned only in setScorePartwise, so that call must come before the
        // first initLayout.
        noteScrollView.setRectangles(
                noteRect,
                bottomClone,
                statusClone);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so everything below paints over the note scroll view and
        // the line layout.
        super.dispatchDraw(canvas);

        guitarLineSprite.draw(canvas);

        // Mode 1 shows only the centred mode label; every other mode shows the three icons with
        // their text.
        if (mode == 1) {
            modeLabelText.draw(canvas, paint);
        } else {

            // live game info

            paint.setAlpha(255);
            iconRow.draw(canvas);
            scoreIcon.draw(canvas);
            speedIcon.draw(canvas);

            // The same yellow and size apply to all three strings that follow.
            paint.setColor(0xFFFFCC00);
            paint.setTextSize(textSize);

            // This centres the text vertically on the icon row. The font metrics are integers and
            // are divided as ints: with top -20 and bottom 5, the offset is 15/2 = 7.
            float baseLine = iconRow.getBounds().centerY() + -(paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top) / 2;

            float iconTextX = iconRow.getBounds().right + textGap;
            canvas.drawText(progressText, iconTextX, baseLine, paint);

            iconTextX = scoreIcon.getBounds().right + textGap;
            canvas.drawText(modeText, iconTextX, baseLine, paint);

            iconTextX = speedIcon.getBounds().right + textGap;
            canvas.drawText(speedText, iconTextX, baseLine, paint);
        }

        //---------finger hints
        fingerSprites[0].draw(canvas);
        fingerSprites[1].draw(canvas);

        // The overlay is painted after the finger hints, so it covers them where they overlap.
        noteOverlaySprite.draw(canvas);

        backSprite.draw(canvas);

        guitarCircleSprite.draw(canvas);

        //------string names
        paint.setTextSize(stringLabelSize);
        comboLabelText.setTypeface(null);

        // This is the full width of "E"; subtracting half of it below centres each single letter
        // on width - labelOffset.
        float halfWidth = paint.measureText("E");
        float baseLine = -(paint.getFontMetricsInt().bottom + paint.getFontMetricsInt().top) / 2;

        for (int i = 0; i < 6; ++i) {

            // For i = 0 the label sits on the top edge of noteArea and for i = 5 on the bottom
            // edge; each step is laneGap.
            float noteY = noteArea.top + noteArea.height() * i / 5;
            float noteX;

            noteX = width - labelOffset;

            paint.setColor(Color.WHITE);
            canvas.drawText(
                    stringNames[i],
                    noteX - halfWidth / 2,
                    noteY + baseLine, paint);

            // The loop sets white before each letter, and the paint leaves the loop with the
            // guitar line colour, which the drawing that follows inherits.
            paint.setColor(getResources().getColor(R.color.score_game_guitar_line_color));
        }

        // When not playing, the mode menu is drawn; while playing, the perfect sprite, combo text
        // and stop button are drawn instead.
        if (!noteScrollView.isPlaying()) {
            // idle mode

            beginText.draw(canvas, paint);

            menuHighlight.draw(canvas);
            beginButton.draw(canvas);

            practiceIcon.draw(canvas);
            challengeIcon.draw(canvas);
            tunerIcon.draw(canvas);
            metronomeIcon.draw(canvas);

            practiceText.draw(canvas, paint);
            challengeText.draw(canvas, paint);
            tunerText.draw(canvas, paint);
            metronomeText.draw(canvas, paint);
        } else {
            // game mode
            paint.setAlpha(255);

            // Alpha is reset to opaque before the play-mode sprites and text are drawn.
            perfectSprite.draw(canvas);

            comboCountText.draw(canvas, paint);
            comboLabelText.draw(canvas, paint);
            stopSprite.draw(canvas);
        }
    }

    public ScoreRoot getScorePartwise() {
        return scorePartwise;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        // Both known children get the same rectangle, from the note area's left edge and the
        // status bar's top to the note area's right edge and the bottom bar's bottom. This needs
        // initLayout and setScorePartwise to have run first.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View v = getChildAt(i);
            if (v instanceof ACCGameRealNoteScrollView) {
                // The scroll view is positioned through the noteScrollView field rather than v,
                // which relies on setScorePartwise having fetched that same child.
                noteScrollView.layout(
                        (int) noteArea.left,
                        (int) statusRect.top,
                        (int) noteArea.right,
                        (int) bottomRect.bottom);
            } else if (v instanceof ACCGameHorizontalLineLinearLayout) {
                v.layout(
                        (int) noteArea.left,
                        (int) statusRect.top,
                        (int) noteArea.right,
                        (int) bottomRect.bottom);
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        // Only the first matching branch acts, with back checked first. The begin row starts
        // playback only when idle, and the mode rows change mode whether or not playback is
        // running.
        if (backSprite.hitTest(e)) {
            ActivityProvider.getActivity(getContext()).onBackPressed();
        } else if (!noteScrollView.isPlaying() && HitTest.contains(beginHitRect, e)) {
            noteScrollView.startPlayback();
        } else if (HitTest.contains(practiceHitRect, e)) {
            mode = 1;
        } else if (HitTest.contains(challengeHitRect, e)) {
            mode = 2;
        } else if (HitTest.contains(tunerHitRect, e)) {
            mode = 3;
        } else if (HitTest.contains(metronomeHitRect, e)) {
            mode = 4;
        } else if (noteScrollView.isPlaying() && HitTest.contains(stopSprite.getBounds(), e)) {
            noteScrollView.stopPlayback();
        }

        // Recomputes the same row height as initLayout and moves the highlight to the current
        // mode's row while keeping its height. This runs after every tap, even one that hit
        // nothing.
        float columnHeight = menuRect.height() / 5;
        menuHighlight.placeCenteredNarrow(menuRect.centerX(),
                menuRect.top + mode * columnHeight - columnHeight / 2,
                R.drawable.score_game_button_bg,
                menuHighlight.getBounds().height());

        // Requests a redraw so the new mode, highlight position or playback state shows up on
        // screen.
        postInvalidate();

        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Press gives visual feedback only; the actions themselves happen in onSingleTapUp.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // The back button gives press feedback whether or not playback is running, while
                // the stop button does so only during playback.
                backSprite.fadeIfHit(event);

                if (noteScrollView.isPlaying()) {
                    stopSprite.fadeIfHit(event);
                }

                // The rows only touch at their edges, so at most one row is dimmed and highlighted
                // for each press.
                if (HitTest.contains(beginHitRect, event)) {
                    beginButton.dim();
                    beginText.highlight();
                } else if (HitTest.contains(metronomeHitRect, event)) {
                    metronomeIcon.dim();
                    metronomeText.highlight();
                } else if (HitTest.contains(tunerHitRect, event)) {
                    tunerIcon.dim();
                    tunerText.highlight();
                } else if (HitTest.contains(challengeHitRect, event)) {
                    challengeIcon.dim();
                    challengeText.highlight();
                } else if (HitTest.contains(practiceHitRect, event)) {
                    practiceIcon.dim();
                    practiceText.highlight();
                }

                postInvalidate();
                break;

            case MotionEvent.ACTION_UP:

                // Every row is restored on release, whichever one was pressed.
                backSprite.setDimmed(false);
                if (noteScrollView.isPlaying()) {
                    stopSprite.setDimmed(false);
                }

                beginButton.undim();
                beginText.unhighlight();

                metronomeIcon.undim();
                metronomeText.unhighlight();

                tunerIcon.undim();
                tunerText.unhighlight();

                challengeIcon.undim();
                challengeText.unhighlight();

                practiceIcon.undim();
                practiceText.unhighlight();

                postInvalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Expects the line layout at child index 0 and the note scroll view at index 1; any other
     * order fails on the casts. It then links the line layout to the scroll view's first child.
     */
    public void setScorePartwise(ScoreRoot scorePartwise) {
        this.scorePartwise = scorePartwise;

        noteScrollView = (ACCGameRealNoteScrollView) getChildAt(1);
        noteScrollView.setScore(scorePartwise);

        lineLayout = (ACCGameHorizontalLineLinearLayout) getChildAt(0);
        lineLayout.setACCGameRealNoteLinearLayout((ACCGameRealNoteLinearLayout) noteScrollView.getChildAt(0));
    }
}
