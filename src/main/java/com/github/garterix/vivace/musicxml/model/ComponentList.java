/*
 * Keeps image sprites in insertion order and passes calls on to them: drawing and undimming reach
 * every sprite, while touch-down and touch-up events go to each sprite in turn until one reports a
 * hit.
 */
package com.github.garterix.vivace.musicxml.model;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComponentList {

	private List<ImageSprite> components;
	
	public ComponentList() {
		components = new ArrayList<ImageSprite>();
	}

	public void updateAll() {
	  if (components.size() == 0) {
	  	return;
	  }
	  for (ImageSprite c : components) {
	  	c.undim();
	  }
	}

	public void drawAll(Canvas canvas) {
	  if (components.size() == 0) {
	  	return;
	  }
	  for (ImageSprite c : components) {
	  	c.draw(canvas);
	  }
	  
  }

	// Stops at the first component that handles the event
	public void dispatchTouchDown(MotionEvent event) {
	  if (components.size() == 0) {
	  	return;
	  }
	  Iterator<ImageSprite> iterator = components.iterator();
	  // The && short-circuit calls next() only while hasNext() holds; with sprites A, B, C and
	  // only B hit, A and B are asked and C is not.
	  while (iterator.hasNext() && !iterator.next().fadeIfHit(event)) {}
	}

	public void addComponent(ImageSprite c) {
		components.add(c);
	}

	// Stops at the first component that handles the event
	public void dispatchTouchUp(MotionEvent event) {
	  if (components.size() == 0) {
	  	return;
	  }
	  Iterator<ImageSprite> iterator = components.iterator();
	  // Same loop as for touch-down, so a sprite earlier in the list shadows any overlapping
	  // sprite added after it.
	  while (iterator.hasNext() && !iterator.next().toggleIfHit(event)) {}
	}

}
