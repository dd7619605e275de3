/*
 * Binds one PickItem to a list row: its name goes into the circle and its selection flag sets the
 * circle's color.
 */
package com.renvoza.guitartuner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralleza.R;
import com.renvoza.guitartuner.model.PickItem;
import com.renvoza.guitartuner.view.CircleView;
import com.b.view.adapter.ListBindingAdapter;

import java.util.List;

public class PickListAdapter extends ListBindingAdapter<PickItem> {

    public PickListAdapter(Context ctx, List<PickItem> list, ItemListener<PickItem> listener, Integer itemLayoutId) {
        super(ctx, list, listener, itemLayoutId);
    }

    @Override
    public void bindItem(View v, PickItem item) {
        CircleView cv = (CircleView) v.findViewById(R.id.cv_pick);
        cv.setText(item.getName());
        // Selected items are drawn green and all others light gray, so each bind resets the color
        // of a reused row view.
        if (item.isSelected()) {
            cv.setColor(Color.GREEN);
        } else {
            cv.setColor(Color.LTGRAY);
        }

    }
}
