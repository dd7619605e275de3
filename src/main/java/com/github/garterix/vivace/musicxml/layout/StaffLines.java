/*
 * Turns a staff layout's row rectangles into line segments and later paints them. buildLines reads
 * the layout's flags and metrics. It fills up to three bands of horizontal lines, each with its
 * measure separators, plus one vertical line per row, and it stores the stroke width and colour.
 * draw then applies those settings to the given Paint and strokes the stored lists. buildLines
 * must run before draw for anything to appear, and again whenever the layout or its rows change,
 * because draw only replays what was stored.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.util.ArrayList;
import java.util.List;

public class StaffLines {
    /**
     * Each band is a pair of lists, its horizontal lines and its vertical separators. buildLines
     * creates or nulls both lists of a pair together, so draw checks only the first of each pair.
     */
    private List<TabLine> topBarLines;
    private List<TabLine> topBarEdges;
    private List<TabLine> midBarLines;
    private List<TabLine> midBarEdges;
    private List<TabLine> lowBarLines;
    private List<TabLine> lowBarEdges;
    /**
     * Holds one vertical segment per row rectangle when any of the three band flags is set, and is
     * null otherwise.
     */
    private List<TabLine> staffLines;
    /**
     * Stroke width, colour and anti-aliasing are copied from the layout by buildLines; until it
     * first succeeds they stay 0, 0 and false.
     */
    private float lineWidth;
    private int lineColor;
    private boolean antiAlias;

    /**
     * Strokes the top band, then the middle, then the low band, then the per-row vertical lines,
     * so later lists paint over earlier ones. The Paint is left holding this object's settings.
     * Null lists are skipped, so nothing is drawn before a successful buildLines.
     */
    public void draw(Canvas canvas, Paint paint) {
        paint.setAntiAlias(antiAlias);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        if( topBarLines != null) {
            // Top-band segments draw themselves; every other list is stroked as a plain line from
            // start to end.
            for (TabLine line : topBarLines) {
                line.draw(canvas, paint);
            }
            for (TabLine line : topBarEdges) {
                canvas.drawLine(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), paint);
            }
        }
        if( midBarLines != null) {
            for (TabLine line : midBarLines) {
                canvas.drawLine(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), paint);
            }
            for (TabLine line : midBarEdges) {
                canvas.drawLine(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), paint);
            }
        }
        if( lowBarLines != null) {
            for (TabLine line : lowBarLines) {
                canvas.drawLine(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), paint);
            }
            for (TabLine line : lowBarEdges) {
                canvas.drawLine(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), paint);
            }
        }
        if( staffLines != null) {
            for (TabLine line : staffLines) {
                canvas.drawLine(line.getStartX(), line.getStartY(), line.getEndX(), line.getEndY(), paint);
            }
        }
    }

    /**
     * Rebuilds every list from scratch for the row rectangles that the layout's renderer reports.
     * The model argument is not read.
     */
    public void buildLines(ScoreRoot model, TabStaffLayout staffModel) {
        // With no renderer the method returns before changing anything, so the previous lists and
        // paint settings stay in place and draw keeps showing them.
        if(staffModel.getRenderer() == null) return;
        // The stroke width comes from the beat-x metric, the same value that centres each per-row
        // vertical line below.
        lineWidth  = staffModel.getBeatX();
        lineColor  = staffModel.getLineColor();
        antiAlias  = true;

        if (staffModel.isTablature()) {
            // Each line list is recreated for the flags set on this call; a list from an
            // earlier call whose flag is now off is cleared so it is not drawn again.
            midBarLines = new ArrayList<TabLine>();
            midBarEdges = new ArrayList<TabLine>();
        } else {
            midBarLines = null;
            midBarEdges = null;
        }

        if (staffModel.isPercussion()) {
            topBarLines = new ArrayList<TabLine>();
            topBarEdges = new ArrayList<TabLine>();
        } else {
            topBarLines = null;
            topBarEdges = null;
        }

        if (staffModel.isShowRests()) {
            lowBarLines = new ArrayList<TabLine>();
            lowBarEdges = new ArrayList<TabLine>();
        } else {
            lowBarLines = null;
            lowBarEdges = null;
        }

        // Computed once so that the row loop adds vertical lines exactly when the list exists.
        boolean drawStaffLines = (staffModel.isTablature() || staffModel.isPercussion() || staffModel.isShowRests());
        if(drawStaffLines)
            staffLines = new ArrayList<TabLine>();
        else
            staffLines = null;

        RectF box;
        // The row count is read once. With zero rows, the enabled lists stay empty and nothing is
        // drawn.
        final int boxCount = staffModel.getRenderer().getRowBounds().size();
        for (int i = 0; i < boxCount; i++) {
            box = staffModel.getRenderer().getRowBounds().get(i);
            if (drawStaffLines) {
                // Example: with left 10, beatX 4, top 200, barY 20 and systemY 120, the line sits
                // at x 12 and runs from y 220 to y 320.
                final float staff_mid_x = (box.left + (staffModel.getBeatX() / 2f));
                final float staff_start_y = box.top + staffModel.getBarY();
                final float staff_end_y   = box.top + staffModel.getSystemY();
                TabLine line;
                line = new TabLine();
                line.setStartX(staff_mid_x);
                line.setStartY(staff_start_y);
                line.setEndX(staff_mid_x);
                line.setEndY(staff_end_y);
                staffLines.add(line);
            }

            /* five horizontal lines plus the measure separators */
            if (staffModel.isTablature()) {
                final float line_x_start = box.left;
                // Five lines spaced lineH apart, starting noteGap below the row top. With top 200,
                // noteGap 30 and lineH 10 they sit at y 230, 240, 250, 260 and 270, each spanning
                // the full row width.
                final float line_y_start = box.top + staffModel.getNoteGap();
                final float line_x_end   = box.right;
                TabLine line;
                float line_y;
                for (int j = 0; j < 5; j++) {
                    line_y = line_y_start + (j * staffModel.getLineH());
                    line = new TabLine();
                    line.setStartX(line_x_start);
                    line.setStartY(line_y);
                    line.setEndX(line_x_end);
                    line.setEndY(line_y);
                    midBarLines.add(line);
                }
                for (int j = 0; j < staffModel.getRenderer().getMeasuresPerRow(); j++) {
                    // Separator x depends only on the measure index, not on the row: startX times
                    // (j + 1) plus cellWidth, minus half the stroke width. With startX 100,
                    // cellWidth 20 and lineWidth 2, j 0 gives 119 and j 1 gives 219.
                    final float xx = staffModel.getRenderer().getStartX() * (j + 1) + staffModel.getRenderer().getCellWidth() - lineWidth / 2f;
                    final float yy = staffModel.getStaffY() + line_y_start;
                    line = new TabLine();
                    line.setStartX(xx);
                    line.setStartY(line_y_start);
                    line.setEndX(xx);
                    line.setEndY(yy);
                    midBarEdges.add(line);
                }
            }

            /* six horizontal lines, each tagged with its box and line index, plus the measure separators */
            if (staffModel.isPercussion()) {
                final float line_x_start = box.left;
                final float line_y_start = box.top + staffModel.getTupletX();
                final float line_x_end   = box.right;
                TabLine line;
                float line_y;
                for (int j = 0; j < 6; j++) {
                    line_y = line_y_start + (j * staffModel.getNoteX());
                    line = new TabLine();
                    line.setStartX(line_x_start);
                    line.setStartY(line_y);
                    line.setEndX(line_x_end);
                    line.setEndY(line_y);
                    // Only top-band lines record the layout, their row index i and their line
                    // index j; their own draw method uses these.
                    line.setGrouped(true);
                    line.setContext(staffModel);
                    line.setStaffIndex(i);
                    line.setStringIndex(j);
                    topBarLines.add(line);
                }
                for (int j = 0; j < staffModel.getRenderer().getMeasuresPerRow(); j++) {
                    final float xx = staffModel.getRenderer().getStartX() * (j + 1) + staffModel.getRenderer().getCellWidth() - lineWidth / 2f;
                    // Top-band separators run stringGap down from the band's first line.
                    final float yy = staffModel.getStringGap() + line_y_start;
                    line = new TabLine();
                    line.setStartX(xx);
                    line.setStartY(line_y_start);
                    line.setEndX(xx);
                    line.setEndY(yy);
                    topBarEdges.add(line);
                }
            }

            /* six horizontal lines plus the measure separators */
            if (staffModel.isShowRests()) {
                final float line_x_start = box.left;
                final float line_y_start = box.top + staffModel.getLyricY();
                final float line_x_end   = box.right;
                TabLine line;
                float line_y;
                for (int j = 0; j < 6; j++) {
                    // Six lines spaced beamY apart, starting lyricY below the row top.
                    line_y = line_y_start + (j * staffModel.getBeamY());
                    line = new TabLine();
                    line.setStartX(line_x_start);
                    line.setStartY(line_y);
                    line.setEndX(line_x_end);
                    line.setEndY(line_y);
                    lowBarLines.add(line);
                }
                for (int j = 0; j < staffModel.getRenderer().getMeasuresPerRow(); j++) {
                    final float xx = (staffModel.getRenderer().getStartX() * (j + 1)) + staffModel.getRenderer().getCellWidth() - (lineWidth / 2f);
                    // Low-band separators run restsHeight down from the band's first line.
                    final float yy = staffModel.getRestsHeight() + line_y_start;
                    line = new TabLine();
                    line.setStartX(xx);
                    line.setStartY(line_y_start);
                    line.setEndX(xx);
                    line.setEndY(yy);
                    lowBarEdges.add(line);
                }
            }
        }
    }
}
