/*
 * Defines the XML reading operations: loading a whole ScoreRoot from a Uri or a stream, plus the
 * helpers that element handlers call while parsing their children.
 */
package com.github.garterix.vivace.musicxml.reader;

import android.net.Uri;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface ElementReader {
    ScoreRoot readUri(Uri uri) throws IOException, XmlPullParserException;

    ScoreRoot readStream(InputStream stream) throws IOException, XmlPullParserException;

    /**
     * Handlers pass, as tag, the name of the element the parser is on.
     */
    String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException;

    void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException;

    /**
     * Handlers pass a new child handler and the current element name to have a nested element read
     * into that handler.
     */
    void readElement(XmlPullParser parser, ElementHandler elementHandler, String tag)
            throws IOException, XmlPullParserException;

    String readAttribute(XmlPullParser parser, String key);

}
