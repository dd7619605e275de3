package com.github.garterix.vivace.musicxml.model;

/**
 * Plain text and level pair; level is write-only here.
 */
public class Slide {

	private String text;
	private int level;
	
	public String getType() {
  	return text;
  }

	public void setText(String text) {
  	this.text = text;
  }

	public void setLevel(int level) {
  	this.level = level;
  }

}
