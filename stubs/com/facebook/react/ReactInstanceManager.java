/*
 * Stand-in for React Native: the host side of the bridge, with no JS engine behind it. It makes the
 * packages' native modules and view managers, passes the activity's lifecycle on, and does for a
 * caller what JS would ask of it: mount a component by its JS name with props (view manager,
 * @ReactProp setters, drop) and call a module's @ReactMethod by name.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {

    private final ReactApplicationContext reactContext;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final Map<View, ViewManager> mounted = new LinkedHashMap<>();
    private ViewGroup rootView;
    private ThemedReactContext themedContext;

    public ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage p : packages) {
            for (NativeModule m : p.createNativeModules(reactContext)) {
                // A later module with the same name silently replaces an earlier one here; React
                // Native's registry rejects such a duplicate unless the new module declares that
                // it may override.
                modules.put(m.getName(), m);
            }
            for (ViewManager vm : p.createViewManagers(reactContext)) {
                viewManagers.put(vm.getName(), vm);
            }
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public NativeModule getNativeModule(String name) {
        return modules.get(name);
    }

    public ViewManager getViewManager(String name) {
        return viewManagers.get(name);
    }

    public void attachRootView(ViewGroup root, Activity activity) {
        rootView = root;
        reactContext.setCurrentActivity(activity);
        themedContext = new ThemedReactContext(reactContext, activity);
    }

    public void onHostResume(Activity activity) {
        reactContext.onHostResume(activity);
    }

    public void onHostPause() {
        reactContext.onHostPause();
    }

    public void onHostDestroy(Activity activity) {
        if (reactContext.getCurrentActivity() == activity) {
            for (View v : new java.util.ArrayList<>(mounted.keySet())) {
                dropView(v);
            }
            reactContext.onHostDestroy();
        }
    }

    /**
     * Mounts the component registered under jsName in the root view. The props' "style" map may
     * place it: left, top, width, height in dp (width and height fill the parent when absent).
     */
    @SuppressWarnings("unchecked")
    public View createView(String jsName, ReadableMap props) {
        ViewManager manager = viewManagers.get(jsName);
        if (manager == null) {
            throw new IllegalArgumentException("no view manager registered as " + jsName);
        }
        View view = manager.createView(themedContext);
        if (props != null) {
            manager.updateProperties(view, props);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ReadableMap style = props != null && props.hasKey("style") ? props.getMap("style") : null;
        if (style != null) {
            if (style.hasKey("width")) lp.width = Math.round(PixelUtil.toPixelFromDIP(style.getDouble("width")));
            if (style.hasKey("height")) lp.height = Math.round(PixelUtil.toPixelFromDIP(style.getDouble("height")));
            if (style.hasKey("left")) lp.leftMargin = Math.round(PixelUtil.toPixelFromDIP(style.getDouble("left")));
            if (style.hasKey("top")) lp.topMargin = Math.round(PixelUtil.toPixelFromDIP(style.getDouble("top")));
        }
        rootView.addView(view, lp);
        mounted.put(view, manager);
        return view;
    }

    @SuppressWarnings("unchecked")
    public void updateView(View view, ReadableMap props) {
        mounted.get(view).updateProperties(view, props);
    }

    @SuppressWarnings("unchecked")
    public void dropView(View view) {
        ViewManager manager = mounted.remove(view);
        if (manager != null) {
            manager.onDropViewInstance(view);
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Calls module.method(args) as a JS call would: numbers become the parameter's number type,
     * maps stay ReadableMap, callbacks stay Callback. Returns what the method returns.
     */
    public Object callFunction(String moduleName, String methodName, Object... args) {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module registered as " + moduleName);
        }
        for (Class<?> c = module.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)
                        && m.getParameterTypes().length == args.length) {
                    Class<?>[] types = m.getParameterTypes();
                    Object[] converted = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        converted[i] = convert(args[i], types[i]);
                    }
                    try {
                        m.setAccessible(true);
                        // The method runs at once on the calling thread, and its return value is
                        // passed back. React Native runs @ReactMethods on its native-modules
                        // thread and gives JS no return value unless the method is declared
                        // synchronous.
                        return m.invoke(module, converted);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                    }
                }
            }
        }
        throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName + " taking " + args.length + " arguments");
    }

    private static Object convert(Object arg, Class<?> type) {
        if (arg instanceof Number) {
            Number n = (Number) arg;
            if (type == int.class || type == Integer.class) return (int) n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == long.class || type == Long.class) return n.longValue();
        }
        if (arg == null && type == Callback.class) {
            return null;
        }
        return arg;
    }
}
