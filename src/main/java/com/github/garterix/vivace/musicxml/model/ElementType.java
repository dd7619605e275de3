/*
 * Mutable holder for one type string, set by setType and returned by getType.
 */
package com.github.garterix.vivace.musicxml.model;

public class ElementType {

	private String type;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
  	this.type = type;
  }

}
