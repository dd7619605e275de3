/*
 * Stand-in for TuxGuitar's plug-in settings (TuxGuitar is not served by any registry): the values
 * of "<module>.properties" on the class path, when there is such a file.
 */
package org.qualezo.tuxguitar.util.properties;

import org.qualezo.tuxguitar.util.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PluginProperties {

	private final Properties values = new Properties();

	public PluginProperties(AppContext context, String module) {
		InputStream stream = PluginProperties.class.getResourceAsStream("/" + module + ".properties");
		if (stream != null) {
			try {
				this.values.load(stream);
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getValue(String key, String defaultValue) {
		return this.values.getProperty(key, defaultValue);
	}
}
