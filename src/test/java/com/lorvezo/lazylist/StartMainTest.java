/*
 * Drives StartMain under Robolectric. The first test starts the app fresh, checks the Thai
 * default, and adds a TaskConfig row. It then relaunches StartMain twice: once the countdown is
 * left to run, and once the button is tapped. The second test starts StartMain with its custom
 * action and name and item extras, picks a language, and follows into MainActivitySlide, where the
 * add dialog must hold those extras.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lorvezo.lazylist.model.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** StartMain: the language on a first start, the countdown or a tap later, the add action. */
@RunWith(RobolectricTestRunner.class)
public class StartMainTest {

    /**
     * Throws NullPointerException when nothing was started, because getNextStartedActivity then
     * gives null, so a missing start fails the test.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** The EditTexts' texts under v, in order. */
    private static String edits(View v) {
        // Walks the tree depth-first, and a view that is neither EditText nor ViewGroup adds
        // nothing: a dialog holding EditTexts "Gift" then "EA123456785TH" yields
        // "Gift;EA123456785TH;".
        if (v instanceof EditText) {
            return ((EditText) v).getText() + ";";
        }
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += edits(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    @Test
    public void firstStartAsksTheLanguageThenTheCountdownOrATapOpensTheList() throws Exception {
        MainActivitySlide slide = App.start(0);
        assertEquals("TH", new TrackDatabaseHelper(slide).getLangs()[0]);
        ListView drawer = (ListView) slide.findViewById(R.id.list_slidermenu);
        assertEquals("อัปเดต", ((DrawerItem) drawer.getAdapter().getItem(1)).getTitle());
        // A pending TaskConfig row lets the later count of zero show that the countdown path
        // removes it.
        new TrackDatabaseHelper(slide).getWritableDatabase().execSQL("INSERT INTO TaskConfig(TaskID) VALUES('1')");
        // Clears what App.start recorded, so started() below reads only the activity StartMain
        // opens.
        shadowOf(slide).clearNextStartedActivities();

        StartMain start = App.launch();
        ImageButton button = (ImageButton) start.findViewById(R.id.imageButton1);
        assertEquals(R.drawable.menux_th, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Advances the main looper's clock three seconds without any tap, so the start seen next
        // comes from the countdown.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(".MainActivitySlide", started(start));
        assertEquals(0, DatabaseUtils.queryNumEntries(new TrackDatabaseHelper(start).getReadableDatabase(), "TaskConfig"));

        start = App.launch();
        start.findViewById(R.id.imageButton1).performClick();
        assertEquals(".MainActivitySlide", started(start));
    }

    @Test
    public void startMainActionOpensTheAddDialogFilled() throws Exception {
        App.serve();
        Intent action = new Intent("com.lorvezo.lazylist.startmain_ACTION")
                .putExtra("extraValueName", "Gift").putExtra("extraValueItem", "EA123456785TH");
        StartMain start = Robolectric.buildActivity(StartMain.class, action).setup().get();
        // Item 1 of the language list; the "EN" read back afterwards shows that this choice stores
        // English first.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        App.follow(start, MainActivitySlide.class);
        assertEquals("EN", new TrackDatabaseHelper(start).getLangs()[0]);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Gift;EA123456785TH;", edits(add.getWindow().getDecorView()));
    }
}
