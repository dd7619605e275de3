/*
 * Sets up a single title text painter from the score's title, and leaves it untouched when the
 * score has none.
 */
package com.github.garterix.vivace.musicxml.layout;

import com.github.garterix.vivace.musicxml.model.ScoreRoot;

public class TitleText extends TextPainter
{
    public void layout(ScoreRoot score, TabStaffLayout layoutContext)
    {
        String title = score.getTitle();

        if (title != null)
        {
            setText(title);
            setColor(layoutContext.getNoteColor());
            setVisible(true);
            setTextSize(layoutContext.getTitleTextSize());
            float fontSize = layoutContext.getTitleTextSize();

            // Shrink the text until it fits the available width
            while (measureText(layoutContext.getPaint()) > layoutContext.getViewWidth())
            {
                // Each pass scales the size by two thirds, so 48 becomes 32, then about 21.3,
                // until the measured width is at most the view width.
                fontSize = fontSize * 2.0F / 3.0F;
                setTextSize(fontSize);
            }

            // Centres the text horizontally: with a 1080-wide view and 600-wide text, x = 540 -
            // 300 = 240.
            float x = layoutContext.getViewWidth() / 2.0F - measureText(layoutContext.getPaint()) / 2.0F;
            float y = layoutContext.getSubtitleX();
            setX(x);
            setY(y);
            setAntiAlias(true);
        }
    }
  
    
   
}
