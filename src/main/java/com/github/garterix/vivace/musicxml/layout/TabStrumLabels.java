/*
 * Adds nothing to `TabTextRows`, so it draws that class's text glyph at each staff start.
 */
package com.github.garterix.vivace.musicxml.layout;

public class TabStrumLabels extends TabTextRows {
}
