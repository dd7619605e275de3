/*
 * Stand-in for TuxGuitar's measure header: what all tracks share in one measure (number from 1,
 * start tick, tempo, time signature).
 */
package org.qualezo.tuxguitar.song.models;

public class MeasureHeader {

	private int number;
	private long start = Duration.QUARTER_TIME;
	private final Tempo tempo = new Tempo();
	private final Meter timeSignature = new Meter();

	public int getNumber() {
		return this.number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public long getStart() {
		return this.start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public Tempo getTempo() {
		return this.tempo;
	}

	public Meter getTimeSignature() {
		return this.timeSignature;
	}

	public long getLength() {
		return this.timeSignature.getNumerator() * this.timeSignature.getDenominator().getTime();
	}
}
