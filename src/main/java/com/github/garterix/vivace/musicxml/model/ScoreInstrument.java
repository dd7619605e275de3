/*
 * Reads an instrument's id attribute and its name and sound texts, then maps the sound string to
 * an integer program number by keyword search. The mapping tests substrings in a fixed order,
 * first by family (piano, guitar, organ, bass, strings, brass) and then by single instruments, and
 * the first test that matches decides the number.
 */
package com.github.garterix.vivace.musicxml.model;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.github.garterix.vivace.musicxml.handler.ElementHandler;
import com.github.garterix.vivace.musicxml.reader.ElementReader;

public class ScoreInstrument implements ElementHandler {

	private String instrumentId;
	private String name;
	private String sound;
	
	public String getSound() {
  	return sound;
  }
	
	@Override
	public void readContent(XmlPullParser parser, ElementReader reader) throws IOException, XmlPullParserException {
		
		String name = parser.getName();
		
		// <instrument-name>Acoustic Grand Piano</instrument-name>
		if ("instrument-name".equals(name)) {
			// this.name is needed because the local variable name shadows the field and holds the
			// element name.
			this.name = reader.readText(parser, name);
		} 
		// <instrument-sound>keyboard.piano.grand</instrument-sound>
		else if ("instrument-sound".equals(name)) {
			sound = reader.readText(parser, name);
		}
		// Ignore anything else
		else {
			reader.skipElement(parser);
		}
		
	}
	
	public int getMidiProgram() {
		
		// Stays 0 when sound is null or no keyword matches.
		int midiCode = 0;
		
		if (sound != null) {
			// Matching uses case-sensitive String.contains, so "keyboard.piano.grand" takes this
			// branch and then "grand" gives 0, while "Piano" with a capital letter would not pass
			// this test.
			if (sound.contains("piano")) {
				// Variants are tried in order, so a sound containing both "grand" and "electric"
				// gives 0.
				if (sound.contains("grand")) {
					midiCode = 0;
				} else if (sound.contains("bright")) {
					midiCode = 1;
				} else if (sound.contains("electric")) {
					midiCode = 2;
				} else if (sound.contains("honky-tonk")) {
					midiCode = 3;
				} else if (sound.contains("rhodes")) {
					midiCode = 4;
				} else if (sound.contains("chorused")) {
					midiCode = 5;
				} else {
					midiCode = 0;
				}
			} else if (sound.contains("guitar")) {
				// A family with no matching variant falls back to the default in its else branch,
				// e.g. "pluck.guitar" gives 24.
				if (sound.contains("nylon")) {
					midiCode = 24;
				} else if (sound.contains("steel")) {
					midiCode = 25;
				} else if (sound.contains("electric")) {
					midiCode = 26;
				} else if (sound.contains("clean")) {
					midiCode = 27;
				} else if (sound.contains("muted")) {
					midiCode = 28;
				} else if (sound.contains("overdriven")) {
					midiCode = 29;
				} else if (sound.contains("distortion")) {
					midiCode = 30;
				} else if (sound.contains("harmonics")) {
					midiCode = 31;
				} else {
					midiCode = 24;
				}
			} else if (sound.contains("organ")) {
				if (sound.contains("hammond")) {
					midiCode = 16;
				} else if (sound.contains("percussive")) {
					midiCode = 17;
				} else if (sound.contains("rock")) {
					midiCode = 18;
				} else if (sound.contains("church")) {
					midiCode = 19;
				} else if (sound.contains("reed")) {
					midiCode = 20;
				} else {
					midiCode = 16;
				}
			} else if (sound.contains("bass") && !sound.contains("bassoon")) {
				// "contrabass" also contains "bass", so it is caught here and gives 43 before the
				// acoustic test.
				if (sound.contains("contrabass")) {
					midiCode = 43;
				} else if (sound.contains("acoustic")) {
					midiCode = 32;
				} else if (sound.contains("electric")) {
					midiCode = 33;
				} else if (sound.contains("fretless")) {
					midiCode = 35;
				} else if (sound.contains("slap")) {
					midiCode = 36;
				} else if (sound.contains("synth")) {
					midiCode = 38;
				} else {
					midiCode = 32;
				}
			} else if (sound.contains("strings")) {
				if (sound.contains("tremolo")) {
					midiCode = 44;
				} else if (sound.contains("pizzicato")) {
					midiCode = 45;
				} else if (sound.contains("viola")) {
					midiCode = 41;
				} else if (sound.contains("cello")) {
					midiCode = 42;
				} else {
					midiCode = 40;
				}
			} else if (sound.contains("brass")) {
				// Any brass sound without "synth", such as "brass.trumpet", gives 56.
				if (sound.contains("synth")) {
					midiCode = 62;
				} else {
					midiCode = 56;
				}
			} else if (sound.contains("effects")) {
				midiCode = 120;
			} else if (sound.contains("pad")) {
				midiCode = 88;
			} else if (sound.contains("clavichord")) {
				midiCode = 7;
			} else if (sound.contains("harpsichord")) {
				// Clavichord and harpsichord are tested before "harp", so "keyboard.harpsichord"
				// gives 6 rather than 46.
				midiCode = 6;
			} else if (sound.contains("celesta")) {
				midiCode = 8;
			} else if (sound.contains("glockenspiel")) {
				midiCode = 9;
			} else if (sound.contains("box")) {
				midiCode = 10;
			} else if (sound.contains("vibraphone")) {
				midiCode = 11;
			} else if (sound.contains("marimba")) {
				midiCode = 12;
			} else if (sound.contains("xylophone")) {
				midiCode = 13;
			} else if (sound.contains("bells")) {
				midiCode = 14;
			} else if (sound.contains("accordion")) {
				midiCode = 21;
			} else if (sound.contains("harmonica")) {
				midiCode = 22;
			} else if (sound.contains("tango")) {
				midiCode = 23;
			} else if (sound.contains("violin")) {
				midiCode = 40;
			} else if (sound.contains("viola")) {
				midiCode = 41;
			} else if (sound.contains("cello")) {
				midiCode = 42;
			} else if (sound.contains("contrabass")) {
				midiCode = 43;
			} else if (sound.contains("harp")) {
				midiCode = 46;
			} else if (sound.contains("timpani")) {
				midiCode = 47;
			} else if (sound.contains("banjo")) {
				midiCode = 105;
			} else if (sound.contains("shamisen")) {
				midiCode = 106;
			} else if (sound.contains("koto")) {
				midiCode = 107;
			} else if (sound.contains("kalimba")) {
				midiCode = 108;
			} else if (sound.contains("bagpipe")) {
				midiCode = 109;
			} else if (sound.contains("fiddle")) {
				midiCode = 110;
			} else if (sound.contains("shanai")) {
				midiCode = 111;
			} else if (sound.contains("soprano")) {
				// Soprano, alto, tenor and baritone are tested before oboe, horn and the other
				// wind names, so a sound containing one of them stops at that test.
				midiCode = 64;
			} else if (sound.contains("alto")) {
				midiCode = 65;
			} else if (sound.contains("tenor")) {
				midiCode = 66;
			} else if (sound.contains("baritone")) {
				midiCode = 67;
			} else if (sound.contains("oboe")) {
				midiCode = 68;
			} else if (sound.contains("horn")) {
				midiCode = 69;
			} else if (sound.contains("bassoon")) {
				midiCode = 70;
			} else if (sound.contains("clarinet")) {
				midiCode = 71;
			} else if (sound.contains("piccolo")) {
				midiCode = 72;
			} else if (sound.contains("flute")) {
				midiCode = 73;
			} else if (sound.contains("recorder")) {
				midiCode = 74;
			} else if (sound.contains("bottle")) {
				midiCode = 76;
			} else if (sound.contains("shakuhachi")) {
				midiCode = 77;
			} else if (sound.contains("whistle")) {
				midiCode = 78;
			} else if (sound.contains("ocarina")) {
				midiCode = 79;
			}
		}
		
		// The result is always one of the literal values above, between 0 and 120.
		return midiCode;
	}

	/**
	 * Alias that recomputes the mapping on each call rather than storing it.
	 */
	public int getSoundIndex() {
		return getMidiProgram();
	}

	@Override
  public void readAttributes(XmlPullParser parser, ElementReader reader) {
		instrumentId = reader.readAttribute(parser, "id");
  }

}
