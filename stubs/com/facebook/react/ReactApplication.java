/*
 * Stand-in for React Native: an Application that owns the React host.
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
