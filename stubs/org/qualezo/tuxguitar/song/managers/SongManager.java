/*
 * Stand-in for TuxGuitar's song manager: the two helpers the MusicXML importer calls.
 */
package org.qualezo.tuxguitar.song.managers;

import org.qualezo.tuxguitar.song.factory.SongFactory;
import org.qualezo.tuxguitar.song.models.Channel;
import org.qualezo.tuxguitar.song.models.GuitarString;
import org.qualezo.tuxguitar.song.models.Song;

import java.util.Iterator;

public class SongManager {

	private final SongFactory factory;

	public SongManager(SongFactory factory) {
		this.factory = factory;
	}

	public static GuitarString createString(SongFactory factory, int number, int value) {
		GuitarString string = factory.newString();
		string.setNumber(number);
		string.setValue(value);
		return string;
	}

	/** A name no other channel of the song has yet: "Channel 1", "Channel 2" ... */
	public String createChannelName(Song song, Channel channel) {
		for (int number = 1; ; number++) {
			String name = "Channel " + number;
			boolean taken = false;
			for (Iterator<Channel> it = song.getChannels(); it.hasNext(); ) {
				Channel other = it.next();
				if (other != channel && name.equals(other.getName())) {
					taken = true;
					break;
				}
			}
			if (!taken) {
				return name;
			}
		}
	}
}
