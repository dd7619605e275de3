/*
 * Takes its value from the tempo attribute only and skips all child content; getTempo and getBpm
 * return the same number, which stays 0 when readAttribute returns null.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class Tempo implements ElementHandler {

	private int tempo;
	
	public int getTempo() {
  	return tempo;
  }

	public int getBpm() {
		return tempo;
	}

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		reader.skipElement(parser);
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
		String tempoAttr = reader.readAttribute(parser, "tempo");
		if (tempoAttr != null) {
			try {
				tempo = Integer.parseInt(tempoAttr);
			} catch (Exception e) {
				// Decimal text falls back to a float and is truncated, so "92.5" fails parseInt
				// and becomes 92; text that is no number at all still throws from parseFloat.
				tempo = (int)Float.parseFloat(tempoAttr);
			}
		}
  }

}
