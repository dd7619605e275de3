/*
 * Binds one timed event to a hit-stats row: the event's label goes into the circle view, and two
 * text lines show its priority and its value.
 */
package com.renvoza.guitartuner.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralleza.R;
import com.renvoza.guitartuner.view.CircleView;
import com.b.view.adapter.ListBindingAdapter;
import com.github.garterix.vivace.musicxml.model.TimedEvent;

import java.util.List;

public class HitStatsAdapter extends ListBindingAdapter<TimedEvent> {

    public HitStatsAdapter(Context ctx, List<TimedEvent> list, ItemListener<TimedEvent> listener, Integer itemLayoutId) {
        super(ctx, list, listener, itemLayoutId);
    }

    @Override
    public void bindItem(View v, TimedEvent e) {
        CircleView cv = (CircleView) v.findViewById(R.id.cs_circle_view);
        cv.setText(e.getLabel());
        TextView tvCount = (TextView) v.findViewById(R.id.tv_count);
        TextView tvPercent = (TextView) v.findViewById(R.id.tv_percent);
        tvCount.setText("命中次数：" + e.getPriority());
        // The value is formatted with %.2f in the default locale, so 0.4567 is shown as 0.46.
        tvPercent.setText("最高可能：" + String.format("%.2f", e.getValue()));
    }
}
