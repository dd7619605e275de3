/*
 * Checks two list adapters by asking them for row views directly. They run under a plain
 * Application, so the app's own Application class is not started. One row must show a timed
 * event's priority as a count and its value rounded to two decimals. For the other adapter, a row
 * reused for a new position must report the newly bound item on click, and a position past the
 * list must give null.
 */
package com.renvoza.guitartuner.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.b.view.adapter.ListBindingAdapter;
import com.github.garterix.vivace.musicxml.model.TimedEvent;
import com.ralleza.R;
import com.renvoza.guitartuner.model.PickItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListAdaptersTest {

    @Test
    public void hitStatsRowShowsCountAndRoundedValue() {
        TimedEvent event = new TimedEvent();
        event.setLabel("E");
        event.setPriority(3);
        // Rounded to two decimals, 0.8571 shows as 0.86, and the count label shows the priority 3.
        event.setValue(0.8571f);
        HitStatsAdapter adapter = new HitStatsAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(event), null, R.layout.item_hit_stats);

        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));

        assertEquals("命中次数：3", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("最高可能：0.86", ((TextView) row.findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void recycledPickRowReportsTheItemItNowShows() {
        List<PickItem> items = new ArrayList<>();
        for (String name : new String[] {"E", "A"}) {
            PickItem item = new PickItem();
            item.setName(name);
            items.add(item);
        }
        final List<PickItem> clicked = new ArrayList<>();
        PickListAdapter adapter = new PickListAdapter(RuntimeEnvironment.getApplication(), items,
                new ListBindingAdapter.ItemListener<PickItem>() {
                    @Override
                    public void onItemClick(PickItem item) {
                        clicked.add(item);
                    }
                }, R.layout.item_pick);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        // Position 0's row is passed back as convertView for position 1, so its click must report
        // A, not E; a listener fixed when the row was inflated would fail this.
        View recycled = adapter.getView(1, row, parent);
        recycled.performClick();

        assertEquals(Arrays.asList(items.get(1)), clicked);
        assertNull(adapter.getView(2, null, parent));
    }
}
