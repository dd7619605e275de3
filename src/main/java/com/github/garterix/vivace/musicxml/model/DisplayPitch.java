/*
 * Reads a displayed pitch's step text and integer octave from its child elements, skipping other
 * children; getStep and getDisplayStep, and getOctave and getDisplayOctave, are pairs that return
 * the same field.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class DisplayPitch implements ElementHandler {

	private String step;
	/**
	 * Remains 0 if no display-octave child is read, just as step remains null without a
	 * display-step child.
	 */
	private int octave;

	public String getStep() {
		return step;
	}

	public String getDisplayStep() {
		return step;
	}

	@Override
	public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		String name = parser.getName();
		if ("display-step".equals(name)) {
			step = reader.readText(parser, name);
		} else if ("display-octave".equals(name)) {
			// Non-integer text throws NumberFormatException out of readContent.
			octave = Integer.parseInt(reader.readText(parser, name));
		} else {
			reader.skipElement(parser);
		}
	}

	public int getOctave() {
		return octave;
	}

	public int getDisplayOctave() {
		return octave;
	}

	@Override
	public void readAttributes(XmlPullParser parser, ElementReader reader) {
		
	}

}
