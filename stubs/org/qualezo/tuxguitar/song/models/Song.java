/*
 * Stand-in for TuxGuitar's song: header texts, channels, tracks and the measure headers the tracks
 * share.
 */
package org.qualezo.tuxguitar.song.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Song {

	private String name = "";
	private String artist = "";
	private String album = "";
	private String author = "";
	private String copyright = "";
	private String writer = "";
	private final List<Channel> channels = new ArrayList<Channel>();
	private final List<Track> tracks = new ArrayList<Track>();
	private final List<MeasureHeader> measureHeaders = new ArrayList<MeasureHeader>();

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public void addChannel(Channel channel) {
		this.channels.add(channel);
	}

	/** The channel with this id, or null. */
	public Channel getChannel(int channelId) {
		for (Channel channel : this.channels) {
			if (channel.getChannelId() == channelId) {
				return channel;
			}
		}
		return null;
	}

	public Iterator<Channel> getChannels() {
		return this.channels.iterator();
	}

	public void addTrack(Track track) {
		this.tracks.add(track);
	}

	public Iterator<Track> getTracks() {
		return this.tracks.iterator();
	}

	public Track getTrack(int index) {
		return this.tracks.get(index);
	}

	public int countTracks() {
		return this.tracks.size();
	}

	public void addMeasureHeader(MeasureHeader header) {
		this.measureHeaders.add(header);
	}

	public MeasureHeader getMeasureHeader(int index) {
		return this.measureHeaders.get(index);
	}

	public int countMeasureHeaders() {
		return this.measureHeaders.size();
	}
}
