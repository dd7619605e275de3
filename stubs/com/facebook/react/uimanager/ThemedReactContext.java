/*
 * Stand-in for React Native: the context views are made with: the activity's context for themes and
 * inflation, the application React context for lifecycle listeners, the current activity and JS modules.
 */
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {

    private final ReactApplicationContext reactApplicationContext;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base);
        this.reactApplicationContext = reactApplicationContext;
    }

    @Override
    public Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    @Override
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        reactApplicationContext.addLifecycleEventListener(listener);
    }

    @Override
    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        reactApplicationContext.removeLifecycleEventListener(listener);
    }

    @Override
    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return reactApplicationContext.getJSModule(moduleInterface);
    }

    /**
     * The library's ReactContext has no such method. Here, registering a module through a view's
     * context stores it in the application context, so both contexts return the same module.
     */
    @Override
    public <T extends JavaScriptModule> void registerJSModule(Class<T> moduleInterface, T module) {
        reactApplicationContext.registerJSModule(moduleInterface, module);
    }

    public ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }
}
