/*
 * Drives the detail screen end to end through App: start in a language, add an item, tap its list
 * row and follow the DetailActivity that the tap starts. The helpers flatten views into "text|"
 * strings, so each test compares a whole row or dialog as one string. push() delivers a message to
 * TrackGcmListenerService the way the push service hands it over. App.start also starts the
 * tracking service that the app fetches from, and a test can stop and restart it with
 * TrackService.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.lorvezo.lazylist.gcmservice.TrackGcmListenerService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackservice.TrackService;

/** The detail screen, reached from the list: StartMain, add an item, tap its row. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /** Taps the list row holding number and follows to the detail screen. */
    static DetailActivity open(MainActivitySlide slide, String number) {
        // Rows are built fresh from the adapter rather than taken from the screen, so every row is
        // matched on its full text even if it is not laid out.
        ListView list = (ListView) slide.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row).contains(number)) {
                list.performItemClick(row, i, i);
            }
        }
        return App.follow(slide, DetailActivity.class);
    }

    /**
     * Shortcut for a fresh start with one item: the language row, then the name and number as
     * typed into the add dialog.
     */
    static DetailActivity open(int language, String name, String number) throws Exception {
        MainActivitySlide slide = App.start(language);
        App.add(slide, name, number);
        return open(slide, number);
    }

    /** The texts of a view and its children; a shown bitmap as [its drawable] or [its byte count]. */
    static String text(View v) {
        // Hidden views and all their children contribute nothing, so only what a user could see is
        // compared.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Each text ends with "|", so an empty text still shows as "|" and neighbouring fields
        // stay apart.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            String image = shadowOf(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap()).getDescription();
            // The regex drops everything up to "Bitmap for " along with an optional
            // "resource:package/" prefix, and everything from " scaled" or a newline onward. What
            // remains is a resource name such as "status7" or a created bitmap's "102 bytes".
            return "[" + image.replaceAll("(?s).*Bitmap for (resource:\\S*/)?|( scaled|\n).*", "") + "]|";
        }
        String s = "";
        // Other views are walked depth-first and their children's texts are joined in order; a
        // leaf that is not a TextView or bitmap image gives an empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    static String row(DetailActivity detail, int i) {
        ListView list = (ListView) detail.findViewById(R.id.list);
        return text(list.getAdapter().getView(i, null, list));
    }

    static String tap(DetailActivity detail, int i) {
        ListView list = (ListView) detail.findViewById(R.id.list);
        // Returns the text of the newest dialog, which the row click is expected to open.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** A push message for a stored item, as the push service hands it over. */
    static void push(String message) {
        // create() followed by startCommand(0, 1) runs the service as if it were started once with
        // no flags; the message fields are separated by "|" and begin with the tracking number.
        Robolectric.buildService(TrackGcmListenerService.class, new Intent().putExtra("message", message))
                .create().startCommand(0, 1);
    }

    @Test
    public void historyInThaiNewestFirstBySetting() throws Exception {
        MainActivitySlide slide = App.start(0);
        // Flipping the detail-order switch before adding the item makes row 0 the newest scan, the
        // delivery row with the arrow image, and row 5 the oldest.
        SettingActivityTest.settings(slide).findViewById(R.id.switchDetailOrder).performClick();
        App.add(slide, "Gift", "EA123456785TH");
        DetailActivity detail = open(slide, "EA123456785TH");

        assertEquals("Gift (EA123456785TH)", detail.getTitle().toString());
        assertEquals(6, ((ListView) detail.findViewById(R.id.list)).getCount());
        assertEquals("[status7]|ผู้รับได้รับเรียบร้อย|เชียงใหม่ (50000)|ศุกร์ 03 พฤษภาคม 2567|[arrow]|", row(detail, 0));
        assertEquals("[status6]|อยู่ระหว่างการนำจ่าย|เชียงใหม่ (50000)|ศุกร์ 03 พฤษภาคม 2567 08:30 น.|", row(detail, 1));
        assertEquals("[status1]|รับฝาก|บางรัก (10500)|พุธ 01 พฤษภาคม 2567 09:15 น.|", row(detail, 5));
    }

    @Test
    public void refreshByAutoPullAndMenu() throws Exception {
        MainActivitySlide slide = App.start(1);
        // The item is added while the tracking service is stopped, and the service is restarted
        // before the push so the fetches that follow can reach it.
        TrackService.stop();
        App.add(slide, "Shoes", "EF555666772TH");
        TrackService.start();
        push("EF555666772TH|007");
        DetailActivity detail = open(slide, "EF555666772TH");

        // The toast and the three rows show that the history was fetched after the item was added
        // while the service was down.
        assertEquals("Update complete", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((ListView) detail.findViewById(R.id.list)).getCount());
        assertEquals("[status1]|Accept|Chatuchak (10900)|Friday, May 10, 2024 04:20 PM|", row(detail, 0));
        assertEquals("[status3]|In transit|Bangkok Mail Center (10020)|Saturday, May 11, 2024 02:15 AM|", row(detail, 2));

        ShadowToast.reset();
        View list = detail.findViewById(R.id.list);
        // A touch down at y 0 followed by a move to y 2000 is a long downward pull on the list,
        // which triggers a refresh. The toast is reset before each step so each assertion sees
        // only its own update.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        App.settle();
        assertEquals("Update complete", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Options item 0 is the manual refresh.
        shadowOf(detail).clickMenuItem(0);
        App.settle();
        assertEquals("Update complete", ShadowToast.getTextOfLatestToast());

        detail.onBackPressed();
        MainActivitySlide back = App.follow(detail, MainActivitySlide.class);
        ListView items = (ListView) back.findViewById(R.id.list);
        // Back leads to a rebuilt list whose first row shows the fetched status.
        assertTrue(text(items.getAdapter().getView(0, null, items)).contains("In transit"));
    }

    @Test
    public void noticePopupForCardedAndCustoms() throws Exception {
        MainActivitySlide slide = App.start(1);
        App.add(slide, "Box", "RB111222332TH");
        App.add(slide, "Parcel", "CP987654326CN");

        open(slide, "RB111222332TH");
        Dialog popup = ShadowDialog.getLatestDialog();
        // Opening this item shows its notice popup, and the close button dismisses it.
        assertTrue(text(popup.getWindow().getDecorView()).contains("Carded, Address not clear, No Recipient"));
        popup.findViewById(R.id.ib_close).performClick();
        assertFalse(popup.isShowing());

        open(slide, "CP987654326CN");
        // An item with a customs status gets the popup with the customs text instead.
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("To Customs Status, Customers can check the details in this link."));
    }

    @Test
    public void deliveryAndRemarkDialogs() throws Exception {
        MainActivitySlide slide = App.start(0);
        App.add(slide, "Gift", "EA123456785TH");
        App.add(slide, "Vase", "EB444555662TH");

        // In the default oldest-first order the delivery is row 5. Tapping it opens the delivery
        // dialog with status, date, time, recipient and the signature bitmap, which shows up as
        // its byte count.
        assertEquals("การนำจ่าย|  สถานะ: ผู้รับได้รับเรียบร้อย|  วันที่: ศุกร์ 03 พฤษภาคม 2567|  เวลา: 11:42:00 น.|"
                + "  ผู้รับ: Somchai J.|[102 bytes]|ปิด|", tap(open(slide, "EA123456785TH"), 5));
        DetailActivity vase = open(slide, "EB444555662TH");
        // With no recipient stored, the recipient text is empty and the nosignature drawable is
        // shown; row 1 of this item opens the remark dialog instead.
        assertEquals("การนำจ่าย|  สถานะ: ผู้รับได้รับเรียบร้อย|  วันที่: จันทร์ 13 พฤษภาคม 2567|  เวลา: 15:05:00 น.|"
                + "  ผู้รับ: |[nosignature]|ปิด|", tap(vase, 2));
        assertEquals("หมายเหตุ|   สิ่งของประกันภัย||ปิด|", tap(vase, 1));
    }

    @Test
    public void mapShowsThePostOffices() throws Exception {
        DetailActivity detail = open(1, "Gift", "EA123456785TH");
        // Options item 2 opens MapV2Activity for this number.
        shadowOf(detail).clickMenuItem(2);
        MapV2Activity map = App.follow(detail, MapV2Activity.class);

        MapFragment fragment = (MapFragment) map.getFragmentManager().getFragments().get(0);
        // Six markers are expected, one per scan with office coordinates, added in scan order
        // starting from the oldest.
        assertEquals(6, fragment.map.markers.size());
        assertEquals("Bang Rak (10500)", fragment.map.markers.get(0).options.title);
        assertEquals(98.9853, fragment.map.markers.get(5).options.position.longitude, 1e-6);
    }

    @Test
    public void shareOffersTheTextAndTheImageOfTheNewestScanInEitherOrder() throws Exception {
        MainActivitySlide slide = App.start(1);
        App.add(slide, "Gift", "EA123456785TH");
        DetailActivity detail = open(slide, "EA123456785TH");
        // The write permission and the two registered SEND handlers let the share write its image
        // to external storage and offer a mail intent.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String app : new String[] {"com.android.mms", "com.google.android.gm"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            shadowOf(detail.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        // Options item 3 shares through a chooser that wraps the text intent and lists the mail
        // intent first among its initial intents.
        shadowOf(detail).clickMenuItem(3);

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent mail = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Tracking number: EA123456785TH\r\n==================== \r\nStatus: Successful\r\n"
                + "Location: Chiang Mai (50000)\r\nDelivery date: Friday, May 3, 2024\r\nDelivery time: 11:42:00\r\n"
                + "Received by: Somchai J.\r\n\r\nTracking: http://status.parcels.example/RLink?id=EA123456785TH&name=Gift \r\n\r\n",
                text.getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(Environment.getExternalStorageDirectory(), "tracking.jpg");
        // The image of the newest scan is written to tracking.jpg in external storage and attached
        // to the mail intent by file URI.
        assertTrue(image.length() > 0);
        assertEquals("file://" + image, mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // After switching to newest-first order the shared text is unchanged, so the share
        // describes the newest scan in either list order.
        SettingActivityTest.settings(slide).findViewById(R.id.switchDetailOrder).performClick();
        DetailActivity newestFirst = open(slide, "EA123456785TH");
        shadowOf(newestFirst).clickMenuItem(3);
        Intent newestFirstText = shadowOf(newestFirst).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text.getStringExtra(Intent.EXTRA_TEXT), newestFirstText.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyLinkAlsoFromANotification() throws Exception {
        DetailActivity detail = open(1, "Gift", "EA123456785TH");
        // Options item 4 copies the item's tracking link to the clipboard.
        shadowOf(detail).clickMenuItem(4);
        assertEquals("http://status.parcels.example/RLink?id=EA123456785TH&name=Gift", clip(detail));

        // The push posts a notification, and its content intent is used to build a second
        // DetailActivity, as a tap on the notification would.
        push("EA123456785TH|012|S");
        NotificationManager notifications = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        DetailActivity fromNotification = Robolectric.buildActivity(DetailActivity.class, tapped).setup().get();
        App.settle();
        ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        shadowOf(fromNotification).clickMenuItem(4);
        assertEquals("http://status.parcels.example/RLink?id=EA123456785TH&name=Gift", clip(fromNotification));
    }

    @Test
    public void backByMenuAndKeyReturnsToTheList() throws Exception {
        DetailActivity detail = open(1, "Gift", "EA123456785TH");
        // Options item 1 and the back key each start MainActivitySlide.
        shadowOf(detail).clickMenuItem(1);
        assertEquals(MainActivitySlide.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.onBackPressed();
        assertEquals(MainActivitySlide.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
