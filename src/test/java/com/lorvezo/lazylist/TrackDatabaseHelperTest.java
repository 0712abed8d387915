/*
 * Runs TrackDatabaseHelper against the Robolectric application. It checks that createTables seeds
 * the config defaults only on its first call. It also checks that queryItems lists the
 * latest-stamped item first and matches a search term against the id, name or detail.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackDatabaseHelperTest {

    private final TrackDatabaseHelper db = new TrackDatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void createTablesSeedsTheConfigOnce() {
        db.createTables();
        assertEquals("1111", db.getConfigColumn("Opt1"));
        assertEquals("0", db.getConfigColumn("Opt4"));
        assertEquals("0", db.getConfigColumn("Opt5"));

        db.saveOpt1Config("1010");
        // A second createTables must not reseed: Opt1 keeps the saved "1010" instead of returning
        // to "1111".
        db.createTables();
        assertEquals("1010", db.getConfigColumn("Opt1"));
    }

    @Test
    public void queryItemsOrdersByStatusDateAndSearchesIdNameAndDetail() {
        db.createTables();
        db.insertItem("EA123456785TH", "Books", "status1", "Item accepted|", "20240501091500");
        db.insertItem("RB111222332TH", "Shoes", "status7", "In transit|", "20240507090000");

        // Opt4 is the seeded "0", the same value the searches below pass; RB111222332TH carries
        // the later stamp and comes first.
        List<TrackDatabaseHelper.HistoryItemEntry> all = db.queryItems("", db.getConfigColumn("Opt4"));
        assertEquals("RB111222332TH", all.get(0).getItemId());
        assertEquals("EA123456785TH", all.get(1).getItemId());

        // "book" matches the name "Books" despite the case, and "transit" only appears in the
        // other item's detail text.
        assertEquals("EA123456785TH", db.queryItems("book", "0").get(0).getItemId());
        assertEquals("RB111222332TH", db.queryItems("transit", "0").get(0).getItemId());
        assertEquals(0, db.queryItems("none such", "0").size());
    }
}
