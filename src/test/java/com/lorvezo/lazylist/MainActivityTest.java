/*
 * Tests the tracked list inside MainActivitySlide: start() opens the screen with App.start(1)
 * before each test, items come in through App.add or the add dialog, and rows are read back from
 * the list after its shadow populates them. The dialog helpers pick EditText, ToggleButton,
 * ImageButton and CheckBox views by type and position from the latest AlertDialog's view tree, so
 * they follow the order of that dialog's layout. NoScanner is active for every test and makes a
 * scan intent fail, as on a device, when no app handles it. A TrackDatabaseHelper on the screen's
 * context lets tests check tables and flags directly.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorvezo.lazylist.gcmservice.TrackRegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The tracked list (MainActivity in MainActivitySlide), run from StartMain against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.NoScanner.class)
public class MainActivityTest {
    /**
     * Action of the barcode scanner intent; NoScanner and the scan test both match on it.
     */
    static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** As on Android, a scan intent no installed activity resolves throws "No Activity found". */
    @Implements(Instrumentation.class)
    public static class NoScanner extends ShadowInstrumentation {
        @Implementation
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
                String target, Intent intent, int requestCode, Bundle options) {
            // Only a scan intent with no resolving activity is refused; once the scan test
            // registers a scanner, the call goes on to Robolectric's recording of started
            // activities.
            if (SCAN.equals(intent.getAction()) && who.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new ActivityNotFoundException("No Activity found to handle " + intent);
            }
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }
    }

    private MainActivitySlide slide;
    private TrackDatabaseHelper db;

    @Before
    public void start() throws Exception {
        slide = App.start(1);
        db = new TrackDatabaseHelper(slide);
    }

    /**
     * Depth-first walk: v is added before its children, and a view that is not a ViewGroup ends
     * the loop at once, so the list follows the view tree's order, which inDialog indexes.
     */
    static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static <T extends View> T inDialog(Class<T> type, int i) {
        // An index past the views of that type throws IndexOutOfBoundsException, so a dialog
        // missing an expected field fails here.
        return find(dialog().getWindow().getDecorView(), type, new ArrayList<T>()).get(i);
    }

    static void ok() {
        // App.settle is called after the click and before any caller reads the list.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
    }

    /** Types name and number into the open add dialog and confirms. */
    static void type(String name, String number) {
        inDialog(EditText.class, 0).setText(name);
        inDialog(EditText.class, 1).setText(number);
        ok();
    }

    void add(String name, String number) {
        App.add(slide, name, number);
    }

    ListView list() {
        return (ListView) slide.findViewById(R.id.list);
    }

    View row(int i) {
        // populateItems makes the adapter's rows children of the list, which getChildAt needs; i
        // is a position among those children.
        shadowOf(list()).populateItems();
        return list().getChildAt(i);
    }

    String text(int row, int id) {
        return ((TextView) row(row).findViewById(id)).getText().toString();
    }

    int icon(int row) {
        return shadowOf(((ImageView) row(row).findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the token service the list started, as Android would. */
    void runTokenService() {
        Intent service;
        // Services started before the registration one are consumed and skipped; if it was never
        // started, the null intent makes service.getComponent throw.
        do {
            service = shadowOf(slide.getApplication()).getNextStartedService();
        } while (!new ComponentName(slide, TrackRegistrationIntentService.class).equals(service.getComponent()));
        Robolectric.buildService(TrackRegistrationIntentService.class, service).create().startCommand(0, 1);
        App.settle();
    }

    void openDrawerRow(int row) {
        shadowOf((ListView) slide.findViewById(R.id.list_slidermenu)).performItemClick(row);
        App.settle();
    }

    void swipe(int i) {
        View r = row(i);
        // The row's vertical middle, and 5 pixels short of the list's right edge; for a row at top
        // 0 and height 100, y is 50.
        int y = r.getTop() + r.getHeight() / 2, x = list().getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        // Down at x 5, a move to the right edge 50 ms later, and up 10 ms after that: a quick
        // left-to-right drag along one line.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listShowsNamedItemsNewestStatusFirst() {
        add("Book", "EA123456785TH");
        add("", "CP987654326CN");
        add("Shoes", "EF555666772TH");
        // Added as Book, unnamed CP, Shoes but expected as Shoes, Book, CP, so the order is not
        // that of adding, and an unnamed row shows the bare number.
        openDrawerRow(0);

        assertEquals(3, list().getCount());
        assertEquals("Shoes (EF555666772TH)", text(0, R.id.text));
        assertEquals("Book (EA123456785TH)", text(1, R.id.text));
        assertEquals("CP987654326CN", text(2, R.id.text));
    }

    @Test
    public void addRejectsBadNumbersAndStopsAtTheFreeLimit() {
        slide.findViewById(R.id.btnAddSite).performClick();
        // Each bad number is paired by index with the toast it must raise; the dialog stays open
        // with the number kept, so the next type() writes into the same dialog.
        String[] numbers = {"EA12345", "EA123456784TH", "AB123456785TH"};
        int[] messages = {R.string.res_f1_item_error2, R.string.res_f1_item_error1, R.string.res_f1_item_error5};
        for (int i = 0; i < numbers.length; i++) {
            type("Gift", numbers[i]);
            assertEquals(slide.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog().isShowing());
            assertEquals(numbers[i], inDialog(EditText.class, 1).getText().toString());
        }
        // A valid number closes the dialog and becomes row 0 with status Successful.
        type("Gift", "EA123456785TH");
        assertEquals("Gift (EA123456785TH)", text(0, R.id.text));
        assertEquals("Successful", text(0, R.id.textDetail));
        // The same number in lower case is refused with error3, and the dialog left open is
        // cancelled.
        add("Again", "ea123456785th");
        assertEquals(slide.getString(R.string.res_f1_item_error3), ShadowToast.getTextOfLatestToast());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // With Gift, these eight make nine items and the add button stays visible; the next add
        // brings the count to 10 and hides it.
        for (String n : new String[] {"100000017", "200000023", "300000030", "400000046", "500000052",
                "600000069", "700000075", "800000081"}) {
            add("", "EA" + n + "TH");
        }
        assertEquals(View.VISIBLE, slide.findViewById(R.id.btnAddSite).getVisibility());
        add("", "EA900000098TH");
        assertEquals(10, list().getCount());
        assertEquals(View.INVISIBLE, slide.findViewById(R.id.btnAddSite).getVisibility());
    }

    @Test
    public void scanButtonOpensTheMarketThenTheScannerResultFillsTheDialog() {
        // With a camera and no scanner installed, the dialog's first ImageButton leads to the
        // scanner's market page, read from the started intent's data.
        shadowOf(slide.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        slide.findViewById(R.id.btnAddSite).performClick();
        inDialog(ImageButton.class, 0).performClick();
        assertEquals("market://details?id=com.google.zxing.client.android",
                shadowOf(slide).getNextStartedActivity().getDataString());

        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // A resolvable scanner now lets the next scan through NoScanner, and it is recorded as
        // started for a result.
        shadowOf(slide.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN), scanner);
        slide.findViewById(R.id.btnAddSite).performClick();
        inDialog(EditText.class, 0).setText("Parcel");
        inDialog(ImageButton.class, 0).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(slide).getNextStartedActivityForResult();
        assertEquals(SCAN, scan.intent.getAction());
        // Returns the scan as the scanner would, in the SCAN_RESULT extra; the name typed before
        // scanning must survive.
        shadowOf(slide).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "RB111222332TH"));

        assertEquals("Parcel", inDialog(EditText.class, 0).getText().toString());
        assertEquals("RB111222332TH", inDialog(EditText.class, 1).getText().toString());
        ok();
        assertEquals("Parcel (RB111222332TH)", text(0, R.id.text));
    }

    @Test
    public void drawerUpdateFetchesTheListedItems() {
        runTokenService();
        slide.findViewById(R.id.btnAddSite).performClick();
        inDialog(ToggleButton.class, 0).performClick();
        type("Book", "EA123456785TH");
        add("Shoes", "EF555666772TH");
        // Drawer row 1 runs the update: Book, added first, is now row 1 and Shoes row 0, and the
        // fetched details fill the detail, delivery and GPS tables with 9, 1 and 4 rows.
        openDrawerRow(1);

        assertEquals("Book (EA123456785TH)", text(1, R.id.text));
        assertEquals("Successful", text(1, R.id.textDetail));
        assertEquals("Friday, May 3, 2024 11:42 AM", text(1, R.id.duration));
        assertEquals(R.drawable.status7, icon(1));
        assertEquals("In transit", text(0, R.id.textDetail));
        assertEquals(9, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "HistoryDetail"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "HistoryDelivery"));
        assertEquals(4, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "GPSTrack"));
    }

    @Test
    public void updateStaysBusyUntilItEndsAndMayEndAfterItsListIsReplaced() throws Exception {
        add("Shoes", "EF555666772TH");
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the update's task can later be started on
        // a plain thread.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // While this socket is open the update waits on the service, leaving time to replace the
        // list under it.
        Socket held = App.hold();
        shadowOf((ListView) slide.findViewById(R.id.list_slidermenu)).performItemClick(1);
        ShadowLooper.idleMainLooper();
        // The default executor is restored before the captured tasks run, so tasks started later
        // run as usual.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        tasks.forEach(task -> new Thread(task).start());
        // Polls up to 100 times at 20 ms, two seconds in all, for the thread to mark the run in
        // the database.
        for (int i = 0; i < 100 && !db.isRun(); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper(); // the fetch's start message
        assertTrue(db.isRun());
        assertTrue(CommonUtilities.fetchRunning);

        openDrawerRow(0); // the list is replaced while the fetch still waits on the service
        held.close();
        // At most 20 settle rounds; the assertion below fails if the flag never clears.
        for (int i = 0; i < 20 && CommonUtilities.fetchRunning; i++) {
            App.settle();
        }
        assertFalse(CommonUtilities.fetchRunning);
        assertEquals("Shoes (EF555666772TH)", text(0, R.id.text));
    }

    @Test
    public void autoRefreshIsNotBlockedByTheDeviceRegistration() {
        add("Shoes", "EF555666772TH");
        for (int i = 0; i < 3; i++) { // the registration runs beside the list's opening: a race
            db.getWritableDatabase().execSQL("UPDATE HistoryConfig SET Opt1 = '20240101000000'"); // 72 hours on
            openDrawerRow(0);
            // In each round the stamp must change, whichever of the registration and the list's
            // opening runs first.
            assertNotEquals("20240101000000", db.getOpt1Config());
        }
    }

    @Test
    public void tapOpensTheDetail() {
        add("Shoes", "EF555666772TH");
        // The detail screen gets the row's text, name and number as displayed, under Key_Item.
        shadowOf(list()).performItemClick(0);

        Intent detail = shadowOf(slide).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Shoes (EF555666772TH)", detail.getStringExtra("Key_Item"));
    }

    @Test
    public void longPressRenamesNotifiesAndDeletes() {
        runTokenService();
        slide.findViewById(R.id.btnAddSite).performClick();
        inDialog(ToggleButton.class, 0).performClick();
        type("Shoes", "EF555666772TH");
        assertEquals(R.drawable.status3, icon(0));

        // A long press opens an edit dialog: its EditText holds the name, its ToggleButton
        // switches the icon between status3 and status3a on OK, and its CheckBox deletes the item.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(0), 0, 0);
        inDialog(EditText.class, 0).setText("Sandals");
        inDialog(ToggleButton.class, 0).performClick();
        ok();
        assertEquals("Sandals (EF555666772TH)", text(0, R.id.text));
        assertEquals(R.drawable.status3a, icon(0));

        // Toggling once more brings back status3, so each confirmed toggle flips between the two
        // icons.
        list().getOnItemLongClickListener().onItemLongClick(list(), row(0), 0, 0);
        inDialog(ToggleButton.class, 0).performClick();
        ok();
        assertEquals(R.drawable.status3, icon(0));

        list().getOnItemLongClickListener().onItemLongClick(list(), row(0), 0, 0);
        inDialog(CheckBox.class, 0).setChecked(true);
        ok();
        assertEquals(0, list().getCount());
        assertFalse(db.itemExists("EF555666772TH"));
    }

    @Test
    public void swipeShowsUndoThenDeletes() {
        add("Shoes", "EF555666772TH");
        add("Book", "EA123456785TH");
        swipe(0);
        // The swipe turns row 0 into an undo row; its undo button restores the item in place.
        row(0).findViewById(R.id.undo_row_undobutton).performClick();
        assertEquals("Shoes (EF555666772TH)", text(0, R.id.text));

        swipe(0);
        assertEquals(slide.getString(R.string.undo_row_text), text(0, R.id.undo_row_texttv));
        // Three seconds on the main looper let the undo row expire; after settling, Shoes is
        // deleted and Book moves up to row 0.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        App.settle();
        assertEquals(1, list().getCount());
        assertEquals("Book (EA123456785TH)", text(0, R.id.text));
        assertFalse(db.itemExists("EF555666772TH"));
    }

    @Test
    public void newBoardMessagesShowTheBadgeAndTheLogoOpensThem() {
        View logo = slide.findViewById(R.id.logo);
        // The badge is the logo's next sibling in its parent, visible at start when the board
        // holds new messages.
        View badge = ((ViewGroup) logo.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        logo.performClick();

        BoardActivity board = App.follow(slide, BoardActivity.class);
        ListView messages = (ListView) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, messages.getCount());
    }

    @Test
    public void searchFiltersTheRows() {
        add("Shoes", "EF555666772TH");
        add("Book", "EA123456785TH");
        EditText search = (EditText) slide.findViewById(R.id.inputSearch);
        // The filter runs as the text changes and ignores case: "shoe" keeps only Shoes, and
        // clearing the text brings both rows back.
        search.setText("shoe");
        assertEquals(1, list().getCount());
        assertEquals("Shoes (EF555666772TH)", text(0, R.id.text));
        search.setText("");
        assertEquals(2, list().getCount());
    }
}
