/*
 * Holds the charset name used to decode strings, UTF-8 until it is set.
 */
package org.qualezo.tuxguitar.gtp;

public class GtpSettings {

	private String charset;
	
	public GtpSettings(){
		this.charset = "UTF-8";
	}
	
	public String getCharset(){
		return this.charset;
	}
	
	public void setCharset(String charset){
		this.charset = charset;
	}
}
