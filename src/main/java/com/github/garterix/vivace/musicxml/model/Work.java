/*
 * Package-private handler that keeps only the work-title text of a work element, skipping every
 * other child and ignoring attributes; ScoreRoot reads it as a fallback title.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

class Work implements ElementHandler {

	/**
	 * Null until a work-title child is read.
	 */
	private String title;
	
	public String getTitle() {
  	return title;
  }

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		String name = parser.getName();
		if ("work-title".equals(name)) {
			title = reader.readText(parser, name);
		} else {
			reader.skipElement(parser);
		}
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
	  
  }

}
