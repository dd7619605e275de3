/*
 * Generic list adapter that inflates one layout per row and leaves filling it to subclasses
 * through bindItem. A newly inflated view gets a single click listener, and on every getView call
 * the row's current position is stored as a tag. That listener reads the tag back to look up the
 * item and pass it to ItemListener, which keeps clicks correct when views are recycled.
 */
package com.b.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.b.view.util.CollectionUtils;

import java.util.List;

public abstract class ListBindingAdapter<T> extends BaseAdapter {
    private final List<T> items;
    private final ItemListener<T> listener;
    protected Context context;

    private final int layoutId;

    public ListBindingAdapter(Context context, List<T> items, ItemListener<T> listener, Integer layoutId) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // layoutId is unboxed here, so passing null throws NullPointerException.
        this.layoutId = layoutId;
    }

    public abstract void bindItem(View convertView, T t);

    @Override
    public int getCount() {
        return !CollectionUtils.isEmpty(items) ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Returns null instead of throwing for positions past the end.
        return !CollectionUtils.isEmpty(items)
                && position <= (getCount() - 1) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;

        if (CollectionUtils.isEmpty(items)) {
            return null;
        }

        if (position > (getCount() - 1)) {
            return null;
        }

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(this.layoutId, null);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View report) {
                    if (listener != null) {
                        if (CollectionUtils.isEmpty(items)) {
                            // A click that arrives after the list was emptied is ignored.
                            return;
                        }
                        // Example: a row first shown at position 3 and reused for position 7 has
                        // its tag overwritten to 7, so a click delivers items.get(7).
                        listener.onItemClick(items.get((Integer) report.getTag(1121146868)));
                    }
                }
            });

        } else {
            view = convertView;
        }

        // remember the row position for the click listener
        view.setTag(1121146868, position);

        bindItem(view, getItem(position));

        return view;
    }

    public static interface ItemListener<T> {

        void onItemClick(T t);
    }

}
