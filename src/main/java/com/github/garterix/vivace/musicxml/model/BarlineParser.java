package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

/**
 * Reads the location, repeat direction and ending of a barline; the style is skipped.
 */
public class BarlineParser implements ElementHandler {

	private String location;
	private Label repeat;
	private FormattedText ending;

	@Override
	public void readContent(XmlPullParser xml, ElementReader reader) throws IOException, XmlPullParserException {
		String name = xml.getName();
		if ("bar-style".equals(name)) {
			reader.skipElement(xml);
		} else if ("repeat".equals(name)) {
			repeat = new Label();
			repeat.setDirection(reader.readAttribute(xml, "direction"));
			reader.skipElement(xml);
		} else if ("ending".equals(name)) {
			// One ending object is reused, so a later ending element overwrites its number and
			// text but earlier type flags stay set.
			if (ending == null) {
				ending = new FormattedText();
			}
			ending.setNumber(reader.readAttribute(xml, "number"));
			String type = reader.readAttribute(xml, "type");
			// The type is kept as a flag (start, stop or discontinue),
			// and also as the type itself.
			if ("start".equals(type)) {
				ending.setStart(true);
			} else if ("stop".equals(type)) {
				ending.setStop(true);
			} else if ("discontinue".equals(type)) {
				ending.setDiscontinue(true);
			}
			ending.setType(type);

			ending.setText(reader.readText(xml, name));
		} else {
			reader.skipElement(xml);
		}

	}

	@Override
	public void readAttributes(XmlPullParser xml, ElementReader reader) {
		location = reader.readAttribute(xml, "location");
	}

	public String getLocation() {
		return location;
	}

	public Label getRepeat() {
		return repeat;
	}

	public FormattedText getEnding() {
		return ending;
	}

}
