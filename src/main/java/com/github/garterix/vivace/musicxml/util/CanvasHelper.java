/*
 * Draws notation shapes on an Android Canvas. drawSlur fills a crescent-shaped tie between two
 * points, sized from the staff layout's line height. drawPopup draws a translucent rounded box
 * with a triangular pointer.
 */
package com.github.garterix.vivace.musicxml.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.garterix.vivace.musicxml.layout.TabStaffLayout;

/* A helper of useful function relating to the usage of Android's Canvas object */
public class CanvasHelper {
  public static float drawSlur(TabStaffLayout context, float startX, float startY, float stopX, float stopY, boolean above, Canvas canvas, Paint p) {
    // tieDistance starts as the horizontal span and becomes the bow height. With lineH 20 and a
    // span of 100, the ratio is 5, so the bow is 100 / 3 ≈ 33.3.
    float tieDistance = stopX - startX;
    float inflectionOffset = 1f * context.getLineH() / 4;
    float slurNoteDistanceRatio = tieDistance / context.getLineH();

    if (slurNoteDistanceRatio < 1f) { // Reduce Curve
      inflectionOffset =  1f * context.getLineH() / 4;
    } else if (slurNoteDistanceRatio < 2f) {
      inflectionOffset =  1f * context.getLineH() / 4;
      tieDistance *= .7f;
    } else if (slurNoteDistanceRatio < 4f) {
      tieDistance /= 2f;
    } else if (slurNoteDistanceRatio < 8f) {
      tieDistance /= 3f;
    } else if (slurNoteDistanceRatio < 16f) {
      tieDistance /= 4f;
    } else {
      tieDistance /= 5f;
    }

    // Sign applied to every vertical offset, choosing which side of the notes the curve bulges to.
    float inflection = above ? 1f : -1f;
    float middleX = (stopX + startX) / 2f;
    float outerY = ((stopY + startY) / 2f) + inflection*tieDistance;

    float innerY = outerY + inflection * inflectionOffset;
    float root1Y = startY + inflection * inflectionOffset;
    float root2Y = stopY + inflection * inflectionOffset;

    // Goes out along the outer curve and back along the inner one. The two share end points, so
    // the band tapers to points at both ends and is thickest in the middle, at half of
    // inflectionOffset.
    Path tiePath = new Path();
    tiePath.moveTo(startX, root1Y);
    tiePath.quadTo(middleX, outerY, stopX, root2Y);
    tiePath.lineTo(stopX, root2Y);
    tiePath.quadTo(middleX, innerY, startX, root1Y);

    p.setStyle(Paint.Style.FILL);
    p.setColor(context.getLineColor());
    canvas.drawPath(tiePath, p);

    // Returns the reduced bow height, not the horizontal span.
    return tieDistance;
  }

  /**
   * The pointer is 40 px wide and 25 px long, starting at x. When reversed it sits on the top edge
   * and points up, otherwise on the bottom edge pointing down. The fill is black at alpha 150 of
   * 255.
   */
  public static void drawPopup(Canvas canvas, Paint p, RectF rect, float x, boolean reversed) {
    float arrowRight = x + 40f;
    float arrowLength = 25f;

    p.setAntiAlias(true);
    p.setColor(Color.BLACK);
    p.setAlpha(150);

    canvas.drawRoundRect(rect, 15, 15, p);

    p.setStyle(Paint.Style.FILL);

    Path arrowPath = new Path();
    float arrowHead, arrowTail;

    if (reversed) {
      arrowHead = rect.top;
      arrowTail = arrowHead - arrowLength;
    } else {
      arrowHead = rect.bottom;
      arrowTail = arrowHead + arrowLength;
    }

    arrowPath.moveTo(x, arrowHead);
    arrowPath.lineTo(arrowRight, arrowHead);
    arrowPath.lineTo((x + arrowRight) / 2f, arrowTail);
    arrowPath.close();

    canvas.drawPath(arrowPath, p);
  }
}
