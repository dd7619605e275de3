package com.github.garterix.vivace.musicxml.model;

/**
 * A slide's type and number; number is write-only here.
 */
public class Slide {

	private String type;
	private int number;
	
	public String getType() {
  	return type;
  }

	public void setType(String type) {
  	this.type = type;
  }

	public void setNumber(int number) {
  	this.number = number;
  }

}
