/*
 * Reads one string's tuning: the line attribute becomes an int, and the tuning-step text and
 * tuning-octave number come from child elements; other children are skipped.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class StringTuning implements ElementHandler {
	
	private int line;
	private String step;
	/**
	 * octave stays 0, and step stays null, when their child elements are absent.
	 */
	private int octave;
	
	public int getLine() {
  	return line;
  }

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		
		String name = parser.getName();
		if ("tuning-step".equals(name)) {
			step = reader.readText(parser, name);
		} else if ("tuning-octave".equals(name)) {
			octave = Integer.parseInt(reader.readText(parser, name));
		} else {
			reader.skipElement(parser);
		}
		
  }

	public String getStep() {
  	return step;
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
		// A non-integer line value makes Integer.parseInt throw NumberFormatException out of
		// readAttributes.
		line = Integer.parseInt(reader.readAttribute(parser, "line"));
  }

	public int getOctave() {
  	return octave;
  }

}
