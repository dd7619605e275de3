/*
 * Gathers the notations attached to a note from its XML element: arpeggio direction,
 * articulations, slide, tie type, technical marks and slur. readContent branches on the element
 * name. Accidental marks, dynamics and unknown elements are skipped without being stored.
 */
package com.github.garterix.vivace.musicxml.model;

import com.github.garterix.vivace.musicxml.reader.ElementReader;
import com.github.garterix.vivace.musicxml.handler.ElementHandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Notations implements ElementHandler {
    private ArticulationParser articulations;
    private String arpeggioDirection;
    private Slide slide;
    private String tied;
    private NoteTechnique technical;
    private StartStopState slur;

    public StartStopState getSlur() {
        return slur;
    }

    public void setSlur(StartStopState slur) {
        this.slur = slur;
    }
    @Override
    public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
        String name = parser.getName();

        if ("accidental-mark".equals(name)) {
            reader.skipElement(parser);
        } else if ("arpeggiate".equals(name)) {
            this.arpeggioDirection = reader.readAttribute(parser, "direction");
            //read to end tag
            parser.next();
        } else if ("articulations".equals(name)) {

            // Created on first use and then reused, so several articulations elements feed the
            // same parser.
            if (articulations == null) {
                articulations = new ArticulationParser();
            }
            reader.readElement(parser, articulations, name);
        } else if ("dynamics".equals(name)) {
            reader.skipElement(parser);
        } else if ("slide".equals(name)) {

            // Each slide element replaces the previous Slide.
            this.slide = new Slide();
            // Throws NumberFormatException when the number attribute is not an integer; a missing
            // number attribute keeps the default number.
            String slideNumber = reader.readAttribute(parser, "number");
            if (slideNumber != null) {
                this.slide.setNumber(Integer.parseInt(slideNumber));
            }
            this.slide.setType(reader.readAttribute(parser, "type"));
            reader.skipElement(parser);
        }else if ("tied".equals(name)) {
            // Only the type of the last tied element is kept.
            tied = reader.readAttribute(parser, "type");
            reader.skipElement(parser);
        }else if ("technical".equals(name)) {
            // A new NoteTechnique replaces any earlier one.
            technical = new NoteTechnique();
            reader.readElement(parser, technical, name);
        }else if ("slur".equals(name)) {
            // Unlike slide, the slur object is reused, so a later slur element overwrites the
            // number and type of an earlier one.
            if (slur == null) {
                slur = new StartStopState();
            }
            // The slur's number attribute is stored as the state's value.
            slur.setValue(reader.readAttribute(parser, "number"));
            slur.setType(reader.readAttribute(parser, "type"));
            reader.skipElement(parser);
        } else {
            reader.skipElement(parser);
        }
    }


    public String getArpeggiate() {
        return arpeggioDirection;
    }

    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {

    }

    public ArticulationParser getArticulations() {
        return articulations;
    }

    public Slide getSlide() {
        return slide;
    }

    public NoteTechnique getTechnical() {
        return technical;
    }

}
