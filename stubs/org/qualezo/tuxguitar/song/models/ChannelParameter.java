/*
 * Stand-in for TuxGuitar's channel parameter: a key/value pair (e.g. "gm-channel-1").
 */
package org.qualezo.tuxguitar.song.models;

public class ChannelParameter {

	private String key;
	private String value;

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
