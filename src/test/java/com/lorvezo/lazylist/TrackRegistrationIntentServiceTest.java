/*
 * Checks the registration service that App.start(1) launches. The InstanceID token must always
 * reach the local database. It is reported to TrackService under the device id, and Opt2 is
 * stamped, only when the service answers. runRegistration finds the registration intent among the
 * started services and runs it synchronously, then reads the token InstanceID keeps for the app.
 */
package com.lorvezo.lazylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.lorvezo.lazylist.gcmservice.TrackRegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackservice.TrackService;

@RunWith(RobolectricTestRunner.class)
public class TrackRegistrationIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TrackDatabaseHelper db = new TrackDatabaseHelper(app);

    /**
     * Runs the registration service StartMain started, with the Opt2 timestamp cleared first; the
     * report is made before the service's work returns, so nothing is left to settle.
     */
    private String runRegistration(boolean serviceUp) throws Exception {
        App.start(1);
        // Emptying Opt2 first means any 14-character value found later was written by this run.
        db.getWritableDatabase().execSQL("UPDATE HistoryConfig SET Opt2 = ''");
        if (!serviceUp) {
            TrackService.stop();
        }
        Intent started;
        // Skips other services App.start queued; if none is the registration service, the queue
        // runs dry and started.getComponent() throws NullPointerException.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!new ComponentName(app, TrackRegistrationIntentService.class).equals(started.getComponent()));
        Robolectric.buildIntentService(TrackRegistrationIntentService.class, started).create().startCommand(0, 1);
        return InstanceID.getInstance(app).getToken(CommonUtilities.SENDER_ID, "GCM", null);
    }

    @Test
    public void tokenIsStoredReportedAndStamped() throws Exception {
        String token = runRegistration(true);
        assertEquals(token, db.getRegisterId());
        // The report is keyed by device id followed by "|".
        assertEquals(token, TrackService.registrations.get(db.getDeviceId() + "|"));
        assertEquals(14, db.getOpt2Config().length());
    }

    @Test
    public void noTimestampWithoutASuccessfulAnswer() throws Exception {
        String token = runRegistration(false);
        assertEquals(token, db.getRegisterId());
        assertEquals("", db.getOpt2Config());
    }
}
