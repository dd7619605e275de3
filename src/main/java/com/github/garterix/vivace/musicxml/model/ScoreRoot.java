/*
 * Handles the score's top-level children: the movement title text, identification, part list, each
 * part and the work element are read into model objects, and anything else is skipped. getTitle
 * prefers the movement title and falls back to the work title.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class ScoreRoot implements ElementHandler {

	private String movementTitle;
	private Creator identification;
	private PartList partList;
	private List<Part> parts;
	private Work work;
	
	public Creator getIdentification() {
		return identification;
	}

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {

		String name = parser.getName();
		
		if ("movement-title".equals(name)) {
			movementTitle = reader.readText(parser, name);
		} else if ("identification".equals(name)) {
			// A repeated identification element is read into the same Creator object rather than a
			// new one; work is handled the same way, while part-list is replaced on each
			// occurrence.
			if (identification == null) {
				identification = new Creator();
			}
			reader.readElement(parser, identification, name);
		} else if ("part-list".equals(name)) {
			partList = new PartList();
			reader.readElement(parser, partList, name);
		} else if ("part".equals(name)) {
			// parts stays null for a score with no part element; otherwise parts are kept in
			// document order.
			if (parts == null) {
				parts = new ArrayList<Part>();
			}
			Part newPart = new Part();
			reader.readElement(parser, newPart, name);
			parts.add(newPart);
		} else if ("work".equals(name)) {
			if (work == null) {
				work = new Work();
			}
			reader.readElement(parser, work, name);
		}
		// Ignore anything else
		else {
			reader.skipElement(parser);
		} 
	}

	public PartList getPartList() {
  	return partList;
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
	  
  }

	public List<Part> getParts() {
  	return parts;
  }

	public String getTitle() {
		// With no movement-title but a work-title of "Suite" this gives "Suite"; with both, the
		// movement title wins; with neither, or with no work element, it gives null.
		return movementTitle == null && work != null ? work.getTitle() : movementTitle;
  }

}
