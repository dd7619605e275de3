package com.ralleza;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.OrientationEventListener;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.github.garterix.vivace.musicxml.util.ActivityProvider;
import com.github.garterix.vivace.musicxml.util.PermissionUtil;
import com.github.garterix.vivace.musicxml.view.ACCScoreBottomRecordLinearLayout;
import com.ralleza.module.UploadAliReactContextBaseJavaModule;

/**
 * The React Native host activity: it asks for runtime permissions on behalf of the native views and
 * modules (one pending request at a time, answered through the request's onGranted, onRetry or
 * showMessage), runs the orientation listener the JS side switches on, and hands upload results to
 * the score's record bar.
 */
public class MainActivity extends ReactActivity implements UploadAliReactContextBaseJavaModule.UploadListener {

    private PermissionRequest pendingPermission;

    private OrientationEventListener orientationListener;

    private ACCScoreBottomRecordLinearLayout recordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().install(this, MainActivity.class);
    }

    /**
     * A request whose permission is already held runs onGranted at once; otherwise it waits for the
     * user's answer in onRequestPermissionsResult.
     */
    public void requestPermission(PermissionRequest permissionRequest) {
        if (!PermissionUtil.hasPermission(this, permissionRequest.getPermission())) {
            pendingPermission = permissionRequest;
            PermissionUtil.requestPermissions(this, new String[]{permissionRequest.getPermission()}, permissionRequest.getRequestCode());
        } else {
            permissionRequest.onGranted();
        }
    }

    public static void requestPermission(Context context, PermissionRequest permissionRequest) {
        ((MainActivity) ActivityProvider.getActivity(context)).requestPermission(permissionRequest);
    }

    public static void runOnActivity(Context context, PermissionRequest runnable) {
        if (!(context instanceof MainActivity)) {
            ((MainActivity) ActivityProvider.getActivity(context)).requestPermission(runnable);
        } else {
            runnable.onGranted();
        }
    }

    /** The score view's storage request: asked for as soon as the view hands it over. */
    public void setPermissionRequest(PermissionRequest permissionRequest) {
        requestPermission(permissionRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((pendingPermission == null) || (requestCode != pendingPermission.getRequestCode())) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (pendingPermission.getPermission().equals(permissions[i])) {
                PermissionRequest request = pendingPermission;
                pendingPermission = null;
                if (grantResults[i] < 0) {
                    request.showMessage(this);
                } else {
                    request.onRetry();
                }
                return;
            }
        }
    }

    /**
     * Sends each new device angle (0-359, -1 when lying flat) to JS as "orientationChange".
     * Answers false when the device has no sensor to tell the orientation.
     */
    public boolean startOrientationListener() {
        if (orientationListener == null) {
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    ReactContext reactContext = getReactInstanceManager().getCurrentReactContext();
                    if (reactContext == null) {
                        return;
                    }
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("orientationChange", orientation);
                }
            };
        }
        if (!orientationListener.canDetectOrientation()) {
            return false;
        }
        orientationListener.enable();
        return true;
    }

    public void stopOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    protected void onDestroy() {
        stopOrientationListener();
        super.onDestroy();
    }

    /** The score view's record bar (null when no score view is mounted), told how its recording's upload went. */
    public void setRecordLayout(ACCScoreBottomRecordLinearLayout recordLayout) {
        this.recordLayout = recordLayout;
    }

    /** Upload results come on the OSS SDK's thread; the record bar hears of them on the UI thread. */
    private void onRecordUploaded(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordLayout != null) {
                    if (success) {
                        recordLayout.onUploadSuccess();
                    } else {
                        recordLayout.onUploadFailed();
                    }
                }
            }
        });
    }

    @Override
    public void onVideoUploadSuccess() {
        onRecordUploaded(true);
    }

    @Override
    public void onCommonUploadSuccess() {
    }

    @Override
    public void onVideoUploadFailure() {
        onRecordUploaded(false);
    }

    @Override
    public void onCommonUploadFailure() {
    }
}
