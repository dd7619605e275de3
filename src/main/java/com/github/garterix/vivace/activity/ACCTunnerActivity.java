/*
 * Runs a microphone tuner whose manager feeds pitch data to the pitch detail view. Permission is
 * asked for in onCreate, and the manager is built once it exists. The manager is stopped in
 * onPause, restarted in onResume and released in onDestroy.
 */
package com.github.garterix.vivace.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralleza.R;
import com.renvoza.guitartuner.view.PitchDetailView;
import com.github.garterix.vivace.musicxml.pitch.ACCTunnerManager;
import com.github.garterix.vivace.musicxml.util.PermissionUtil;

public class ACCTunnerActivity extends Activity {
    private PitchDetailView pitchDetailView;
    private ACCTunnerManager tunerManager;
    /**
     * Set by the first request so that onResume does not ask again right after onCreate.
     */
    private boolean permissionRequested;
    
    public void startTuner() {
        // Without the permission nothing is built, so the tuner field can stay null.
        if (PermissionUtil.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            tunerManager = new ACCTunnerManager(this);
            tunerManager.setListener(pitchDetailView);
            tunerManager.start();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuner_fragment);

        pitchDetailView = ((PitchDetailView)findViewById(R.id.v_pitch_detail));

        if (!PermissionUtil.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            permissionRequested = true;
            PermissionUtil.requestPermissions(this, new String[] { "android.permission.RECORD_AUDIO" }, 4);
        }
    }

    @Override
    public void onDestroy() {
        if (tunerManager != null) {
            tunerManager.stop();
            tunerManager.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tunerManager != null) {
            tunerManager.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A ready manager left over from onPause is restarted; if none exists, the permission is
        // asked for once or a fresh tuner is started.
        if ((tunerManager != null) && (tunerManager.isReady())) {
            tunerManager.start();
        } else if (!permissionRequested && !PermissionUtil.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            permissionRequested = true;
            PermissionUtil.requestPermissions(this, new String[] { "android.permission.RECORD_AUDIO" }, 4);
        } else {
            // Also reached after a refused request; startTuner then does nothing.
            startTuner();
        }
    }
}
