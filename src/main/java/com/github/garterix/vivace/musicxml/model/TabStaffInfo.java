/*
 * Reads tablature staff settings: an optional capo number, the staff type text and one
 * StringTuning per staff-tuning child, kept in document order; other children are skipped.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class TabStaffInfo implements ElementHandler {
	
	/**
	 * Null when no capo element was read, which sets it apart from a capo of 0.
	 */
	private Integer capo;
	private List<StringTuning> staffTunings;
	private String staffType;
	
	public Integer getCapo() {
  	return capo;
  }

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		
		String name = parser.getName();
		if ("capo".equals(name)) {
			capo = Integer.parseInt(reader.readText(parser, name));
		} else if ("staff-type".equals(name)) {
			staffType = reader.readText(parser, name);
		} else if ("staff-tuning".equals(name)) {
			// The list stays null for a staff with no staff-tuning child.
			if (staffTunings == null) {
				staffTunings = new ArrayList<StringTuning>();
			}
			StringTuning tuning = new StringTuning();
			// The tuning is added before it is read, so if readElement throws, a partly filled
			// tuning is already in the list.
			staffTunings.add(tuning);
			reader.readElement(parser, tuning, name);
		} else {
			reader.skipElement(parser);
		}
		
  }

	public String getStaffType() {
		return staffType;
	}

	public List<StringTuning> getStaffTunings() {
  	return staffTunings;
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
	  
  }

}
