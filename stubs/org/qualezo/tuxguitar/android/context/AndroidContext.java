/*
 * Stand-in for TuxGuitar's Android application context holder: makes the context that the
 * per-context services (player, document, events, editor) hang on.
 */
package org.qualezo.tuxguitar.android.context;

import org.qualezo.tuxguitar.util.AppContext;

public class AndroidContext {

	private final AppContext context = new AppContext();

	public AppContext getContext() {
		return this.context;
	}
}
