/*
 * Parses a partwise MusicXML score into a ScoreRoot with a pull parser. The two parse methods wrap
 * readUri and readStream, turning parser errors and runtime failures into IOException. readStream
 * moves to the root start tag and calls readElement, which hands the element's attributes and then
 * each child start tag to the ElementHandler. It passes itself as the ElementReader, so a handler
 * can recurse with readElement, take text with readText, or drop a child with skipElement. Each
 * handler's readContent must leave the parser on the child's end tag; otherwise readElement's loop
 * would stop early or read inside the child.
 */
package com.github.garterix.vivace.musicxml.canvas;

import android.net.Uri;
import android.util.Xml;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a partwise MusicXML file with a pull parser, handing each element to its model handler:
 * first the element's attributes, then each child element in document order.
 */
public class MusicXmlParser implements ScoreParser, ElementReader {

    /**
     * readElement requires the first tag to have this name, so a score-timewise file fails with
     * XmlPullParserException, which parse reports as IOException.
     */
    private static final String ROOT_TAG = "score-partwise";

    /**
     * The Uri may be a file:// Uri or a bare path; both are opened by their path.
     */
    @Override
    public ScoreRoot parse(Uri uri) throws IOException {
        try {
            return readUri(uri);
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Not a readable MusicXML score: " + uri, e);
        }
    }

    @Override
    public ScoreRoot parse(InputStream stream) throws IOException {
        try {
            return readStream(stream);
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException("Not a readable MusicXML score", e);
        }
    }

    @Override
    public ScoreRoot readUri(Uri uri) throws IOException, XmlPullParserException {
        // A missing file raises FileNotFoundException, an IOException that passes straight
        // through; readStream closes the stream.
        return readStream(new FileInputStream(uri.getPath()));
    }

    @Override
    public ScoreRoot readStream(InputStream stream) throws IOException, XmlPullParserException {
        // The stream is closed in every case, failure included, so callers must not use it again.
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, require can match plain tag names against a null namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(stream, null);
            parser.nextTag();
            ScoreRoot root = new ScoreRoot();
            readElement(parser, root, ROOT_TAG);
            return root;
        } finally {
            stream.close();
        }
    }

    /**
     * Reads the text of the element the parser stands on and leaves the parser on its end tag.
     * Returns null when the element holds no text.
     */
    @Override
    public String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        String text = null;
        // For "<step>C</step>" this returns "C"; for an empty element such as "<chord/>", next
        // gives END_TAG at once and the result is null.
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, null, tag);
        return text;
    }

    @Override
    public void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, null);
        // For "<a><b/></a>": b's start raises depth to 2, its end lowers it to 1, and a's end
        // reaches 0, leaving the parser on a's end tag. Text events leave depth unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (nextEvent(parser)) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    @Override
    public void readElement(XmlPullParser parser, ElementHandler elementHandler, String tag)
            throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, tag);
        elementHandler.readAttributes(parser, this);
        int event;
        while ((event = nextEvent(parser)) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                elementHandler.readContent(parser, this);
            }
        }
    }

    @Override
    public String readAttribute(XmlPullParser parser, String key) {
        return parser.getAttributeValue(null, key);
    }

    private static int nextEvent(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event = parser.next();
        // Without this check, next keeps returning END_DOCUMENT and the loops in skipElement and
        // readElement would never end.
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("Unexpected end of document", parser, null);
        }
        return event;
    }
}
