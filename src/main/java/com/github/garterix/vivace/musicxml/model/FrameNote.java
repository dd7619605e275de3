package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * Each recognised child overwrites its field, so a repeated child keeps only the last value.
 */
public class FrameNote implements ElementHandler {

    private int string;

    private int fret;

    private String fingering;

    private String barre;

    public String getBarre() {
        return barre;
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

        if ("string".equals(tag)) {
            // Non-integer text throws NumberFormatException; absent values stay 0.
            string = Integer.parseInt(reader.readText(parser, tag));
        }
        else if ("fret".equals(tag)) {
            fret = Integer.parseInt(reader.readText(parser, tag));
        }
        else if ("fingering".equals(tag)) {
            fingering = reader.readText(parser, tag);
        }
        else if ("barre".equals(tag)) {
            // The type attribute is read before skipping because skipping moves the parser past
            // the start tag.
            barre = reader.readAttribute(parser, "type");
            reader.skipElement(parser);
        }
        else {
            reader.skipElement(parser);
        }
    }

    public String getFingering() {
        return fingering;
    }

    public int getString() {
        return string;
    }

    public int getFret() {
        return fret;
    }
}
