/*
 * Starts MainActivity and checks the app wiring behind it: the React host registers these native
 * modules and the MCircle view manager, holds the activity in its context, and CrashHandler
 * becomes the default exception handler. The other tests drive the permission helper through
 * PermissionRequest callbacks and record which callback runs. An already-held permission calls
 * onGranted straight away. Otherwise the answer arrives through onRequestPermissionsResult with
 * code 100: a denial shows a toast, and a grant calls onRetry once.
 */
package com.ralleza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.facebook.react.ReactInstanceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    /**
     * Callback names in the order they ran; toString makes a list like "[granted]" easy to
     * compare.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private PermissionRequest request(String permission) {
        return new PermissionRequest(permission) {
            @Override
            public void onGranted() {
                calls.add("granted");
            }

            @Override
            public void onRetry() {
                calls.add("retry");
            }
        };
    }

    @Test
    public void startsThroughMainApplicationWithThePackageRegistered() {
        assertTrue(activity.getApplication() instanceof MainApplication);
        ReactInstanceManager host = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        assertNotNull(host.getNativeModule("AliyunModule"));
        assertNotNull(host.getNativeModule("Notification"));
        assertNotNull(host.getNativeModule("music-kit"));
        assertNotNull(host.getViewManager("MCircle"));
        assertEquals(activity, host.getCurrentReactContext().getCurrentActivity());
        assertEquals(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void heldPermissionRunsOnGrantedAtOnce() {
        // Granting through the shadow before asking means no dialog is shown and the grant path is
        // taken directly.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        MainActivity.requestPermission(activity, request("android.permission.CAMERA"));
        assertEquals("[granted]", calls.toString());
    }

    @Test
    public void answeredRequestRetriesOnGrantAndShowsTheMessageOnDenial() {
        ShadowActivity shadow = shadowOf(activity);
        String[] camera = {"android.permission.CAMERA"};

        activity.requestPermission(request(camera[0]));
        // The request goes out with request code 100, the same code the results below are sent
        // back with.
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows this toast and calls neither callback.
        assertEquals("请打开相机权限", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", calls.toString());

        activity.requestPermission(request(camera[0]));
        // After a grant the request gets onRetry, not onGranted.
        activity.onRequestPermissionsResult(100, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // the answer is used once: a repeated result reaches nothing
        activity.onRequestPermissionsResult(100, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[retry]", calls.toString());
    }
}
