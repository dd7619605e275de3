/*
 * Builds one TabLine per measure of a single part in prepare, then draws those lines in list order
 * on each draw call. The part is the context's default part when one is set. Otherwise it is the
 * first part, in score order, with any measure whose clef sign is "TAB". If no part is found or it
 * has no measures, tabLines is never assigned.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.b.view.util.CollectionUtils;
import com.github.garterix.vivace.musicxml.model.layout.TabLine;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the part written on a TAB staff and draws it measure by measure.
 */
public class TabStaffLayer {
    private Part tabStaff;
    private List<TabLine> tabLines;

    public TabStaffLayer() {
    }

    public void draw(Canvas canvas, Paint paint) {
        if(!CollectionUtils.isEmpty(tabLines)) {
            for (TabLine line : tabLines) {
                line.draw(canvas, paint);
            }
        }
    }


    public void prepare(ScoreRoot part, TabStaffLayout context) {
        // A default part on the context replaces the clef search entirely.
        if(context.getDefaultPart()==null) {
            for (Part staff : part.getParts()) {
                for (Measure measure : staff.getMeasures()) {
                    if (measure.getAttributes() != null
                            && measure.getAttributes().getClef() != null
                            && measure.getAttributes().getClef().getSign() != null
                            && "TAB".equals(measure.getAttributes().getClef().getSign())) {
                        //We found out tab
                        this.tabStaff = staff;
                        // This leaves the measure loop, and the check below then ends the part
                        // loop, so the first matching part wins.
                        break;
                    }
                }
                if (this.tabStaff != null)
                    break;
            }
        }else{
            tabStaff = context.getDefaultPart();
        }
        //We found the tab staff, now lets process the measures and notes
        if (this.tabStaff != null) {
            if(!CollectionUtils.isEmpty(tabStaff.getMeasures())){
                tabLines = new ArrayList<>();
                // Each TabLine gets the measure index, so line i lays out measure i of the chosen
                // part.
                for (int i = 0; i< tabStaff.getMeasures().size(); i++) {
                    TabLine line = new TabLine();
                    line.init(tabStaff, context, i);
                    tabLines.add(line);
                }
            }
        }
    }

}
