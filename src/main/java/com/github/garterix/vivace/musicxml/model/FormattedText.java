package com.github.garterix.vivace.musicxml.model;

/**
 * Formatting flags default to false until set.
 */
public class FormattedText {

    String value;

    String text;

    String name;

    private boolean bold;

    private boolean italic;

    private boolean underline;

    public void setName(String name) {
        this.name = name;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStart() {
        return bold;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isStop() {
        return italic;
    }

    public String getType() {
        return name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public String getNumber() {
        return value;
    }

    public String getText() {
        return text;
    }
}
