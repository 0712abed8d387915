/*
 * Turns incoming push messages about tracked items into localized status notifications.
 * onMessageReceived applies the stored language and loads credentials into CommonUtilities if none
 * are loaded yet. It then splits the message into item key, status code and optional delivery
 * code, and looks the item up in the local database. Only when the item is found does it map the
 * codes to text and call showNotification. showNotification posts one notification per item, keyed
 * by a number cut from the item id. On newer platforms it also appends each status to the static
 * notificationHistory, so later messages for the same item list every earlier status in an
 * inbox-style view.
 */
package com.lorvezo.lazylist.gcmservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.lorvezo.lazylist.CommonUtilities;
import com.lorvezo.lazylist.DetailActivity;
import com.lorvezo.lazylist.R;
import com.lorvezo.lazylist.TrackDatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrackGcmListenerService extends GcmListenerService {
    private static String soapAction = "http://tempuri.org/SmartPhoneUpdateRegister";
    private static String methodName = "SmartPhoneUpdateRegister";
    private static String namespace = "http://tempuri.org/";
    /**
     * Shared by all calls of showNotification. Each entry has the form
     * "notificationId|itemId|statusText|dd/MM/yyyy,HH:mm", and this class only adds to it.
     */
    public static List<String> notificationHistory = new ArrayList<>();
    private boolean registered = false;
    private String language = "TH";
    int timeout = 1000 * 60 * 5; // timeout 5 Min

    /**
     * Renders each byte as two lowercase hex digits. Masking with 0xFF maps negative bytes to
     * 0–255, and values below 16 get a leading zero, so the bytes 0x0A and 0xFF give "0aff". Null
     * or empty input returns null rather than an empty string.
     */
    private static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Long.toHexString(v));
        }
        return sb.toString();
    }
    /**
     * Takes one of two paths: at or below Honeycomb it posts a plain Notification, and above that
     * it builds a NotificationCompat notification with a large status icon, a tap action opening
     * DetailActivity and an inbox of this item's earlier statuses. On both paths an empty item
     * name makes the trimmed id alone the label, otherwise the label is "name  (id)".
     */
    public static void showNotification(Context context, String itemName, String itemId, String statusText, String statusCode, String deliveryCode) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.ic_stat_gcm, statusText, when);
            String title = context.getString(R.string.app_name);
            Intent notificationIntent = new Intent(context, DetailActivity.class);
            if (itemName.trim().equals("")) {
                notificationIntent.putExtra("Noti_Key_Item", itemId.trim());
            } else {
                notificationIntent.putExtra("Noti_Key_Item", itemName.trim() + "  (" + itemId.trim() + ")");
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                // Characters 2 through 10 of the item id, nine in all, become the notification id,
                // which always fits in an int; an id such as "AB123456789TH" gives 123456789. Ids
                // shorter than 11 characters or with non-digits there fall back to 0, so all such
                // items share one notification slot.
                CommonUtilities.NotificationID =  Integer.parseInt(itemId.substring(2,11));
            } catch(Exception e) {
                CommonUtilities.NotificationID = 0;
            }
            TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(context);
            String Opt2 = dbHelper.getConfigColumn("Opt2");
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The Opt2 config value "1" adds sound to lights and vibration; any other value leaves
            // the notification silent.
            if (Opt2.equals("1"))
                notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            else
                notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;

            notificationManager.notify(CommonUtilities.NotificationID, notification);
        } else {
            long when = System.currentTimeMillis();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, DetailActivity.class);
            if (itemName.trim().equals("")) {
                notificationIntent.putExtra("Noti_Key_Item", itemId.trim());
            } else {
                notificationIntent.putExtra("Noti_Key_Item", itemName.trim() + "  (" + itemId.trim() + ")");
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            try {
                CommonUtilities.NotificationID = Integer.parseInt(itemId.substring(2, 11));
            } catch (Exception e) {
                CommonUtilities.NotificationID = 0;
            }

            // The channel id "1" must match the channel created further down for API 26 and later.
            NotificationCompat.Builder notificBuilder = new NotificationCompat.Builder(context,"1");
            int icon;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon = R.drawable.icon_post2;
                notificBuilder.setColor(Color.parseColor("#ED1B24"));
            } else {
                icon = R.drawable.ic_stat_gcm;
            }

            // The large icon comes from statusIcon using the raw status and delivery codes, not
            // the translated text.
            notificBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), statusIcon(statusCode, deliveryCode)));
            notificBuilder.setSmallIcon(icon);
            notificBuilder.setContentText(statusText);
            // This Notification object is never posted on this path; it only gathers the flags and
            // defaults that are copied into the builder below.
            Notification notification = new Notification(icon, statusText, when);

            TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(context);
            String Opt2 = dbHelper.getConfigColumn("Opt2");
            // Using the notification id as the request code with FLAG_UPDATE_CURRENT gives each
            // item its own pending intent and refreshes its extras with each new message. Items
            // that share an id share one intent.
            PendingIntent contentIntent = PendingIntent.getActivity(context,CommonUtilities.NotificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            SimpleDateFormat sdfItem = new SimpleDateFormat("dd/MM/yyyy,HH:mm", Locale.US);
            Date date = new Date();
            String textdate = sdfItem.format(date);

            if (itemName.trim().equals("")) {
                notificBuilder.setContentIntent(contentIntent);
                notificBuilder.setContentText(statusText);
                notificBuilder.setContentTitle(itemId.trim());
                // The entry is added before the inbox is built, so the current status appears as
                // the last line of the list.
                notificationHistory.add(String.valueOf(CommonUtilities.NotificationID) + "|" + itemId.trim() + "|" + statusText + "|" + textdate);
            } else {
                notificBuilder.setContentIntent(contentIntent);
                notificBuilder.setContentText(statusText);
                notificBuilder.setContentTitle(itemName + "  (" + itemId.trim() + ")");
                notificationHistory.add(String.valueOf(CommonUtilities.NotificationID) + "|" + itemId.trim() + "|" + statusText + "|" + textdate);
            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (Opt2.equals("1"))
                notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            else
                notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;

            notificBuilder.setDefaults(notification.defaults);
            notificBuilder.setAutoCancel(true);
            SimpleDateFormat sdfG = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String today =  sdfG.format(new Date());
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            String v;
            String[] dtime;
            int messageCount = 0;

            // Collect every stored message for this notification id; the time is shown alone for today's entries
            for (String entry : notificationHistory) {
                dtime = entry.split("\\|");
                if (dtime[0].equals(String.valueOf(CommonUtilities.NotificationID))) {
                    // Entries with only three fields show the status text alone. Otherwise the
                    // stamp is split at the comma into date and time, and eight tabs separate it
                    // from the status.
                    if (dtime.length > 3) {
                        String[] gtime = dtime[3].split("\\,");
                        if (gtime[0].equals(today)) {
                            v = dtime[2] + "\t\t\t\t\t\t\t\t" + gtime[1].trim();
                        } else {
                            v = dtime[2] + "\t\t\t\t\t\t\t\t" + gtime[0].trim() + "  " + gtime[1].trim();
                        }
                    } else {
                        v = dtime[2];
                    }
                    inboxStyle.addLine(v);
                    messageCount += 1;
                }
            }

            notificBuilder.setStyle(inboxStyle);
            // The number counts every matched history entry, including the one just added; for
            // example, the third message for an item shows 3.
            notificBuilder.setNumber(messageCount);
            notificBuilder.setAutoCancel(true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(DetailActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            notificBuilder.setContentIntent(contentIntent);
            // Set up the default notification channel for API 26+ devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String defaultChannelId = "1";
                String defaultChannelDescription = "Track and Trace";
                NotificationChannel channel = new NotificationChannel(defaultChannelId,
                        defaultChannelDescription, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(defaultChannelDescription);
                // Creating a channel whose id already exists does not add a second one, so this
                // can run on every message.
                notificationManager.createNotificationChannel(channel);
            }

            // Posting under the same id replaces the item's previous notification, which is how
            // its inbox grows instead of stacking separate notifications.
            notificationManager.notify(CommonUtilities.NotificationID, notificBuilder.build());
        }

        try {
            // Blocks the calling thread for one second after posting on either path; an
            // interruption is ignored.
            Thread.sleep(1000);
        } catch (Exception e) {

        }
    }

    /**
     * Maps a trimmed three-digit status to a drawable. Codes 001 to 010, 014 and 017 give status1;
     * 011 gives status6; 013 gives status8. Code 012 gives status7 when the trimmed delivery code
     * is "S" and status8 otherwise. Any other status gives status55.
     */
    private static int statusIcon(String v, String vx) {
        if (v.trim().equals("001"))
            return R.drawable.status1;
        else if (v.trim().equals("002"))
            return R.drawable.status1;
        else if (v.trim().equals("003"))
            return R.drawable.status1;
        else if (v.trim().equals("004"))
            return R.drawable.status1;
        else if (v.trim().equals("005"))
            return R.drawable.status1;
        else if (v.trim().equals("006"))
            return R.drawable.status1;
        else if (v.trim().equals("007"))
            return R.drawable.status1;
        else if (v.trim().equals("008"))
            return R.drawable.status1;
        else if (v.trim().equals("009"))
            return R.drawable.status1;
        else if (v.trim().equals("010"))
            return R.drawable.status1;
        else if (v.trim().equals("011"))
            return R.drawable.status6;
        else if (v.trim().equals("012"))
            return (vx.trim().equals("S") ? R.drawable.status7 : R.drawable.status8);
        else if (v.trim().equals("013"))
            return R.drawable.status8;
        else if (v.trim().equals("014"))
            return R.drawable.status1;
        else if (v.trim().equals("017"))
            return R.drawable.status1;

        return R.drawable.status55;
    }

    /**
     * Maps a trimmed one-character delivery code to its Delivery_ string in the current locale;
     * for example "S" gives Delivery_S. An unknown code such as "X", or any exception during
     * lookup, yields res_statue_012 instead.
     */
    private String deliveryStatusText(String v) {
        try {
            if (v.trim().equals("S"))
                return getString(R.string.Delivery_S);
            else if (v.trim().equals("F"))
                return getString(R.string.Delivery_F);
            else if (v.trim().equals("G"))
                return getString(R.string.Delivery_G);
            else if (v.trim().equals("0"))
                return getString(R.string.Delivery_0);
            else if (v.trim().equals("1"))
                return getString(R.string.Delivery_1);
            else if (v.trim().equals("2"))
                return getString(R.string.Delivery_2);
            else if (v.trim().equals("3"))
                return getString(R.string.Delivery_3);
            else if (v.trim().equals("4"))
                return getString(R.string.Delivery_4);
            else if (v.trim().equals("5"))
                return getString(R.string.Delivery_5);
            else if (v.trim().equals("6"))
                return getString(R.string.Delivery_6);
            else if (v.trim().equals("7"))
                return getString(R.string.Delivery_7);
            else if (v.trim().equals("8"))
                return getString(R.string.Delivery_8);
            else if (v.trim().equals("9"))
                return getString(R.string.Delivery_9);
            else if (v.trim().equals("A"))
                return getString(R.string.Delivery_A);
            else if (v.trim().equals("B"))
                return getString(R.string.Delivery_B);
            else if (v.trim().equals("C"))
                return getString(R.string.Delivery_C);
            else if (v.trim().equals("D"))
                return getString(R.string.Delivery_D);
            else if (v.trim().equals("H"))
                return getString(R.string.Delivery_H);
            else if (v.trim().equals("I"))
                return getString(R.string.Delivery_I);
            else if (v.trim().equals("J"))
                return getString(R.string.Delivery_J);
            else if (v.trim().equals("K"))
                return getString(R.string.Delivery_K);
            else if (v.trim().equals("L"))
                return getString(R.string.Delivery_L);
            else if (v.trim().equals("M"))
                return getString(R.string.Delivery_M);

            return getString(R.string.res_statue_012);
        } catch (Exception e) {
            return getString(R.string.res_statue_012);
        }
    }

    /**
     * Must run before any getString call in this service so status texts come out in the stored
     * language. A first stored language of "EN" (any case, spaces trimmed) selects en_US, and any
     * other value selects the Thai locale. When no languages are stored, it records "TH" and uses
     * Thai. Both the JVM default locale and the base context's resource configuration are changed.
     */
    private void applyLocale() {
        TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(this);
        String[] l = dbHelper.getLangs();
        Locale loc = new Locale("th", "TH", "TH");
        if (l != null) {
            if (l[0].toUpperCase().trim().equals("EN"))
                loc = new Locale("en", "US");
            else if (l[0].toUpperCase().trim().equals("TH"))
                loc = new Locale("th", "TH", "TH");
            else loc = new Locale("th", "TH", "TH");
        } else dbHelper.insertConfig("TH");
        Locale.setDefault(loc);
        Configuration config = new Configuration();
        config.locale = loc;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Maps a trimmed three-digit status such as "005" to its res_statue_ text. Unlisted codes such
     * as "015" return an empty string, not a fallback text.
     */
    private String statusText(String v) {
        int s = 0;
        if (v.trim().equals("001"))
            s = R.string.res_statue_001;
        else if (v.trim().equals("002"))
            s = R.string.res_statue_002;
        else if (v.trim().equals("003"))
            s = R.string.res_statue_003;
        else if (v.trim().equals("004"))
            s = R.string.res_statue_004;
        else if (v.trim().equals("005"))
            s = R.string.res_statue_005;
        else if (v.trim().equals("006"))
            s = R.string.res_statue_006;
        else if (v.trim().equals("007"))
            s = R.string.res_statue_007;
        else if (v.trim().equals("008"))
            s = R.string.res_statue_008;
        else if (v.trim().equals("009"))
            s =  R.string.res_statue_009;
        else if (v.trim().equals("010"))
            s =  R.string.res_statue_010;
        else if (v.trim().equals("011"))
            s =  R.string.res_statue_011;
        else if (v.trim().equals("012"))
            s =  R.string.res_statue_012;
        else if (v.trim().equals("013"))
            s =  R.string.res_statue_013;
        else if (v.trim().equals("014"))
            s = R.string.res_statue_014;
        else if (v.trim().equals("017"))
            s = R.string.res_statue_017;
        else
            return "";

        return getString(s);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = "";
        Log.i("GCMIntentService", "Received message");
        // The locale is applied first so the status strings resolved below use the stored
        // language.
        applyLocale();

        // Messages carrying an "ll" key skip all item handling and go to the base class.
        if (data.containsKey("ll")){
            super.onMessageReceived(from,data);
            return;
        }
        Context context = getBaseContext();
        message = data.getString("message");

        // Credentials and service settings are loaded only while UserID is still empty. An
        // encoding failure keeps whatever fields were set before it and carries on.
        if (CommonUtilities.UserID.equals("")) {
            try {
                CommonUtilities.Register();
                CommonUtilities localObject = new CommonUtilities();
                CommonUtilities.KeyHeader = toHexString(localObject.getKeyHeader());
                CommonUtilities.UserID = new String(localObject.getKeyRef("UserName"), "UTF-8");
                CommonUtilities.UserPass = new String(localObject.getKeyData(), "UTF-8");

                CommonUtilities.SENDER_ID = new String(localObject.getKeyRef("GMCSenderID"), "UTF-8");
                CommonUtilities.SERVER_URL = new String(localObject.getKeyRef("SERVERURL"), "UTF-8");

                CommonUtilities.SERVICES_URL = new String(localObject.getKeyRef("URLWebServices"), "UTF-8");
                CommonUtilities.SERVICES_URL = CommonUtilities.SERVICES_URL.replace("co.th", "com");

                CommonUtilities.limitAddCount = Integer.parseInt(new String(localObject.getKeyRef("LimitAddCount"), "UTF-8"));
                CommonUtilities.RateF = Integer.parseInt(new String(localObject.getKeyRef("RateF"), "UTF-8"));
                CommonUtilities.RateA = Integer.parseInt(new String(localObject.getKeyRef("RateA"), "UTF-8"));
                CommonUtilities.RateB = Integer.parseInt(new String(localObject.getKeyRef("RateB"), "UTF-8"));

                CommonUtilities.base64EncodedKey = new String(localObject.getKeyRef("Base64EncodedPublicKey"), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }

        // For example, "AB123456789TH|012|S" splits into three fields, and the first is the lookup
        // key for both the ItemID and ItemName columns of HistoryItem.
        String msgArry[] = message.split("\\|");
        TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(this);
        String[] itemId = dbHelper.queryItemColumn("HistoryItem", "ItemID", msgArry[0].trim());
        String[] itemName = dbHelper.queryItemColumn("HistoryItem", "ItemName", msgArry[0].trim());

        // Messages for items not in the local history post nothing and change nothing in the
        // database.
        if (itemId != null && itemId.length > 0) {
            String d2d = "";
            String etdStatus = msgArry[1].trim();
            // Only a three-character second field is treated as a status code; anything else is
            // shown verbatim as the notification text. Status 012 with a delivery code takes its
            // text from deliveryStatusText and passes that code on for the icon. Every other code,
            // or 012 without a third field, uses statusText, which may return an empty string.
            if (msgArry[1].trim().length() == 3) {
                if (msgArry.length > 2) {
                    if (etdStatus.equals("012")) {
                        msgArry[1] =  deliveryStatusText(msgArry[2].trim());
                        d2d = msgArry[2].trim();
                    } else
                        msgArry[1] = statusText(etdStatus);
                } else
                    msgArry[1] = statusText(etdStatus);
            }

            showNotification(context, itemName[0], itemId[0], msgArry[1].trim(), etdStatus, d2d);
            // Runs after the notification is posted, and only for items found in the database.
            dbHelper.incrementItemOpt2(itemId[0].trim());
        }

        // Cleared on every message without the "ll" key, whether or not an item matched.
        CommonUtilities.NotificationUpdate = false;
    }
}
