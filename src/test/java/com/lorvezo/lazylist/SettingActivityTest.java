/*
 * Opens SettingActivity from drawer row 5 of a started list screen and checks that its radio
 * buttons, boxes, switches and buttons change the database and what the list and detail screens
 * show afterwards. RealTabHost and RealTabSpec apply to every test in the class, so the tab widget
 * has real tab views to click. Dialogs are answered with answer(), which clicks a button of the
 * latest dialog and idles the main looper, and state is read through a new TrackDatabaseHelper on
 * the screen each time.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewGroup;

/** SettingActivity, opened from the list's drawer row 5 (Settings). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SettingActivityTest.RealTabHost.class, SettingActivityTest.RealTabSpec.class})
public class SettingActivityTest {

    /** Robolectric's own TabHost shadow keeps the tabs off the TabWidget; these let the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Empty like RealTabHost, so TabSpec's own code runs.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void languageAsksThenCancelKeepsOrConfirmSwitches() throws Exception {
        MainActivitySlide slide = App.start(1);
        App.add(slide, "", "EA123456785TH");
        SettingActivity settings = settings(slide);
        RadioButton thai = (RadioButton) settings.findViewById(R.id.radioLangThai);
        RadioButton english = (RadioButton) settings.findViewById(R.id.radioLangEng);

        // Thai asks first; cancelling keeps English checked and EN stored.
        thai.performClick();
        assertEquals("Change the language? Item details will be fetched again.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(english.isChecked() && !thai.isChecked());
        assertEquals("EN", db(settings).getLangs()[0]);

        thai.performClick();
        // Confirming stores TH, renames the screen and labels, empties HistoryDetail, and resets
        // the item so that PathImage is "none" and ItemDetail is empty, as the joined query shows.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("TH", db(settings).getLangs()[0]);
        assertEquals("ตั้งค่า", settings.getTitle());
        assertEquals("ภาษาอังกฤษ", english.getText());
        assertEquals(0, count(settings, "HistoryDetail"));
        assertEquals("none|", db(settings).queryTableColumn("HistoryItem", "PathImage || '|' || ItemDetail", "1")[0]);
    }

    @Test
    public void statusBoxesStoreOpt1() throws Exception {
        SettingActivity settings = settings(App.start(1));
        settings.findViewById(R.id.checkBox2).performClick();
        settings.findViewById(R.id.checkBox4).performClick();
        assertEquals("1010", db(settings).getConfigColumn("Opt1"));
    }

    @Test
    public void togglesStoreOptionsThatListAndDetailFollow() throws Exception {
        MainActivitySlide slide = App.start(1);
        App.add(slide, "", "RB111222332TH");
        // The pause gives the two items different timestamps, so the order RB then EA, and its
        // reverse after the toggles, are both certain.
        Thread.sleep(1000);
        App.add(slide, "", "EA123456785TH");
        assertEquals("RB111222332TH;EA123456785TH;", rows(slide));
        // Row 1 is EA123456785TH, whose detail opens with Accept; after the toggles the same item
        // is row 0 and its detail opens with Successful.
        assertEquals("Accept", rows(detail(slide, 1)).split(";")[0]);

        SettingActivity settings = settings(slide);
        for (int toggle : new int[] {R.id.switchSound, R.id.switchItemOrder, R.id.switchDetailOrder, R.id.switchSmartItem}) {
            settings.findViewById(toggle).performClick();
        }
        TrackDatabaseHelper db = db(settings);
        // The four stored options are joined as Opt2, Opt4, Opt3, Opt7, which is not the order in
        // which the switches were clicked.
        assertEquals("0101", db.getConfigColumn("Opt2") + db.getConfigColumn("Opt4") + db.getConfigColumn("Opt3") + db.getConfigColumn("Opt7"));

        settings.onBackPressed();
        slide = App.follow(settings, MainActivitySlide.class);
        assertEquals("EA123456785TH;RB111222332TH;", rows(slide));
        assertEquals("Successful", rows(detail(slide, 0)).split(";")[0]);
        slide.findViewById(R.id.btnAddSite).performClick();
        // The add dialog opens with the number field focused; after the toggles and typing, its
        // input type must be 12290.
        EditText number = (EditText) ShadowDialog.getLatestDialog().getCurrentFocus();
        number.append("EA1");
        assertEquals(12290, number.getInputType());
    }

    @Test
    public void deleteAllEmptiesTheList() throws Exception {
        MainActivitySlide slide = App.start(1);
        App.add(slide, "", "EA123456785TH");
        SettingActivity settings = settings(slide);
        settings.findViewById(R.id.bntdel).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The table name is the assert message, so a failure names the table that kept rows.
        for (String table : new String[] {"HistoryItem", "HistoryDetail", "HistoryDelivery", "GPSTrack"}) {
            assertEquals(table, 0, count(settings, table));
        }
        settings.onBackPressed();
        assertEquals(0, ((ListView) App.follow(settings, MainActivitySlide.class).findViewById(R.id.list)).getCount());
    }

    @Test
    public void facebookSignInStoresEmailAndShowsSync() throws Exception {
        MainActivitySlide slide = App.start(1);
        SettingActivity settings = settings(slide);
        TabHost tabs = (TabHost) settings.findViewById(R.id.tabhost);
        // The fourth tab, Tab4, holds the sign-in button, and that tab stays current after
        // sign-in.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        settings.findViewById(R.id.bntLogin).performClick();
        App.settle();
        assertEquals("user@localhost", db(settings).getOpt6());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.bntLogin).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bntSync).getVisibility());
        assertEquals("Tab4", tabs.getCurrentTabTag());
        // No log line may carry the stored email address.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("user@localhost"));
        }

        // Still signed in, but with no identity stored (as a failed profile fetch leaves it).
        db(settings).saveOpt6Config("");
        // A new Settings screen from the same list signs in again with Opt6 empty, and the email
        // is stored once more.
        settings = settings(slide);
        settings.findViewById(R.id.bntLogin).performClick();
        App.settle();
        assertEquals("user@localhost", db(settings).getOpt6());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.bntSync).getVisibility());
    }

    @Test
    public void backByMenuAndKeyReturnsToTheList() throws Exception {
        SettingActivity settings = settings(App.start(1));
        shadowOf(settings).clickMenuItem(0);
        // Menu item 0 and the back key each start MainActivitySlide by explicit class.
        assertEquals(MainActivitySlide.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.onBackPressed();
        assertEquals(MainActivitySlide.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens Settings from the list screen's drawer. */
    static SettingActivity settings(MainActivitySlide slide) {
        ((ListView) slide.findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
        // Each call clicks the drawer again, so a second call gives a new Settings screen, which
        // the sign-in test relies on.
        return App.follow(slide, SettingActivity.class);
    }

    private static DetailActivity detail(MainActivitySlide slide, int row) {
        ListView list = (ListView) slide.findViewById(R.id.list);
        // The row view is built by the adapter and passed to the click, so the list needs no
        // laid-out children.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return App.follow(slide, DetailActivity.class);
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs what the button's handler posted to the main looper before the test reads
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of each row of the screen's list, joined. */
    private static String rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        StringBuilder text = new StringBuilder();
        // Rows come from the adapter, not the list's children, so rows off screen count too; an
        // empty list gives an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText()).append(';');
        }
        return text.toString();
    }

    private static TrackDatabaseHelper db(Activity screen) {
        return new TrackDatabaseHelper(screen);
    }

    private static long count(Activity screen, String table) {
        // Counts every row of the table, which is 0 once it has been emptied.
        return DatabaseUtils.queryNumEntries(db(screen).getReadableDatabase(), table);
    }
}
