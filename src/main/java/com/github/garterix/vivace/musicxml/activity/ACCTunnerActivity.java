/*
 * Runs a tuner screen whose pitch detector reports to the bottom layout and needs the RECORD_AUDIO
 * permission. onCreate links the top and bottom layouts to each other. onResume restarts a paused
 * detector, or starts one through startDetection once permission is held. onPause pauses the
 * detector, and onDestroy pauses and releases it.
 */
package com.github.garterix.vivace.musicxml.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.ralleza.R;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;
import com.github.garterix.vivace.musicxml.util.PermissionUtil;
import com.github.garterix.vivace.musicxml.view.ACCTunnerBottomLinearLayout;
import com.github.garterix.vivace.musicxml.view.ACCTunnerTopLinearLayout;

public class ACCTunnerActivity extends Activity {

	
	private ACCTunnerTopLinearLayout topLayout;
	private ACCTunnerBottomLinearLayout bottomLayout;
	private ACCTunnerManager detector;
	/**
	 * Set on the first request so later resumes do not ask again, even after a refusal.
	 */
	private boolean permissionRequested;

	/**
	 * Does nothing without RECORD_AUDIO; otherwise each call builds a new detector with the bottom
	 * layout as its listener and starts it.
	 */
	public void startDetection(){
		if (PermissionUtil.hasPermission(this,
				Manifest.permission.RECORD_AUDIO)) {
			detector=new ACCTunnerManager(this);
			detector.setListener(bottomLayout);
			detector.start();
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tunner);
		topLayout = (ACCTunnerTopLinearLayout) this.findViewById(R.id.ll_tunner_top);
		bottomLayout = (ACCTunnerBottomLinearLayout) this.findViewById(R.id.ll_tunner_bottom);
		bottomLayout.setACCTunnerTopLinearLayout(topLayout);
		topLayout.setACCTunnerBottomLinearLayout(bottomLayout);
	}
	
	 @Override
	    public void onDestroy() {
	        // The detector stays null if startDetection never ran, for example when permission was
	        // never granted.
	        if (detector != null) {
	            detector.pause();
	            detector.release();
	        }
	        super.onDestroy();
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        if (detector != null) {
	            detector.pause();
	        }
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        // A paused detector is restarted instead of being recreated. Otherwise permission is
	        // requested once with request code 4, or detection starts at once if permission is
	        // already held.
	        if (detector != null && detector.isPaused()) {
	        	detector.start();
	        } else {
	            if (!PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
	                if (!permissionRequested) {
	                    permissionRequested = true;
	                    PermissionUtil.requestPermissions(this,
	                            new String[]{Manifest.permission.RECORD_AUDIO}, 4);
	                }
	            } else {
	            	startDetection();
	            }
	        }
	    }
}
