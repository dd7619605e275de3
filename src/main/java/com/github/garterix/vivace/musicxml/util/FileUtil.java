package com.github.garterix.vivace.musicxml.util;

/**
 * File name helpers.
 */
public class FileUtil {

    /**
     * The name without its folders and without its last extension: "/a/b/Song.v2.zip" gives
     * "Song.v2".
     */
    public static String getBaseName(String fileName) {
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
