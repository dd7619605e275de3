package com.github.garterix.vivace.musicxml.model;

/**
 * Plain type and level pair; level is write-only here.
 */
public class Slide {

	private String type;
	private int level;
	
	public String getType() {
  	return type;
  }

	public void setType(String type) {
  	this.type = type;
  }

	public void setLevel(int level) {
  	this.level = level;
  }

}
