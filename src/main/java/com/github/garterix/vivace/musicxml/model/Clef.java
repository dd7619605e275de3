package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * Repeated children overwrite earlier ones.
 */
public class Clef implements ElementHandler {

    private String sign;

    private String line;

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

        // Each value is kept as raw text; a missing child leaves null.
        if ("sign".equals(tag)) {
            sign = reader.readText(parser, tag);
        }
        else if ("line".equals(tag)) {
            line = reader.readText(parser, tag);
        }
        else {
            reader.skipElement(parser);
        }
    }

    public String getSign() {
        return sign;
    }

    public String getLine() {
        return line;
    }
}
