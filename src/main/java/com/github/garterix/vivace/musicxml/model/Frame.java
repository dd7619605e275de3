package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * Unset counts stay 0, so 0 means the element was absent.
 */
public class Frame implements ElementHandler {

    List<FrameNote> notes;

    int strings;

    int frets;

    int firstFret;

    public int getFretOffset() {
        return firstFret;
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

        if ("frame-note".equals(tag)) {

            // The list is created lazily; a frame with no frame-note children returns null from
            // getNotes.
            if (notes == null) {
                notes = new ArrayList<>();
            }

            FrameNote note = new FrameNote();
            reader.readElement(parser, note, tag);

            notes.add(note);
        }
        else if ("frame-strings".equals(tag)) {
            // A non-numeric value throws NumberFormatException, which stops reading of the frame.
            strings = Integer.parseInt(reader.readText(parser, tag));
        }
        else if ("frame-frets".equals(tag)) {
            frets = Integer.parseInt(reader.readText(parser, tag));
        }
        else if ("first-fret".equals(tag)) {
            firstFret = Integer.parseInt(reader.readText(parser, tag));
        }
        else {
            reader.skipElement(parser);
        }
    }

    public List<FrameNote> getNotes() {
        return notes;
    }

    public List<FrameNote> getFrameNotes() {
        return notes;
    }
}
