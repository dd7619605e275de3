/*
 * Stand-in for TuxGuitar's singleton helper: one instance per context and key, made on first use.
 */
package org.qualezo.tuxguitar.util.singleton;

import org.qualezo.tuxguitar.util.AppContext;

public class SingletonUtil {

	@SuppressWarnings("unchecked")
	public static <T> T getInstance(AppContext context, String key, SingletonFactory<T> factory) {
		synchronized (context) {
			T instance = (T) context.getAttribute(key);
			if (instance == null) {
				instance = factory.createInstance(context);
				context.setAttribute(key, instance);
			}
			return instance;
		}
	}
}
