package com.github.garterix.vivace.musicxml.glyph;

/**
 * The same glyph constants as {@link com.github.garterix.vivace.musicxml.font.Glyphs}, under the
 * package name the tablature painters import.
 */
public class Glyphs extends com.github.garterix.vivace.musicxml.font.Glyphs {
}
