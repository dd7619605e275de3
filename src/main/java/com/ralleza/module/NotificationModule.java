/*
 * Bridge module "Notification" that hands the app's version name to JavaScript through a callback.
 */
package com.ralleza.module;

import android.content.pm.PackageManager;

import com.ralleza.MainActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class NotificationModule extends ReactContextBaseJavaModule {
    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    @ReactMethod
    private void getVersion(Callback complete){
        // Casts the current activity to MainActivity. If the package lookup throws
        // NameNotFoundException, the trace is printed and the callback is never invoked.
        MainActivity activity =   (MainActivity) getCurrentActivity();
        try {
            complete.invoke(activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "Notification";
    }
}
