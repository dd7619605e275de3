/*
 * Reads a part's descriptive data: the id attribute, the part name and abbreviation texts, and any
 * number of midi-instrument and score-instrument children, each read into its own object and
 * appended in document order; other children are skipped. getName and getPartName return the same
 * field.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class PartInfo implements ElementHandler {
	
	/**
	 * Protected, so subclasses and classes in this package can read or set it directly.
	 */
	protected String partId;
	private String partName;
	private String partAbbreviation;
	/**
	 * Both instrument lists stay null until their first child element arrives, so the getters
	 * return null rather than an empty list for a part without instruments.
	 */
	private List<MidiSettings> midiInstruments;
	private List<ScoreInstrument> scoreInstruments;
	
	public List<ScoreInstrument> getScoreInstruments() {
  	return scoreInstruments;
  }

	/**
	 * Replaces the list outright; later midi-instrument children are appended to that same list
	 * object, and only if it is null is a new one created.
	 */
	public void setMidiInstruments(List<MidiSettings> midiInstruments) {
  	this.midiInstruments = midiInstruments;
  }

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		
		String name = parser.getName();
		
		// <part-name>Hatari</part-name>
		if ("part-name".equals(name)) {
			partName = reader.readText(parser, name);
		} 
		// <part-abbreviation>Hi</part-abbreviation>
		else if ("part-abbreviation".equals(name)) {
			partAbbreviation = reader.readText(parser, name);
		} else if ("midi-instrument".equals(name)) {
			
			if (midiInstruments == null) {
				midiInstruments = new ArrayList<MidiSettings>();
			}
			MidiSettings midiInstr = new MidiSettings();
			reader.readElement(parser, midiInstr, name);
			midiInstruments.add(midiInstr);
			
		} else if ("score-instrument".equals(name)) {
			
			if (scoreInstruments == null) {
				scoreInstruments = new ArrayList<ScoreInstrument>();
			}
			ScoreInstrument scoreInstr = new ScoreInstrument();
			reader.readElement(parser, scoreInstr, name);
			scoreInstruments.add(scoreInstr);
			
		}
		// Ignore anything else
		else {
			reader.skipElement(parser);
		} 

  }
	
	public String getPartName() {
		return partName;
	}

	public String getName() {
		return partName;
	}

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
		partId = reader.readAttribute(parser, "id");
  }

	public List<MidiSettings> getMidiInstruments() {
  	return midiInstruments;
  }

	public String getPartId() {
  	return partId;
  }

}
