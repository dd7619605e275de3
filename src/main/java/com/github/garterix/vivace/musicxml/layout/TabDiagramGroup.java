/*
 * Finds the part to show as tablature, builds one StaffPainter per measure of it, and paints those
 * painters in measure order. initialize takes the layout's default part when there is one.
 * Otherwise it takes the first part, in score order, that has any measure marked as a TAB staff.
 * draw does nothing until initialize has found a part with measures.
 */
package com.github.garterix.vivace.musicxml.layout;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.b.view.util.CollectionUtils;
import com.github.garterix.vivace.musicxml.model.Measure;
import com.github.garterix.vivace.musicxml.model.Part;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabDiagramGroup
{
    private Part tabStaff;
    private List<StaffPainter> tabs;

    public void draw(Canvas canvas, Paint paint)
    {
        if (!(CollectionUtils.isEmpty(this.tabs)))
        {
            Iterator id = this.tabs.iterator();

            while (id.hasNext())
            {
                StaffPainter tab = (StaffPainter) id.next();
                tab.draw(canvas, paint);
            }
        }
    }

    public void initialize(ScoreRoot score, TabStaffLayout layoutContext)
    {
        if (layoutContext.getDefaultPart() == null) {
            Iterator partId = score.getParts().iterator();
            Part part = null;
            while (partId.hasNext())
            {
                part = (Part) partId.next();
                // The inner break only stops scanning this part's measures; the check below then
                // ends the part loop once a TAB part is found.
                Iterator measurId = part.getMeasures().iterator();
                while (measurId.hasNext()) {
                    Measure Measure = (Measure) measurId.next();
                    // A match needs the whole attributes, staff details and staff type chain to be
                    // non-null and the type to equal "TAB" exactly, case included.
                    if ((Measure.getAttributes() != null) && (Measure.getAttributes().getStaffDetails() != null) && (Measure.getAttributes().getStaffDetails().getStaffType() != null) && ("TAB".equals(Measure.getAttributes().getStaffDetails().getStaffType())))
                    {
                        this.tabStaff = part;

                        break;
                    }
                }

                if (this.tabStaff == null)
                    continue;
                break;
            }
        }
        else {
            this.tabStaff = layoutContext.getDefaultPart();
        }

        // With no TAB part found, or an empty measure list, tabs stays null and draw paints
        // nothing.
        if ((this.tabStaff != null) && (!(CollectionUtils.isEmpty(this.tabStaff
                .getMeasures()))))
        {
            this.tabs = new ArrayList();

            // Each painter gets the whole part plus its own measure index.
            for (int myT = 0; myT < this.tabStaff.getMeasures().size(); myT++)
            {
                StaffPainter tabStaff = new StaffPainter();
                tabStaff.setup(this.tabStaff, layoutContext, myT);
                this.tabs.add(tabStaff);

            }
        }
    }
}
