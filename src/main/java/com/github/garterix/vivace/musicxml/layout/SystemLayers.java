/*
 * Groups up to five optional drawing layers for a score and paints them in a fixed order: tab,
 * bar, chord, slur, marking. Later layers paint over earlier ones. setup stores the score and the
 * layout context, and creates each layer only when the matching context flag is on. draw skips any
 * layer that is still null.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.garterix.vivace.musicxml.model.ScoreRoot;

public class SystemLayers {
    private TabStaffLayer tabLayer;
    private TabDiagramGroup barLayer;
    private ChordLayer chordLayer;
    private ChordDiagramGroup slurLayer;
    private MarkingLayer markingLayer;
    private TabStaffLayout context;
    private ScoreRoot part;

    public ScoreRoot getPart(){
        return this.part;
    }

    public void draw(Canvas canvas, Paint paint) {
        if (tabLayer != null){
            tabLayer.draw(canvas, paint);
        }
        if (this.barLayer != null){
            this.barLayer.draw(canvas, paint);
        }
        if (this.chordLayer != null){
            this.chordLayer.draw(canvas, paint);
        }
        // The slur layer is built here once if numbered notation is on and setup skipped it
        // because stems were off. While that flag is off, the layer is not drawn, even when setup
        // built it.
        if (this.slurLayer == null && this.context.getNotationEngine().isShowNumberedNotation()) {
            this.slurLayer = new ChordDiagramGroup();
            this.slurLayer.initialize(part, context);
        }
        //The slur layer does not depend on the tab layer
        if (this.slurLayer != null && this.context.getNotationEngine().isShowNumberedNotation()) {
            this.slurLayer.draw(canvas, paint);
        }
        if (this.markingLayer != null) {
            this.markingLayer.draw(canvas, paint);
        }
    }

    /**
     * Must run before draw, which reads the stored context. The chord layer is the only layer
     * built without an initialize or prepare call.
     */
    public void setup(ScoreRoot part, TabStaffLayout context) {
        this.context = context;
        this.part = part;
        if (context.isTablature()) {
            this.tabLayer = new TabStaffLayer();
            this.tabLayer.prepare(part, context);
        }
        if (context.isPercussion()) {
            this.barLayer = new TabDiagramGroup();
            this.barLayer.initialize(part, context);
        }
        if (context.isShowRests()) {
            this.chordLayer = new ChordLayer();
        }
        if (context.showStems()) {
            this.slurLayer = new ChordDiagramGroup();
            this.slurLayer.initialize(part, context);
        }
    }

}
