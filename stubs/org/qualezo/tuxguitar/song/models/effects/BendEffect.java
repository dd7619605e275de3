/*
 * Stand-in for TuxGuitar's bend effect: points of (position 0..12, value in quarter tones).
 */
package org.qualezo.tuxguitar.song.models.effects;

import java.util.ArrayList;
import java.util.List;

public class BendEffect {

	private final List<int[]> points = new ArrayList<int[]>();

	public void addPoint(int position, int value) {
		this.points.add(new int[] { position, value });
	}
}
