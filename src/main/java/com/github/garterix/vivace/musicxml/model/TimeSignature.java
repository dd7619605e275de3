/*
 * Reads a time signature's beats and beat-type from child elements and skips others; the setters
 * can also fill both values directly.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class TimeSignature implements ElementHandler {
	
	private int beats;
	private int beatType;
	
	public int getBeats() {
  	return beats;
  }

	public void setBeats(int beats) {
  	this.beats = beats;
  }

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		
		String name = parser.getName();
		if ("beats".equals(name)) {
			// A composite value such as "3+2" is read as the sum of its parts.
			beats = parseBeats(reader.readText(parser, name));
		} else if ("beat-type".equals(name)) {
			// Non-integer text throws NumberFormatException out of readContent.
			beatType = Integer.parseInt(reader.readText(parser, name));
		} else {
			reader.skipElement(parser);
		}
		
  }

	public int getBeatType() {
  	return beatType;
  }

	public void setBeatType(int beatType) {
  	this.beatType = beatType;
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
	}

	/**
	 * Splits on literal plus signs and trims each piece, so "2+2+3" gives 7, " 3 + 2 " gives 5 and
	 * "4" gives 4; split drops a trailing empty piece, so "3+" gives 3, but "+3" or "3+x" throws
	 * NumberFormatException.
	 */
	private static int parseBeats(String text) {
		int sum = 0;
		for (String part : text.split("\\+")) {
			sum += Integer.parseInt(part.trim());
		}
		return sum;
	}

}
