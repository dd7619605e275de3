/*
 * Fills the inherited text painter with the composer name, right-aligned against the view width at
 * the subtitle height.
 */
package com.github.garterix.vivace.musicxml.layout;

import com.github.garterix.vivace.musicxml.model.ScoreRoot;

public class TabNoteLine extends TextPainter {

    public void configure(ScoreRoot model, TabStaffLayout context){
        // With no composer, nothing is set, and the painter keeps its previous text and
        // visibility.
        if(model.getIdentification().getComposer() != null){
            String text = model.getIdentification().getComposer();
            setText(text);
            setColor(context.getNoteColor());
            setVisible(true);
            float textSize = context.getCreatorTextSize();
            setTextSize(textSize);
            setAntiAlias(true);
            // right-aligned against the view width
            float width = measureText(context.getPaint()), x = context.getViewWidth() - width - context.getTitleY() - context.getTitleX(), y = context.getSubtitleY();
            setX(x);
            setY(y);
        }
    }
}
