/*
 * Builds the list when the activity is created: a recursive walk from the data directory collects
 * matching files into files, which is then sorted by name and handed to a FileAdapter. The same
 * list backs the adapter and the click handler, so a row's position indexes straight into it. A
 * tap starts the player activity with that file's URI string.
 */
package com.github.garterix.vivace.fragment;

import android.app.ListFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralleza.R;
import com.github.garterix.vivace.adapter.FileAdapter;
import com.github.garterix.vivace.activity.ACCRealMusicActivity;
import com.github.garterix.vivace.file.MusicFile;
import com.github.garterix.vivace.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists every supported music file found under the data directory, sorted by name, and opens the
 * tapped one in ACCRealMusicActivity.
 */
public class FileListFragment extends ListFragment {

	private FileAdapter<MusicFile> mAdapter;
	private List<MusicFile> files;

	private void loadFiles() {
		File score = new File(StoragePaths.DATA_DIR);
		scanDirectory(score, 1);
	}

	/**
	 * The data directory is depth 1, so at most ten levels are walked; listFiles returns null for
	 * a path that is not a readable directory, and such a folder is skipped.
	 */
	private void scanDirectory(File folder, int depth) {
		if (depth > 10) { // maximum search depth
			return;
		}
		File[] children = folder.listFiles();
		if (children != null) {
			for (File file : children) {
				if (file != null) {

					// The extension test comes first, so a directory whose name ends in a
					// supported extension is listed as a file and is not entered.
					if (MusicFile.isSupportedFile(file)) { // add the file to the
														// list
						Uri uri = Uri.fromFile(file);
						MusicFile aMusicFile = new MusicFile(uri);
						files.add(aMusicFile);
					} else if (file.isDirectory()) {
						scanDirectory(file, depth + 1);
					}
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		files = new ArrayList<MusicFile>();
		loadFiles();

		try {
			// Any element can serve as the comparator because compare ignores its receiver and
			// orders by name, ignoring case; on an empty list get(0) throws, and the catch leaves
			// the list empty and unsorted.
			Collections.sort(files, files.get(0));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mAdapter = new FileAdapter<MusicFile>(getActivity(),
				android.R.layout.simple_list_item_1, files);

		setListAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_files_source, container,
				false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent();
		intent.setClass(getActivity(), ACCRealMusicActivity.class);
		intent.putExtra("FILE_URI", files.get(position).getUri().toString());
		this.startActivity(intent);
	}

}
