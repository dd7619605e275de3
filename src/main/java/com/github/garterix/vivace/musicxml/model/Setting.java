/*
 * Holds an on/off flag with a primary and a secondary integer value; a new Setting is disabled,
 * with both values 0.
 */
package com.github.garterix.vivace.musicxml.model;

public class Setting {
    private boolean enabled;
    private int primary;
    private int secondary;

    public void setPrimary(int primary) {
        this.primary = primary;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPrimary() {
        return primary;
    }

    public void setSecondary(int secondary) {
        this.secondary = secondary;
    }

    public int getSecondary() {
        return secondary;
    }
}
