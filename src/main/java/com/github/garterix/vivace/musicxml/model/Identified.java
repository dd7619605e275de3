package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class Identified implements ElementHandler {

    private String id;

    /**
     * Reads the attributes of an element
     *
     * @param parser Xml parser that contains the file
     * @param reader Reader used to read the current element
     */
    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {
        // The id comes only from the attribute; all content is skipped, so nested elements never
        // change it.
        id = reader.readAttribute(parser, "id");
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
        // Content is discarded whole so the parser ends after this element.
        reader.skipElement(parser);
    }

    public String getId() {
        return id;
    }
}
