/*
 * Stand-in for TuxGuitar's file format: a name and the file extensions it reads.
 */
package org.qualezo.tuxguitar.io.base;

public class FileFormat {

	private final String name;
	private final String[] supportedFormats;

	public FileFormat(String name, String[] supportedFormats) {
		this.name = name;
		this.supportedFormats = supportedFormats;
	}

	public String getName() {
		return this.name;
	}

	public String[] getSupportedFormats() {
		return this.supportedFormats;
	}
}
