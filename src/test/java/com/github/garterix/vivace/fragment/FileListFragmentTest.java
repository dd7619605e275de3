/*
 * Writes two XML scores, one of them in a subfolder, and a text file under the data directory,
 * then hosts the file list fragment in a plain activity. It checks that the list holds only the
 * two scores, that they are ordered by name and not by folder or creation order, and that a tap
 * starts the score activity with the file's URI.
 */
package com.github.garterix.vivace.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.github.garterix.vivace.activity.ACCRealMusicActivity;
import com.github.garterix.vivace.storage.StoragePaths;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The file list shows the scores under score-acc-data by name and opens the tapped one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileListFragmentTest {

    @Test
    public void listsScoresByNameAndOpensTheTappedOne() throws Exception {
        File folder = new File(StoragePaths.DATA_DIR, "musicXml");
        folder.mkdirs();
        File second = new File(folder, "b.xml");
        File first = new File(StoragePaths.DATA_DIR, "a.xml");
        // b.xml is written before a.xml, so a name-sorted list cannot match creation order by
        // accident; notes.txt must be left out.
        for (File f : new File[] {second, first, new File(folder, "notes.txt")}) {
            new FileWriter(f).close();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileListFragment fragment = new FileListFragment();
        // commitNow attaches the fragment at once, so its list view exists on the next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = fragment.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a", list.getAdapter().getItem(0).toString());
        // Position 1 is b.xml, which sits in the subfolder; the clicked view may be null here.
        list.performItemClick(null, 1, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ACCRealMusicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.fromFile(second).toString(), next.getStringExtra("FILE_URI"));
    }
}
