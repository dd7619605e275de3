/*
 * Shows the metronome screen by inflating its layout; the activity does nothing else.
 */
package com.github.garterix.vivace.musicxml.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralleza.R;

public class ACCMetronomeActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.metronome);
	}

}
