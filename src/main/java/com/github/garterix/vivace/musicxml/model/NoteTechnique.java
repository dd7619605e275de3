/*
 * Parses a note's technique children into fields: each bend is read into a new Bend appended to a
 * lazily created list, fret and string become ints, hammer-on and pull-off keep only their type
 * attribute, and a harmonic child only sets a flag. Every other child, including open-string and
 * pluck, is skipped.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class NoteTechnique implements ElementHandler {

	private String text;
	/**
	 * Stays -1 unless a fret child is read or setFret is called, whereas string stays 0 when
	 * absent.
	 */
	private int fret = -1;
	private int string;
	/**
	 * Null unless a harmonic child is seen; parsing never sets it to false, so callers that unbox
	 * getHarmonic must handle null.
	 */
	private Boolean harmonic;
	/**
	 * Null until the first bend child, so getBends returns null rather than an empty list when
	 * there are none.
	 */
	private List<Bend> bends;
	private ElementType hammerOn;
	private ElementType pullOff;
	private ElementType slide;
	
	public Boolean getHarmonic() {
  	return harmonic;
  }

	public void setFret(int fret) {
  	this.fret = fret;
  }

	public void setSlide(ElementType slide) {
		this.slide = slide;
	}

	public void setHammerOn(ElementType hammerOn) {
  	this.hammerOn = hammerOn;
  }

	@Override
  public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		
		String name = parser.getName();
		if ("bend".equals(name)) {
			if (bends == null) {
				bends = new ArrayList<Bend>();
			}
			Bend bend = new Bend();
			reader.readElement(parser, bend, name);
			bends.add(bend);
		} else if ("fret".equals(name)) {
			fret = Integer.parseInt(reader.readText(parser, name));
		}
		// Only the "type" attribute is kept
		else if ("hammer-on".equals(name)) {
			hammerOn = new ElementType();
			// The attribute is read before skipElement because XmlPullParser exposes attributes
			// only while positioned on the start tag.
			hammerOn.setType(reader.readAttribute(parser, "type"));
			reader.skipElement(parser);
		} 
		else if ("open-string".equals(name)) {
			reader.skipElement(parser);
		}
		else if ("pull-off".equals(name)) {
			pullOff = new ElementType();
			pullOff.setType(reader.readAttribute(parser, "type"));
			reader.skipElement(parser);
		} 
		else if ("pluck".equals(name)) {
			reader.skipElement(parser);
		} else if ("string".equals(name)) {
			string = Integer.parseInt(reader.readText(parser, name));
		}
		else if ("harmonic".equals(name)) {
			harmonic = true;
			reader.skipElement(parser);
		}
		// Ignore anything else
		else {
			reader.skipElement(parser);
		} 
		
	}

	public String getText() {
  	return text;
  }

	public void setPullOff(ElementType pullOff) {
  	this.pullOff = pullOff;
  }

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
	  
  }

	public List<Bend> getBends() {
  	return bends;
  }

	public int getString() {
  	return string;
  }

	public int getStringNumber() {
		return string;
	}

	public int getFret() {
  	return fret;
  }

	public ElementType getHammerOn() {
  	return hammerOn;
  }

	public ElementType getPullOff() {
  	return pullOff;
  }

}
