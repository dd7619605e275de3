/*
 * Abstract importer plugin whose only behaviour here is reporting the fixed plugin name.
 */
package org.qualezo.tuxguitar.gtp;

import org.qualezo.tuxguitar.io.plugin.ImporterPlugin;

public abstract class GtpModuleBase extends ImporterPlugin{
	
	@Override
	public String getName() {
		return "tuxguitar-gtp";
	}
}
