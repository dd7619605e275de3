/*
 * Stand-in for TuxGuitar's channel: a MIDI bank/program with volume, balance and effect levels
 * (0..127); bank 128 is the percussion kit.
 */
package org.qualezo.tuxguitar.song.models;

import java.util.ArrayList;
import java.util.List;

public class Channel {

	public static final short DEFAULT_PERCUSSION_BANK = 128;

	private int channelId;
	private short bank;
	private short program;
	private short volume = 100;
	private short balance = 64;
	private short chorus;
	private short reverb;
	private short phaser;
	private short tremolo;
	private String name = "";
	private final List<ChannelParameter> parameters = new ArrayList<ChannelParameter>();

	public int getChannelId() {
		return this.channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public short getBank() {
		return this.bank;
	}

	public void setBank(short bank) {
		this.bank = bank;
	}

	public short getProgram() {
		return this.program;
	}

	public void setProgram(short program) {
		this.program = program;
	}

	public short getVolume() {
		return this.volume;
	}

	public void setVolume(short volume) {
		this.volume = volume;
	}

	/**
	 * Balance, chorus, reverb, phaser and tremolo can be set but not read back in this stub,
	 * unlike TuxGuitar's channel, which has a getter for each.
	 */
	public void setBalance(short balance) {
		this.balance = balance;
	}

	public void setChorus(short chorus) {
		this.chorus = chorus;
	}

	public void setReverb(short reverb) {
		this.reverb = reverb;
	}

	public void setPhaser(short phaser) {
		this.phaser = phaser;
	}

	public void setTremolo(short tremolo) {
		this.tremolo = tremolo;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addParameter(ChannelParameter parameter) {
		this.parameters.add(parameter);
	}

	public List<ChannelParameter> getParameters() {
		return this.parameters;
	}

	public boolean isPercussionChannel() {
		return this.bank == DEFAULT_PERCUSSION_BANK;
	}
}
