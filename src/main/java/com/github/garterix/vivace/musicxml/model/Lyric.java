package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * Repeated text children keep only the last one.
 */
public class Lyric implements ElementHandler {

    private String text;

    private String extend;

    private String number;

    public String getText() {
        return text;
    }

    /**
     * Reads the attributes of an element
     *
     * @param parser Xml parser that contains the file
     * @param reader Reader used to read the current element
     */
    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {
        // The number attribute is kept as read, possibly null.
        number = reader.readAttribute(parser, "number");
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

        if ("text".equals(tag)) {
            text = reader.readText(parser, tag);
        }
        else if("extend".equals(tag)) {
            // The type attribute must be read before the skip moves the parser past the tag.
            extend = reader.readAttribute(parser, "type");
            reader.skipElement(parser);
        }
        else {
            reader.skipElement(parser);
        }
    }
}
