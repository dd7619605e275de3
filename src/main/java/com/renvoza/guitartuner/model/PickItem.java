/*
 * Mutable holder for one pickable entry: a display name, a string number and a selection flag.
 * PickListAdapter colors the entry green when the flag is set and light gray otherwise.
 */
package com.renvoza.guitartuner.model;

public class PickItem {
    private String name;
    private int stringNumber;
    /**
     * Starts false, so a new item shows as unselected until setSelected(true) is called.
     */
    private boolean selected;


    public void setStringNumber(int stringNumber) {
        this.stringNumber = stringNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getStringNumber() {
        return stringNumber;
    }

    public String getName() {
        return name;
    }
}
