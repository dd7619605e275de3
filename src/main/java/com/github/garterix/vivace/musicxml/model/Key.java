package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * A missing mode leaves null.
 */
public class Key implements ElementHandler {

    private String mode;

    private int fifths;

    public String getMode() {
        return mode;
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

        if ("mode".equals(tag)) {
            mode = reader.readText(parser, tag);
        }
        else if ("fifths".equals(tag)) {
            // Non-integer text throws NumberFormatException; when absent, fifths stays 0.
            fifths = Integer.parseInt(reader.readText(parser, tag));
        }
        else {
            reader.skipElement(parser);
        }
    }

    public int getFifths() {
        return fifths;
    }
}
