/*
 * Checks the app's background paths after a normal start: the half-day alarm, a push message
 * handled by TrackGcmListenerService, and a token refresh in TrackInstanceIDListenerService.
 * Services are built and started directly with Robolectric, and results are read from the database
 * helper, the notification manager's shadow and the intents saved in notifications'
 * PendingIntents. Work on real threads is awaited with settleUntil, which stops after 20 rounds
 * and leaves any failure to the assertion that follows.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvezo.lazylist.gcmservice.TrackGcmListenerService;
import com.lorvezo.lazylist.gcmservice.TrackInstanceIDListenerService;
import com.lorvezo.lazylist.gcmservice.TrackRegistrationIntentService;

import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

/** The alarm, push messages and the token, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TrackDatabaseHelper db = new TrackDatabaseHelper(app);
    private final ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));

    /** Background work runs on real threads: settles until it is done (at most 20 rounds). */
    private static void settleUntil(BooleanSupplier done) {
        // The condition is checked before each round, so a condition that is already true costs no
        // settle.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            App.settle();
        }
    }

    /** App.start in English, then the user adds "Gift" EA123456785TH with notify on (the default). */
    private void startWithGift() throws Exception {
        App.add(App.start(1), "Gift", "EA123456785TH");
        // Waits until the item is counted among recent items, so later steps find it stored.
        settleUntil(() -> db.countRecentItems() > 0);
    }

    private String giftCount() {
        // The push test expects "1" here after a push and "0" once the detail screen has opened.
        return db.queryItemColumn("HistoryItem", "Opt2", "EA123456785TH")[0];
    }

    @Test
    public void alarmRefreshesTheRegistrationPollsTheBoardAndNotifies() throws Exception {
        startWithGift();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
        // Half a day on: the registration stamp is old and board messages 2 and 3 are new.
        db.getWritableDatabase().execSQL("UPDATE HistoryConfig SET Opt2 = '20000101000000', Opt3 = '1'");
        // The held socket keeps the alarm's calls waiting, so the wake lock can be seen held
        // mid-work before the socket is closed.
        Socket held = App.hold();
        alarms.fireAlarm(alarm);
        App.settle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld()); // while the calls wait on the service
        held.close();
        settleUntil(() -> notes.size() > 0 && !lock.isHeld());
        assertFalse(lock.isHeld());

        // The registration stamp was renewed, and the last board message seen moved from 1 to 3.
        assertNotEquals("20000101000000", db.getOpt2Config());
        assertEquals("3", db.getOpt3Config());
        Notification n = notes.getAllNotifications().get(0);
        assertEquals("New message", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("1", n.getChannelId());
        assertEquals("Track and Trace", app.getSystemService(NotificationManager.class).getNotificationChannel("1").getName());
        // The notification's saved intent builds BoardActivity as a tap would.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        BoardActivity board = Robolectric.buildActivity(BoardActivity.class, tap).setup().get();
        ListView list = (ListView) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(5, list.getCount()); // 3 stored at the start, 2 by the poll
    }

    @Test
    public void pushPostsTheItemsNotificationAndItsTapRefreshesTheItem() throws Exception {
        startWithGift();
        // The sender goes in "from", and the item number plus a status code, split by a bar, in
        // "message".
        Intent push = new Intent(app, TrackGcmListenerService.class)
                .putExtra("from", "1234").putExtra("message", "EA123456785TH|011");
        Robolectric.buildService(TrackGcmListenerService.class, push).create().startCommand(0, 1);

        // Here the notification id is 123456785, the digits of EA123456785TH.
        Notification n = notes.getNotification(123456785);
        // The title puts two spaces between name and number, unlike the list rows' single space.
        assertEquals("Gift  (EA123456785TH)", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Awaiting collection at post office", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_post2, n.getSmallIcon().getResId());
        assertEquals("1", giftCount());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("Gift  (EA123456785TH)", tap.getStringExtra("Noti_Key_Item"));
        // Opening the detail from the tap must bring the count back to "0", which is awaited with
        // settleUntil.
        Robolectric.buildActivity(DetailActivity.class, tap).setup();
        settleUntil(() -> giftCount().equals("0"));
        assertEquals("0", giftCount());
    }

    @Test
    public void tokenRefreshStartsTheRegistration() throws Exception {
        App.start(1);
        // Services the start launched are cleared, so the next one read is the one the token
        // refresh starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(TrackInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent next = shadowOf(app).getNextStartedService();
        // TrackRegistrationIntentServiceTest follows the service on: the token stored and reported.
        assertEquals(TrackRegistrationIntentService.class.getName(), next.getComponent().getClassName());
    }
}
