/*
 * Reads a pitch from its step, alter and octave children and skips any other child. When a child
 * is absent, step stays null and alter and octave stay 0. Math.round rounds halves up, so an alter
 * of 0.5 becomes 1 and -0.5 becomes 0.
 */
package com.github.garterix.vivace.musicxml.model;

import com.github.garterix.vivace.musicxml.reader.ElementReader;
import com.github.garterix.vivace.musicxml.handler.ElementHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Pitch implements ElementHandler {

    private String step;
    private int alter;
    private int octave;

    public int getOctave() {
        return octave;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setOctave(int octave) {
        this.octave = octave;
    }

    @Override
    public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
        String name = parser.getName();
        if ("step".equals(name)) {
            step = reader.readText(parser, name);
        } else if ("alter".equals(name)) {
            // Alter may be fractional (microtones); it is rounded to the nearest semitone.
            alter = (int) Math.round(Double.parseDouble(reader.readText(parser, name)));
        } else if ("octave".equals(name)) {
            // Integer.parseInt throws NumberFormatException for non-integer text.
            octave = Integer.parseInt(reader.readText(parser, name));
        } else {
            reader.skipElement(parser);
        }
    }

    public String getStep() {
        return step;
    }

    public void setAlter(int alter) {
        this.alter = alter;
    }

    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {

    }

    public int getAlter() {
        return alter;
    }
}
