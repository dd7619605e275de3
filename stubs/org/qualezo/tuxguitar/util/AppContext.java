/*
 * Stand-in for TuxGuitar's application context (TuxGuitar is not served by any registry): a bag of
 * named attributes that holds one instance of each per-context service.
 */
package org.qualezo.tuxguitar.util;

import java.util.HashMap;
import java.util.Map;

public class AppContext {

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public synchronized Object getAttribute(String key) {
		return this.attributes.get(key);
	}

	public synchronized void setAttribute(String key, Object value) {
		this.attributes.put(key, value);
	}
}
