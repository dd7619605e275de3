package com.github.garterix.vivace.musicxml.canvas;

import android.net.Uri;

import com.github.garterix.vivace.musicxml.model.ScoreRoot;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a score file into its ScoreRoot model.
 */
public interface ScoreParser {

    ScoreRoot parse(Uri uri) throws IOException;

    ScoreRoot parse(InputStream stream) throws IOException;
}
