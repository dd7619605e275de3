/*
 * Keeps one GtpSettings per application context, created through SingletonUtil under this class
 * name. When it is created, the charset is filled from the plugin property charset, falling back
 * to the JVM file.encoding and then UTF-8. Plugin properties are created on first request and
 * reused after that.
 */
package org.qualezo.tuxguitar.gtp;

import org.qualezo.tuxguitar.util.AppContext;
import org.qualezo.tuxguitar.util.properties.PluginProperties;
import org.qualezo.tuxguitar.util.singleton.SingletonFactory;
import org.qualezo.tuxguitar.util.singleton.SingletonUtil;

/**
 * A Manager class to access GTP settings and properties.
 *
 */
public class GtpSettingsManager {
	
	private AppContext context;
	
	private GtpSettings settings; 
	
	private PluginProperties properties;
	
	/**
	 * Private, so instances come only from getInstance and each context shares one.
	 */
	private GtpSettingsManager(AppContext context){
		this.context = context;
		this.settings = new GtpSettings();
		this.loadDefaultCharset();
	}
	
	public static GtpSettingsManager getInstance(AppContext context){
		return SingletonUtil.getInstance(context, GtpSettingsManager.class.getName(), new SingletonFactory<GtpSettingsManager>() {
			@Override
			public GtpSettingsManager createInstance(AppContext object) {
				return new GtpSettingsManager(object);
			}
		});
	}
	
	public GtpSettings getSettings(){
		return this.settings;
	}
	
	/**
	 * Created on first call, so loadDefaultCharset in the constructor is what first builds it.
	 */
	public PluginProperties getProperties(){
		if(this.properties == null){
			this.properties = new PluginProperties(this.context, "tuxguitar-gtp");
		}
		return this.properties;
	}
	
	/**
	 * Determines and sets the default character set in settings.
	 */
	public void loadDefaultCharset(){
		String systemCharset = System.getProperty("file.encoding");
		// UTF-8 is used only when the JVM reports no file.encoding at all.
		String defaultCharset = (systemCharset == null ? "UTF-8" : systemCharset);
		// A stored charset property overrides the system default; calling this again overwrites
		// any charset set since.
		this.settings.setCharset(this.getProperties().getValue("charset", defaultCharset));
	}
}
