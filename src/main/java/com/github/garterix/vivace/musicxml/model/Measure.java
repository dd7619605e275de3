/*
 * Builds one measure from its XML children. The reader calls readContent once per child element
 * and dispatches on the tag name. Notes and harmonies are appended in document order. Attributes
 * and directly nested sound are replaced by each later child. Barline and direction objects are
 * created once and reused, so repeated children read into the same instance. The number, pickup
 * ratio and implicit flag are never read from XML here and come only from the setters.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class Measure implements ElementHandler {

    /**
     * Set only through setNumber and stays 0 until then.
     */
    private int number;

    private AttributesParser attributes;

    private BarlineParser barline;

    private Direction direction;

    private Tempo sound;

    private List<Harmony> harmonies;

    private List<Note> notes;

    private boolean implicit;

    private float pickupRatio;

    public float getPickupRatio() {
        return pickupRatio;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPickupRatio(float pickupRatio) {
        this.pickupRatio = pickupRatio;
    }

    public void setAttributes(AttributesParser attributes) {
        this.attributes = attributes;
    }

    /**
     * Reads the internal data of an element
     *
     * @param parser Xml parser that contains the file
     * @param reader Reader used to read the current element
     * @throws IOException            If reading the input fails
     * @throws XmlPullParserException If there's an error parsing the file
     */
    @Override
    public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
        final String tag = parser.getName();

        if ("attributes".equals(tag)) {
            // A second attributes child replaces the first, so only the last one is kept.
            attributes = new AttributesParser();
            reader.readElement(parser, attributes, tag);
        }
        else if ("barline".equals(tag)) {
            // Created on first use and reused, so every later barline child in the measure is read
            // into the same object.
            if(barline == null) {
                barline = new BarlineParser();
            }
            reader.readElement(parser, barline, tag);
        }

        else if("direction".equals(tag)) {

            // Reused like barline, so each direction child reads into one Direction; its tempo
            // stays the latest sound with a positive tempo.
            if(direction == null) {
                direction = new Direction();
            }

            reader.readElement(parser, direction, tag);
        }
        else if ("harmony".equals(tag)) {

            if(harmonies == null) {
                harmonies = new ArrayList<>();
            }

            // With two notes already read the harmony gets index 2, the slot the next note will
            // fill; one seen before any note gets index 0.
            final Harmony harmony = new Harmony();
            reader.readElement(parser, harmony, tag);

            // The harmony is tied to the index of the next note.
            harmony.setNoteIndex(notes == null ? 0 : notes.size());
            harmonies.add(harmony);
        }
        else if ("note".equals(tag)) {

            if(notes == null) {
                notes = new ArrayList<>();
            }

            final Note note = new Note();
            reader.readElement(parser, note, tag);

            notes.add(note);
        }
        else if ("sound".equals(tag)) {
            // Unlike Direction, there is no positive-tempo check here, so any later sound child
            // overwrites the earlier one.
            sound = new Tempo();
            reader.readElement(parser, sound, tag);
        }

        else {
            reader.skipElement(parser);
        }
    }

    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {

    }

    public List<Harmony> getHarmonies() {
        return harmonies;
    }

    /**
     * Stores into the implicit field, which isImplicit reads back.
     */
    public void setPickup(boolean implicit) {
        this.implicit = implicit;
    }

    /**
     * Both lists stay null until the first child of that kind, so a measure without notes or
     * harmonies returns null, not an empty list.
     */
    public List<Note> getNotes() {
        return notes;
    }

    public AttributesParser getAttributes() {
        return attributes;
    }

    public int getNumber() {
        return number;
    }

    public Tempo getSound() {
        return sound;
    }

    public Tempo getTempo() {
        return sound;
    }

    public boolean isImplicit() {
        return implicit;
    }

    public Direction getDirection() {
        return direction;
    }

    public BarlineParser getBarline() {
        return barline;
    }
}
