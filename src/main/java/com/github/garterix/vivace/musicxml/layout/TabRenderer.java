/*
 * Owns one paint and two layers, staff lines and fret labels. `init` builds both; `draw` paints
 * the lines first and the labels over them, so `init` must run before `draw`.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.garterix.vivace.musicxml.model.ScoreRoot;

public class TabRenderer {

        private StaffLines lineLayer;
        private TabFretNumbers fretLayer;
        private Paint paint;

        public void draw(Canvas canvas) {
            lineLayer.draw(canvas, paint);
            fretLayer.draw(canvas, paint);
        }

        public void init(ScoreRoot model, TabStaffLayout context) {
            // One paint is shared by both layers, and each layer sets the style it needs before
            // drawing.
            paint = new Paint();

            lineLayer = new StaffLines();
            lineLayer.buildLines(model, context);

            fretLayer = new TabFretNumbers();
            fretLayer.layout(model, context);
        }
}
