/*
 * Holds a number, a label and a visibility flag with plain accessors; before any setter runs, the
 * number is 0, the label is null and visible is false.
 */
package com.github.garterix.vivace.musicxml.model;

public class LabeledItem {
    private int number;
    private String label;
    private boolean visible;

    public String getLabel() {
        return this.label;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getNumber() {
        return this.number;
    }

    public boolean isVisible() {
        return this.visible;
    }

}
