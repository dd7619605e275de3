package com.github.garterix.vivace.storage;

import android.os.Environment;

/**
 * Determine where all the data is stored in the external storage. 
 */
public abstract class StoragePaths {
	// Data directory is score-acc-data/ in the public external storage
	public static final String DATA_DIR = Environment.getExternalStoragePublicDirectory("score-acc-data").getAbsolutePath() + "/";
	
}
