package com.lorvezo.lazylist;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.Socket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** Runs the app as a user does: the tracking service stand-in, then StartMain from the launcher. */
final class App {

    private App() {
    }

    /** Starts the tracking service stand-in and gives the device the id a phone has. */
    static void serve() throws Exception {
        trackservice.TrackService.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2a9c1d7e6b5a40");
    }

    /** Keeps the stand-in, which serves one connection at a time, busy until the socket is closed. */
    static Socket hold() throws Exception {
        URL service = new URL(new String(new CommonUtilities().getKeyRef("URLWebServices"), "UTF-8"));
        return new Socket(service.getHost(), service.getPort());
    }

    /** StartMain as Android launches the manifest's launcher activity. */
    static StartMain launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(StartMain.class, launch).setup().get();
    }

    /** A first start: picks the language row (0 Thai, 1 English) and opens the list screen. */
    static MainActivitySlide start(int languageRow) throws Exception {
        serve();
        StartMain start = launch();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(languageRow);
        return follow(start, MainActivitySlide.class);
    }

    /** Builds the activity that {@code from} started last, as Android would, and lets it settle. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        T activity = Robolectric.buildActivity(type, next).setup().get();
        settle();
        return activity;
    }

    /** Adds an item through the list's add button and dialog (name, then number), and settles. */
    static void add(MainActivitySlide slide, String name, String number) {
        slide.findViewById(R.id.btnAddSite).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] typed = { name, number };
        int i = 0;
        for (View v : dialog.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD)) {
            if (v instanceof EditText) {
                ((EditText) v).setText(typed[i++]);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Lets the background tasks (real threads) and the main looper run for a while. */
    static void settle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
