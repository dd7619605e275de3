package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.b.view.util.CollectionUtils;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Note;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.PartInfo;
import com.github.garterix.vivace.musicxml.model.Pitch;
import com.github.garterix.vivace.musicxml.model.ScoreInstrument;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChordDiagramGroup
{
    private Part staff;
    private List<TabMeasurePainter> diagrams;

    // Labels each note with the 1-based index of the matching key step and its octave offset
    private void assignFingerLabels(TabStaffLayout layoutContext)
    {
        // Measures are walked by index so each note is labelled in score order; parts without
        // measures are not handled here and are filtered out by initialize.
        // The scale follows the key: after a key change, the scale stored under the new key's name.
        Pitch[] scale = layoutContext.getRenderer().getElements();
        for (int measureId = 0; measureId < staff.getMeasures().size(); measureId++)
        {
            Measure measure = staff.getMeasures().get(measureId);
            if (measure.getAttributes() != null && measure.getAttributes().getKey() != null
                    && layoutContext.getRenderer().getElementsByPart() != null) {
                Pitch[] keyScale = layoutContext.getRenderer().getElementsByPart()
                        .get(layoutContext.getKeyName(measure.getAttributes().getKey()));
                if (keyScale != null) {
                    scale = keyScale;
                }
            }

            // A measure with a null or empty note list contributes nothing and is skipped.
            if ((measure.getNotes() == null) || (measure.getNotes().size() <= 0))
            {
                continue;
            }
            Iterator noteId = measure.getNotes().iterator();
            while (noteId.hasNext())
            {
                Note note = (Note) noteId.next();

                // Chord members are skipped, so only the first note of a chord gets a label.
                if (note.isChord()) {
                    continue;
                }

                // A rest is labelled "0" and keeps whatever beat unit it already had.
                if (note.getRest() != null) {
                    note.setSound("0");
                    continue;
                }

                Pitch myPitch = note.getPitch();
                if (myPitch == null) {
                    continue;
                }

                // Only the first seven scale steps are compared; the first whose step
                // matches wins, and a note with no match keeps its old sound and beat unit.
                for (int myId = 0; myId < 7; myId++)
                {
                    Pitch refPitch = scale[myId];
                    if (!(myPitch.getStep().equals(refPitch.getStep()))) continue;
                    note.setSound(Integer.toString(myId + 1));
                    // The beat unit holds the octave distance from the reference pitch, e.g. an
                    // octave 5 note against a reference in octave 4 stores 1.
                    note.setBeatUnit(myPitch.getOctave() - refPitch.getOctave());
                    break;
                }
            }
        }
    }

    /**
     * Draws nothing until initialize has built the painters for a non-guitar part with measures.
     */
    public void draw(Canvas canvas, Paint paint)
    {
        if (!(CollectionUtils.isEmpty(this.diagrams)))
        {
            Iterator id = this.diagrams.iterator();

            while (id.hasNext())
            {
                TabMeasurePainter painter = (TabMeasurePainter) id.next();
                painter.draw(canvas, paint);
            }
        }
    }

    /**
     * The current part is reset to null when it is not one of the score's parts, so later layout
     * steps see no part.
     */
    public void initialize(ScoreRoot score, TabStaffLayout layoutContext)
    {
        boolean isGuitarStaff = false;
        this.staff = layoutContext.getCurrentPart();

        if (this.staff != null)
        {
            int parts = score.getParts().indexOf(this.staff);

            if (parts >= 0)
            {
                // Part info is looked up by the part's position, which assumes the part list is in
                // the same order as the parts.
                PartInfo partInfo = (PartInfo) score.getPartList().getPartInfos()
                        .get(parts);
                List guitarFunctions = partInfo.getScoreInstruments();
                // Only the first score instrument decides; a null or empty instrument list
                // means the part is not a guitar part.
                isGuitarStaff = (guitarFunctions != null) && (!guitarFunctions.isEmpty()) && (((ScoreInstrument) guitarFunctions.get(0)).getSound() != null) && (((ScoreInstrument) guitarFunctions.get(0)).getSound().contains("guitar"));
            }
            else
            {
                layoutContext.setCurrentPart((Part) null);
                this.staff = null;
            }

        }

        // Labels must be assigned before the per-measure painters are laid out, because layout
        // reads them.
        if ((!(isGuitarStaff)) && (this.staff != null) && (!(CollectionUtils.isEmpty(this.staff.getMeasures()))))
        {
            assignFingerLabels(layoutContext);
            this.diagrams = new ArrayList();

            // One painter per measure, in measure order, so painter i always belongs to measure i.
            for (int myT = 0; myT < this.staff.getMeasures().size(); myT++)
            {
                TabMeasurePainter tabMeasure = new TabMeasurePainter();
                tabMeasure.layout(this.staff, layoutContext, myT);
                this.diagrams.add(tabMeasure);
            }
        }
    }
}
