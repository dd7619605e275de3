/*
 * Collects the MIDI playback settings of one score part from the children of its XML element:
 * channel, program, volume, pan and unpitched note number. readAttributes takes the part id.
 * readContent stores a value for each known child name and skips any other child.
 */
package com.github.garterix.vivace.musicxml.model;

import com.github.garterix.vivace.musicxml.reader.ElementReader;
import com.github.garterix.vivace.musicxml.handler.ElementHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MidiSettings implements ElementHandler {
    private String partId;
    private int midiChannel;
    /**
     * Boxed so that an absent program stays null, unlike the int fields, which default to 0.
     */
    private Integer midiProgram;
    private int midiUnpitched;
    private int volume;
    private int pan;

    public int getMidiUnpitched() {
        return midiUnpitched;
    }
    public void setMidiProgram(int midiProgram) {
        this.midiProgram = midiProgram;
    }

    @Override
    public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
        String name = parser.getName();

        if ("midi-channel".equals(name)) {
            String text = reader.readText(parser, name);

            // Integer.parseInt throws NumberFormatException on text such as 1.0.
            midiChannel = Integer.parseInt(text);
        } else if ("midi-program".equals(name)) {
            String text = reader.readText(parser, name);

            midiProgram = Integer.parseInt(text);
        } else if ("volume".equals(name)) {
            String text = reader.readText(parser, name);

            // Parsed as a float and then cast, so decimal text is accepted and truncated toward
            // zero, e.g. 80.7 becomes 80.
            volume = (int) Float.parseFloat(text);
        } else if ("pan".equals(name)) {
            String text = reader.readText(parser, name);

            // Same truncation as volume, e.g. -45.9 becomes -45.
            pan = (int) Float.parseFloat(text);
        } else if ("midi-unpitched".equals(name)) {
            String text = reader.readText(parser, name);
            midiUnpitched = Integer.parseInt(text);
        } else {
            reader.skipElement(parser);
        }
    }

    public String getPartId() {
        return partId;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {
        this.partId = reader.readAttribute(parser, "id");
    }

    public int getMidiChannel() {
        return midiChannel;
    }

    public Integer getMidiProgram() {
        return midiProgram;
    }

    /**
     * Returns the same field as getMidiProgram.
     */
    public Integer getProgram() {
        return midiProgram;
    }

    public int getVolume() {
        return volume;
    }
}
