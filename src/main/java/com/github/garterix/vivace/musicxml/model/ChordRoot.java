/*
 * Captures a chord root's step text and integer alteration from the child elements it is handed,
 * skipping any other child.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class ChordRoot implements ElementHandler {

	private String rootStep;
	/**
	 * Stays 0 when no root-alter child is read, so an unaltered root and a missing element look
	 * the same.
	 */
	private int rootAlter;
	
	public int getAlter() {
  	return rootAlter;
  }

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		String name = parser.getName();
		
		// <root-step>D</root-step>
		if ("root-step".equals(name)) {
			rootStep = reader.readText(parser, name);
		} 
		// <root-alter>1</root-alter>
		else if ("root-alter".equals(name)) {
			// Text like "-1" parses to -1; non-integer text such as "0.5" makes Integer.parseInt
			// throw NumberFormatException out of readContent.
			rootAlter = Integer.parseInt(reader.readText(parser, name));
		}
		// Ignore anything else
		else {
			reader.skipElement(parser);
		} 

  }

	public String getStep() {
  	return rootStep;
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
  }

}
