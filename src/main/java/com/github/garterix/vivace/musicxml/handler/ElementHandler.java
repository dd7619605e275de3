/*
 * Declares the two hooks a MusicXML element handler implements: reading an element's attributes
 * and its content from a pull parser through an ElementReader.
 */
package com.github.garterix.vivace.musicxml.handler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.reader.ElementReader;

public interface ElementHandler {
    public void readContent(XmlPullParser parser, ElementReader elementReader) throws IOException, XmlPullParserException;
    public void readAttributes(XmlPullParser parser, ElementReader elementReader);
}
