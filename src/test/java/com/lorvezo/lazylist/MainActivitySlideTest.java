/*
 * Drives MainActivitySlide under Robolectric: tests build the list screen with slide(), tap drawer
 * rows or options items, and then check either the next started intent from the activity's shadow
 * or whether the fragment in frame_container was replaced. started() pops that intent and returns
 * its short class name, so each tap that starts a screen is read once, in order, before the next
 * tap's intent can be seen. The last three tests reach InfoActivity and ProblemActivity through
 * the drawer and App.follow, and build TabsMain, Main2Activity and Setting_Activity_Delete
 * directly.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

/** MainActivitySlide's drawer and options menu, and the small screens: info, problem page, tabs, popup. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySlideTest {

    /** The list screen, with the countdown's late start of it (StartMain is never stopped here) dropped. */
    private static MainActivitySlide slide() throws Exception {
        MainActivitySlide slide = App.start(1);
        // Clearing the queue makes the first read in each test return the intent its own click
        // produced.
        shadowOf(slide).clearNextStartedActivities();
        return slide;
    }

    private static ListView drawer(MainActivitySlide slide) {
        return (ListView) slide.findViewById(R.id.list_slidermenu);
    }

    /**
     * Throws NullPointerException when nothing was started, so a tap that starts no screen fails
     * the test here rather than at a later read.
     */
    private static String started(MainActivitySlide slide) {
        return shadowOf(slide).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        MainActivitySlide slide = slide();
        DrawerLayout layout = (DrawerLayout) slide.findViewById(R.id.drawer_layout);
        // Animation is off, so the drawer opens and closes at once: the open drawer titles the bar
        // "Menu", and closing it after row 1 was picked titles it "Update".
        layout.openDrawer(drawer(slide), false);
        assertEquals("Menu", slide.getActionBar().getTitle());
        drawer(slide).performItemClick(null, 1, 1);
        layout.closeDrawer(drawer(slide), false);
        assertEquals("Update", slide.getActionBar().getTitle());
        // Indexed by row; rows 0 and 1 swap the list fragment and start no activity, so their
        // entries stay null.
        String[] screens = {null, null, ".LocationShake", ".BoardActivity", ".ProblemActivity",
                ".SettingActivity", ".InfoActivity"};
        // Row 7 is past the array's end and is handled by the last branch, which expects a
        // home-category intent instead of a class name.
        for (int row = 0; row < 8; row++) {
            // The fragment before the click is kept so assertNotSame can show that rows 0 and 1
            // put in a new instance, even for the row already shown.
            Fragment list = slide.getFragmentManager().findFragmentById(R.id.frame_container);
            drawer(slide).performItemClick(null, row, row);
            // Fragment transactions are committed on the main looper, so it is idled before the
            // frame is read again.
            ShadowLooper.idleMainLooper();
            if (row < 2) {
                assertNotSame(list, slide.getFragmentManager().findFragmentById(R.id.frame_container));
                assertNull(shadowOf(slide).getNextStartedActivity());
            } else if (row < 7) {
                assertEquals(screens[row], started(slide));
            } else {
                assertTrue(shadowOf(slide).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            }
        }
    }

    @Test
    public void optionsMenuSwitchesLanguageAndAutoUpdateAndOpensTheScreens() throws Exception {
        MainActivitySlide slide = slide();
        Menu menu = shadowOf(slide).getOptionsMenu();
        // findItem takes ids, not positions, and the ten items use ids 1 to 10, all of which this
        // test touches.
        assertEquals(10, menu.size());
        assertEquals("Upgrade", menu.findItem(9).getTitle());
        assertEquals("Report a problem", menu.findItem(10).getTitle());
        assertEquals(R.drawable.uklanguage, shadowOf(menu.findItem(6).getIcon()).getCreatedFromResId());

        // Item 6 opens a single-choice language dialog; row 0 is checked and the negative button
        // applies it, which stores TH, sets the default Locale to Thai, retitles the menu and
        // swaps item 6's icon.
        menu.performIdentifierAction(6, 0);
        AlertDialog language = (AlertDialog) ShadowDialog.getLatestDialog();
        language.getListView().setItemChecked(0, true);
        language.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("TH", new TrackDatabaseHelper(slide).getLangs()[0]);
        assertEquals("th", Locale.getDefault().getLanguage());
        assertEquals("แจ้งปัญหา", menu.findItem(10).getTitle());
        assertEquals(R.drawable.thailanguage, shadowOf(menu.findItem(6).getIcon()).getCreatedFromResId());

        // Item 5 opens a list dialog for auto-update, off at start; row 0 turns it on and row 1
        // turns it off.
        assertFalse(new TrackDatabaseHelper(slide).isAutoSync());
        menu.performIdentifierAction(5, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(new TrackDatabaseHelper(slide).isAutoSync());
        menu.performIdentifierAction(5, 0); // off, then on again, in one dialog
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(new TrackDatabaseHelper(slide).isAutoSync());

        // Each id is paired by index with the screen it starts; after the loop, id 4 leads home
        // and id 1 replaces the list, like drawer rows 7 and 0.
        int[] ids = {2, 3, 7, 8, 9, 10};
        String[] screens = {".SettingActivity", ".InfoActivity", ".LocationShake", ".BoardActivity",
                ".InAppPurchase", ".ProblemActivity"};
        for (int i = 0; i < ids.length; i++) {
            menu.performIdentifierAction(ids[i], 0);
            assertEquals(screens[i], started(slide));
        }
        menu.performIdentifierAction(4, 0);
        assertTrue(shadowOf(slide).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        Fragment list = slide.getFragmentManager().findFragmentById(R.id.frame_container);
        menu.performIdentifierAction(1, 0);
        ShadowLooper.idleMainLooper();
        assertNotSame(list, slide.getFragmentManager().findFragmentById(R.id.frame_container));
    }

    @Test
    public void infoShowsLegendVersionDeviceAndLastUpdateThenBackReturns() throws Exception {
        MainActivitySlide slide = slide();
        drawer(slide).performItemClick(null, 6, 6);
        InfoActivity info = App.follow(slide, InfoActivity.class);
        assertEquals("Accepted", ((TextView) info.findViewById(R.id.TextTitle1)).getText().toString());
        assertEquals("The item is on its way", ((TextView) info.findViewById(R.id.TextView2)).getText().toString());
        String text = ((TextView) info.findViewById(R.id.TextViewInfo)).getText().toString();
        assertTrue(text, text.contains("V 1.0") && text.contains("Device ID : 3f2a9c1d7e6b5a40")
                && text.contains("Last Update : "));
        // Back starts MainActivitySlide, so the intent is read from the info screen's shadow, not
        // the list's.
        info.onBackPressed();
        assertEquals(".MainActivitySlide", shadowOf(info).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void problemPageOpensInTheWebViewThenBackReturns() throws Exception {
        MainActivitySlide slide = slide();
        drawer(slide).performItemClick(null, 4, 4);
        ProblemActivity problem = App.follow(slide, ProblemActivity.class);
        // Drawer row 4 leads here; the WebView's last loaded URL must be this exact address, and
        // back finishes the screen instead of starting another one.
        assertEquals("http://goo.gl/5ZEZC", shadowOf((WebView) problem.findViewById(R.id.webView1)).getLastLoadedUrl());
        problem.onBackPressed();
        assertTrue(problem.isFinishing());
    }

    @Test
    public void tabsPopupAndDeleteSettingScreensOpen() throws Exception {
        App.serve();
        TabHost tabs = Robolectric.buildActivity(TabsMain.class).setup().get().getTabHost();
        assertEquals("Logo", tabs.getCurrentTabTag());
        assertNotNull(shadowOf(tabs).getSpecByTag("Detail"));

        Main2Activity popup = Robolectric.buildActivity(Main2Activity.class).setup().get();
        popup.findViewById(R.id.btn).performClick();
        // The application's shadow returns the most recently shown PopupWindow, so each read after
        // a click gets that click's window.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        popup.findViewById(R.id.btn).performClick(); // a second popup over the first
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Closing the first popup by its own button leaves the second one showing, so each click
        // builds a separate window.
        window.getContentView().findViewById(R.id.ib_close).performClick();
        assertFalse(window.isShowing());
        assertTrue(second.isShowing());

        Setting_Activity_Delete delete = Robolectric.buildActivity(Setting_Activity_Delete.class).setup().get();
        // The delete screen is only checked to inflate, with a FrameLayout as the first child of
        // its content view.
        assertTrue(((ViewGroup) delete.findViewById(android.R.id.content)).getChildAt(0) instanceof FrameLayout);
    }
}
