/*
 * Stand-in for React Native: a JS function handed to a native method; the host decides what a call reaches.
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
