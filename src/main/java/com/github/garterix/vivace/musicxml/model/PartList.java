/*
 * Reads the part list of a score, turning each score-part child into a PartInfo in document order
 * and skipping any other child.
 */
package com.github.garterix.vivace.musicxml.model;

import com.github.garterix.vivace.musicxml.reader.ElementReader;
import com.github.garterix.vivace.musicxml.handler.ElementHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PartList implements ElementHandler{
    /**
     * Null until the first score-part is read; getScoreParts and getPartInfos both return this
     * same list.
     */
    private List<PartInfo> scoreParts;

    public List<PartInfo> getScoreParts() {
        return scoreParts;
    }

    public List<PartInfo> getPartInfos() {
        return scoreParts;
    }

    @Override
    public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
        String name = parser.getName();

        if ("score-part".equals(name)) {
            if (scoreParts == null) {
                scoreParts = new ArrayList<PartInfo>();
            }
            PartInfo partInfo = new PartInfo();
            reader.readElement(parser, partInfo, name);
            scoreParts.add(partInfo);
        } else {
            reader.skipElement(parser);
        }

    }

    /**
     * The element's own attributes are ignored.
     */
    @Override
    public void readAttributes(XmlPullParser parser, ElementReader reader) {
    }
}
