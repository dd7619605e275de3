/*
 * Stand-in for TuxGuitar's singleton factory: makes the one instance a context keeps of a service.
 */
package org.qualezo.tuxguitar.util.singleton;

import org.qualezo.tuxguitar.util.AppContext;

public interface SingletonFactory<T> {

	T createInstance(AppContext context);
}
