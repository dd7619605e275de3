package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * Child objects stay null when their element is absent.
 */
public class Harmony implements ElementHandler {

    private Frame frame;

    private BassStepParser bass;

    private int noteIndex;

    private ChordKind kind;

    private ChordRoot root;

    public ChordKind getKind() {
        return kind;
    }

    public void setNoteIndex(int noteIndex) {
        this.noteIndex = noteIndex;
    }

    /**
     * Reads the attributes of an element
     *
     * @param parser Xml parser that contains the file
     * @param reader Reader used to read the current element
     */
    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {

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

        if ("frame".equals(tag)) {
            frame = new Frame();
            reader.readElement(parser, frame, tag);
        }
        else if ("kind".equals(tag)) {
            // The text attribute is read before readText, which consumes the element and moves
            // past its attributes.
            kind = new ChordKind();
            kind.setText(reader.readAttribute(parser, "text"));
            kind.setValue(reader.readText(parser, tag));
        }
        else if ("root".equals(tag)) {
            root = new ChordRoot();
            reader.readElement(parser, root, tag);
        }
        else if ("bass".equals(tag)) {
            bass = new BassStepParser();
            reader.readElement(parser, bass, tag);
        }

        else {
            reader.skipElement(parser);
        }
    }

    /**
     * Set by the measure after reading; defaults to 0.
     */
    public int getNoteIndex() {
        return noteIndex;
    }

    public BassStepParser getBass() {
        return bass;
    }

    public ChordRoot getRoot() {
        return root;
    }

    public Frame getFrame() {
        return frame;
    }
}
