package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * Only bend-alter is kept; other children are skipped.
 */
public class Bend implements ElementHandler {

    private float alter;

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

        if ("bend-alter".equals(tag)) {
            // Non-numeric text throws NumberFormatException; a missing bend-alter leaves 0.
            alter = Float.parseFloat(reader.readText(parser, tag));
        }
        else {
            reader.skipElement(parser);
        }
    }

    public float getAlter() {
        return alter;
    }
}
