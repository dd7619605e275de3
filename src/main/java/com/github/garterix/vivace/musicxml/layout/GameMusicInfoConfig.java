/*
 * Holds one Part and one GameLayout side by side as plain references, each null until its setter
 * runs.
 */
package com.github.garterix.vivace.musicxml.layout;

import com.github.garterix.vivace.musicxml.model.Part;

public class GameMusicInfoConfig {

    private GameLayout layout;
    private Part part;

    public Part getPart() {
        return part;
    }

    public void setPart(Part part) {
        this.part = part;
    }

    public void setLayout(GameLayout layout) {
        this.layout = layout;
    }

    public GameLayout getLayout() {
        return layout;
    }
}
