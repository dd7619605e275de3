/*
 * Stand-in for TuxGuitar's track: one part's strings and measures, played on a channel; mute and
 * solo decide whether the player sounds it.
 */
package org.qualezo.tuxguitar.song.models;

import java.util.ArrayList;
import java.util.List;

public class Track {

	private int number;
	private int channelId;
	private String name = "";
	private String description = "";
	private boolean mute;
	private boolean solo;
	private final List<GuitarString> strings = new ArrayList<GuitarString>();
	private final List<TrackMeasure> measures = new ArrayList<TrackMeasure>();

	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getChannelId() {
		return this.channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isMute() {
		return this.mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public boolean isSolo() {
		return this.solo;
	}

	public void setSolo(boolean solo) {
		this.solo = solo;
	}

	public List<GuitarString> getStrings() {
		return this.strings;
	}

	/** Strings are numbered from 1. */
	public GuitarString getString(int number) {
		return this.strings.get(number - 1);
	}

	/**
	 * This only appends and leaves the measure's track unset, while TuxGuitar's track also sets
	 * itself as the added measure's track.
	 */
	public void addMeasure(TrackMeasure measure) {
		this.measures.add(measure);
	}

	public int countMeasures() {
		return this.measures.size();
	}

	public TrackMeasure getMeasure(int index) {
		return this.measures.get(index);
	}
}
