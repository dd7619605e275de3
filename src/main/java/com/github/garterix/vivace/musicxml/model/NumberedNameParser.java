/*
 * Reads the number attribute of an element and skips its content; the name is not taken from the
 * element and changes only through setName.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class NumberedNameParser implements ElementHandler{

    private String name;
    private int number;

    @Override
    public void readContent(XmlPullParser xml, ElementReader reader) throws IOException,XmlPullParserException {
        reader.skipElement(xml);
    }

    @Override
    public void readAttributes(XmlPullParser xml, ElementReader reader) {
        String n = reader.readAttribute(xml, "number");
        // Integer.parseInt throws NumberFormatException when the attribute text is null or not an
        // integer, so the element must carry a numeric number attribute.
        number = Integer.parseInt(n);
    }

    public String getName() {
        return this.name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return this.number;
    }

}
