/*
 * Holds a start/stop type string plus a value, and derives two flags from the type when it is set.
 */
package com.github.garterix.vivace.musicxml.model;

public class StartStopState {
	private String type;
	private String value;
	
	// These are calculated fields based on the type
	boolean started;
	boolean stopped;
	
	public void setValue(String value) {
  	this.value = value;
  }

	public void setStopped(boolean stopped) {
  	this.stopped = stopped;
  }

	public boolean isStarted() {
  	return started;
  }

	public boolean isStart() {
		return started;
	}

	public void setType(String type) {
  	this.type = type;
  	// Any type other than "start", including null, sets stopped; neither flag is ever cleared
  	// here, so setType("start") followed by setType("stop") leaves both true.
  	if ("start".equals(this.type)) {
  		this.started = true;
  	} else {
  		this.stopped = true;
  	}
  }

	public boolean isStopped() {
  	return stopped;
  }

	public boolean isStop() {
		return stopped;
	}
}
