/*
 * Gathers the children of an element one at a time. For key, clef, time and staff-details,
 * readContent creates a fresh Key, Clef, TimeSignature or TabStaffInfo and has reader.readElement
 * fill it. The text of divisions is parsed as an integer, and any other child is skipped. The
 * getters then return the results: a child that never appeared leaves its field null, or 0 for
 * divisions, and a repeated child replaces the earlier value.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class AttributesParser implements ElementHandler{
    
    private int divisions;
    private Key keySignature;
    private Clef clef;
    private TimeSignature time;
    private TabStaffInfo staffDetails;

    public TabStaffInfo getStaffDetails() {
        return staffDetails;
    }

    public void setDivisions(int divisions) {
        this.divisions = divisions;
    }

    public void setTime(TimeSignature t){
        this.time = t;
    }

    @Override
    public void readContent(XmlPullParser xml, ElementReader reader) throws IOException, XmlPullParserException {
        String name = xml.getName();
        if("key".equals(name)){
            keySignature = new Key();
            reader.readElement(xml, keySignature, name);
        }else if("clef".equals(name)){
            clef = new Clef();
            reader.readElement(xml, clef, name);
        } else if("divisions".equals(name)){
            // Integer.parseInt throws NumberFormatException for text that is not a plain integer,
            // so returned text with surrounding whitespace fails; text such as 480 is stored as
            // 480.
            divisions = Integer.parseInt(reader.readText(xml, name));
        } else if("time".equals(name)){
            this.time = new TimeSignature();
            reader.readElement(xml, time, name);
        } else if("staff-details".equals(name)){
            staffDetails = new TabStaffInfo();
            reader.readElement(xml, staffDetails, name);
        } else 
            reader.skipElement(xml);
    }

    @Override
    public void readAttributes(XmlPullParser xml, ElementReader reader) {
    }

    public int getDivisions() {
        return divisions;
    }

    public Key getKeySignature() {
       return keySignature;
    }

    /**
     * Returns the same object as getKeySignature.
     */
    public Key getKey() {
        return keySignature;
    }

    public Clef getClef() {
        return clef;
    }

    public TimeSignature getTime() {
        return time;
    }
    
}
