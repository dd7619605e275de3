/*
 * Stand-in for React Native: marker of an interface whose calls go to the JS side.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
