package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * Sound stays null when the direction holds no sound with a tempo.
 */
public class Direction implements ElementHandler {

    private Tempo sound;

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

        if ("sound".equals(tag)) {
            // Each sound child with a tempo replaces the previous one; a sound without one (e.g.
            // dynamics only) keeps the earlier tempo.
            Tempo tempo = new Tempo();
            reader.readElement(parser, tempo, tag);
            if (tempo.getTempo() > 0) {
                sound = tempo;
            }
        }
        else {
            reader.skipElement(parser);
        }
    }

    public Tempo getTempo() {
        return sound;
    }
}
