/*
 * Records whether a stress element or a breath-mark element was handed to readContent; no
 * attributes are read, and the two boolean getters report the flags afterwards.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class ArticulationParser implements ElementHandler {

    private boolean stress;
    private boolean breathMark;

    @Override
    public void readContent(XmlPullParser xml, ElementReader reader) throws IOException,XmlPullParserException {
        String name = xml.getName();
        if("stress".equals(name)){
            stress=true;
        } else if("breath-mark".equals(name)){
            breathMark = true;
        }
        // Each element, matched or not, is passed to skipElement, so no content is read, and a
        // flag that has been set is never cleared.
        reader.skipElement(xml);
    }

    public boolean isSlide() {
        return breathMark;
    }

    public boolean isHammerOn() {
        return stress;
    }

    @Override
    public void readAttributes(XmlPullParser xml, ElementReader reader) {
    }
}
