/*
 * Keeps only the measure attribute of its element: readAttributes stores it and readContent skips
 * every child, so any nested content is discarded.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class MeasureRef implements ElementHandler {

	/**
	 * getMeasure returns null until readAttributes has run.
	 */
	private String measure;
	
	public String getMeasure() {
  	return measure;
  }

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		reader.skipElement(parser);
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
		measure = reader.readAttribute(parser, "measure");
  }

}
