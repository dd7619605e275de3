/*
 * Stand-in for React Native: makes, updates and drops the native views of one JS component.
 * Props are applied in the order given, through the manager's @ReactProp setters, each value read
 * as the setter's parameter type asks (null for a boxed or object parameter when the prop is null).
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T view, ReadableMap props) {
        for (String name : props.toHashMap().keySet()) {
            Method setter = findSetter(name);
            if (setter == null) {
                continue;
            }
            try {
                setter.setAccessible(true);
                setter.invoke(this, view, value(props, name, setter.getParameterTypes()[1]));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            }
        }
        onAfterUpdateTransaction(view);
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void onDropViewInstance(T view) {
    }

    private Method findSetter(String name) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                ReactProp prop = m.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(name) && m.getParameterTypes().length == 2) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * A null prop gives 0, 0f, 0d or false to a primitive parameter here, because the stub's
     * ReactProp has no default fields. The library's ReactProp carries defaultBoolean, defaultInt,
     * defaultFloat and defaultDouble and passes those instead.
     */
    private static Object value(ReadableMap props, String name, Class<?> type) {
        boolean isNull = props.isNull(name);
        if (type == boolean.class) {
            return !isNull && props.getBoolean(name);
        } else if (type == int.class) {
            return isNull ? 0 : props.getInt(name);
        } else if (type == float.class) {
            return isNull ? 0f : (float) props.getDouble(name);
        } else if (type == double.class) {
            return isNull ? 0d : props.getDouble(name);
        } else if (isNull) {
            return null;
        } else if (type == Boolean.class) {
            return props.getBoolean(name);
        } else if (type == Integer.class) {
            return props.getInt(name);
        } else if (type == Float.class) {
            return (float) props.getDouble(name);
        } else if (type == Double.class) {
            return props.getDouble(name);
        } else if (type == String.class) {
            return props.getString(name);
        } else {
            return props.getMap(name);
        }
    }
}
