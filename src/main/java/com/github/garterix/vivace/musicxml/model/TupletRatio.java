/*
 * Reads a tuplet's actual-notes and normal-notes counts as ints from child elements and skips
 * other children; for example, children 3 and 2 make getActualNotes return 3 and getNormalNotes
 * return 2.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class TupletRatio implements ElementHandler {

	/**
	 * Both counts stay 0 when their child element is missing.
	 */
	private int actualNotes;
	private int normalNotes;

	public int getActualNotes() {
		return actualNotes;
	}

	@Override
	public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		
		String name = parser.getName();
		if ("actual-notes".equals(name)) {
			actualNotes = Integer.parseInt(reader.readText(parser, name));
		} else if ("normal-notes".equals(name)) {
			normalNotes = Integer.parseInt(reader.readText(parser, name));
		} else {
			reader.skipElement(parser);
		}
	}

	public int getNormalNotes() {
  	return normalNotes;
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
	  
  }

}
