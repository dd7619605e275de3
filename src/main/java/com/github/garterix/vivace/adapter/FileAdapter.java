package com.github.garterix.vivace.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows the files of a list one a row, by their toString(), in the order of the list.
 */
public class FileAdapter<T> extends ArrayAdapter<T> {

    public FileAdapter(Context context, int resource, List<T> files) {
        super(context, resource, files);
    }
}
