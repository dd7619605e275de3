/*
 * Mutable holder of three ints exposed by getters and setters, with no other logic.
 */
package com.github.garterix.vivace.musicxml.model;

public class IntTriple {

	public IntTriple() {}
	
	public int getFirst() {
  	return first;
  }

	public void setFirst(int first) {
  	this.first = first;
  }

	public int getSecond() {
  	return second;
  }

	public void setSecond(int second) {
  	this.second = second;
  }

	public int getThird() {
  	return third;
  }

	public void setThird(int third) {
  	this.third = third;
  }

	/**
	 * Each field starts at 0 until its setter runs.
	 */
	private int first;
	private int second;
	private int third;
}
