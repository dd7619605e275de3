package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * Creators of any other type are read and dropped.
 */
public class Creator implements ElementHandler {

    private String arranger;

    private String composer;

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

        if("creator".equals(tag)) {

            // The attribute must be read before the text, since readText consumes the element.
            final String type = reader.readAttribute(parser, "type");
            final String text = reader.readText(parser, tag);

            if("arranger".equals(type)) {
                arranger = text;
            }
            else if ("artist".equals(type) || "composer".equals(type)) {
                composer = text;
            }
        }
        else {
            reader.skipElement(parser);
        }
    }

    public String getArranger() {
        return arranger;
    }

    public String getComposer() {
        return composer;
    }
}
