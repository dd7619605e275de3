/*
 * Stand-in for React Native: the context native parts share with the host. It knows the current
 * activity, tells lifecycle listeners about the host's resume/pause/destroy, runs work on the UI
 * thread, and hands out the JS modules that the host registered (there is no JS engine here).
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {

    private final CopyOnWriteArraySet<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArraySet<>();
    private final Map<Class<?>, JavaScriptModule> jsModules = new HashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Activity currentActivity;
    private boolean resumed;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addLifecycleEventListener(final LifecycleEventListener listener) {
        lifecycleEventListeners.add(listener);
        // a listener added while the host is resumed hears of it, as it would have on resume
        if (resumed) {
            runOnUiQueueThread(new Runnable() {
                @Override
                public void run() {
                    if (lifecycleEventListeners.contains(listener)) {
                        listener.onHostResume();
                    }
                }
            });
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleEventListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        resumed = true;
        for (LifecycleEventListener l : lifecycleEventListeners) {
            l.onHostResume();
        }
    }

    public void onHostPause() {
        resumed = false;
        for (LifecycleEventListener l : lifecycleEventListeners) {
            l.onHostPause();
        }
    }

    public void onHostDestroy() {
        resumed = false;
        for (LifecycleEventListener l : lifecycleEventListeners) {
            l.onHostDestroy();
        }
        currentActivity = null;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void runOnUiQueueThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    /** The host (in place of JS) says what calls to a JS module reach. */
    public <T extends JavaScriptModule> void registerJSModule(Class<T> moduleInterface, T module) {
        jsModules.put(moduleInterface, module);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        JavaScriptModule module = jsModules.get(moduleInterface);
        if (module == null) {
            throw new IllegalStateException("no JS module registered for " + moduleInterface.getName());
        }
        return moduleInterface.cast(module);
    }
}
