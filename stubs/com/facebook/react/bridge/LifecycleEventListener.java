/*
 * Stand-in for React Native: what a native part hears of the host activity's lifecycle.
 */
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
