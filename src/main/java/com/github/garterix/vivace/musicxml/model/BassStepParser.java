/*
 * Keeps the text of a bass-step child element and skips every other child; getText returns that
 * text, or null if none was read, and a later bass-step replaces an earlier one.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class BassStepParser implements ElementHandler{
    
	private String bassStep;

	public String getText() {
		return bassStep;
	}

	@Override
    public void readContent(XmlPullParser xml, ElementReader reader) throws IOException, XmlPullParserException {
        String name = xml.getName();
        if ("bass-step".equals(name)) {            
            bassStep =  reader.readText(xml, name);
        } else {
            reader.skipElement(xml);
        }
    }

    @Override
    public void readAttributes(XmlPullParser xml, ElementReader reader) {
    }
}
