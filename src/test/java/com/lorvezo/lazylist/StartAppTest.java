/*
 * Starts the app with App.start(1) under Robolectric. It checks that MainActivitySlide hosts a
 * MainActivity fragment in its frame container and that the slider drawer lists eight entries. It
 * then prints each drawer title and the list's row count as a trace rather than asserting them.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: StartMain leads to MainActivitySlide showing the list. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void startLeadsToTheList() throws Exception {
        MainActivitySlide slide = App.start(1);
        ListView drawer = (ListView) slide.findViewById(R.id.list_slidermenu);
        assertTrue(slide.getFragmentManager().findFragmentById(R.id.frame_container) instanceof MainActivity);
        assertEquals(8, drawer.getAdapter().getCount());

        System.out.println("Screen: " + slide.getTitle());
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, so the title read is the
            // one bound for position i.
            View row = drawer.getAdapter().getView(i, null, drawer);
            System.out.println("  drawer row " + i + ": " + ((TextView) row.findViewById(R.id.title)).getText());
        }
        ListView list = (ListView) slide.findViewById(R.id.list);
        System.out.println("  list rows: " + list.getCount());
    }
}
