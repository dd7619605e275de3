package com.github.garterix.vivace.file;

import android.net.Uri;

import java.io.File;
import java.util.Comparator;

/**
 * Represents MusicFile to be opened by the app.
 *
 */
public class MusicFile implements Comparator {
	private Uri uri;
	private String name, extension;

	// Defines which kind of file extensions are supported by this app
	public static String[] SUPPORTED_EXTENSIONS = { ".xml", ".mid", ".midi" };

	public MusicFile(Uri aUri) {
		uri = aUri;
		name = baseNameFromUri(uri);
		extension = extensionFromUri(uri);
	}

	/**
	 * Name of the last path segment with a 2- or 3-letter extension, or ".midi", removed.
	 */
	private String baseNameFromUri(Uri uri2) {
		String lastPathSegmentWithExtension = uri2.getLastPathSegment();

		// Remove extension.
		return stripExtension(lastPathSegmentWithExtension);
	}

	private String stripExtension(String lastPathSegmentWithExtension) {
		String name;
		// Remove the last dot and everything after it.
		int dotPos = lastPathSegmentWithExtension.lastIndexOf(".");
		// Check if we have a dot in 3 or 4 chars from the end
		int diff = lastPathSegmentWithExtension.length() - dotPos;
		// diff counts the dot, so "song.mid" gives 4 and is stripped; "song.midi" gives 5 and is
		// stripped as a supported extension.
		if (diff == 3 || diff == 4 || lastPathSegmentWithExtension.endsWith(".midi")) {
			name = lastPathSegmentWithExtension.substring(0, dotPos);
		} else {
			name = lastPathSegmentWithExtension;
		}
		return name;
	}

	/**
	 * @return true if the file is supported, false otherwise.
	 */
	public static boolean isSupportedFile(File file){
		boolean stop = false;
		for (String fileExt : SUPPORTED_EXTENSIONS) {
			// Matching is case-sensitive, so "SONG.MID" is not supported.
			if (file.getName().endsWith(fileExt)) {
				stop = true;
				break;
			}
		}
		return stop;
	}

	private String extensionFromUri(Uri uri2) {
		return extensionOf(uri2.getLastPathSegment());
	}

	private String extensionOf(String lastPathSegmentWithExtension) {
		// Drops the base name, which is the segment's start, then the leading dot; for "song.midi"
		// the extension comes out as "midi".
		String ext = lastPathSegmentWithExtension.substring(name.length());
		if (ext.length() > 0) {
			ext = ext.substring(1);
		}
		return ext;
	}

	public Uri getUri() {
		return uri;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByName((MusicFile) lhs, (MusicFile) rhs);
	}

	/**
	 * Case-insensitive ordering by base name; equal names compare as 0.
	 */
	public int compareByName(MusicFile lhs, MusicFile rhs) {
		return lhs.name.compareToIgnoreCase(rhs.name);
	}

	public MusicFile(String path) {
		uri = Uri.parse(path);
		name = stripExtension(path);
		extension = extensionOf(path);
	}

	public String getExtension() {
		return extension;
	}

}
