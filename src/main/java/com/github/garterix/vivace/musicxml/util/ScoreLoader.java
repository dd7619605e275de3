package com.github.garterix.vivace.musicxml.util;

import android.content.Context;

import com.github.garterix.vivace.storage.StoragePaths;

import java.io.File;

/**
 * Readies the external score directory that the score views read their files from.
 */
public class ScoreLoader {

    /**
     * Creates the score-acc-data directory when it is missing, so that scores can be placed there;
     * returns whether it exists afterwards.
     */
    public static boolean prepare(Context context) {
        File directory = new File(StoragePaths.DATA_DIR);
        return directory.isDirectory() || directory.mkdirs();
    }
}
