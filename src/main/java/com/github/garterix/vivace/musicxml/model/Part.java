/*
 * Reads one part of a score: its id from the id attribute, and each measure child into a Measure
 * kept in document order. Other children are skipped. Whether the part uses standard notation, and
 * which part it is linked to, are not read from XML; they are set afterwards through setters.
 */
package com.github.garterix.vivace.musicxml.model;

import com.github.garterix.vivace.musicxml.reader.ElementReader;
import com.github.garterix.vivace.musicxml.handler.ElementHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Part implements ElementHandler {

    private String partId;
    /**
     * Null until the first measure, so a part without measures returns null from getMeasures.
     */
    private List<Measure> measures;
    private boolean standardNotation;
    private Part linkedPart;

    @Override
    public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
        String name = parser.getName();
        if ("measure".equals(name)) {
            if (measures == null) {
                measures = new ArrayList<Measure>();
            }
            Measure measure = new Measure();
            reader.readElement(parser, measure, name);

            // Added only after the measure has been fully read.
            measures.add(measure);

        } else {
            reader.skipElement(parser);
        }
    }

    public Part getLinkedPart() {
        return linkedPart;
    }

    public void setCompanion(Part linkedPart) {
        this.linkedPart = linkedPart;
    }

    public void setStandardNotation(boolean standardNotation) {
        this.standardNotation = standardNotation;
    }

    public boolean isStandardNotation() {
        return standardNotation;
    }

    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {
        this.partId = reader.readAttribute(parser, "id");
    }

    public List<Measure> getMeasures() {
        return measures;
    }

}
