package com.lorvezo.lazylist;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Values shared by the screens and services. The keys, user and addresses come from the
 * settings file that ships with the app (settings.properties beside this class); Register()
 * loads it once.
 */
public class CommonUtilities {

    private static final Properties settings = new Properties();

    public static String UserID = "";
    public static String UserPass = "";
    public static String KeyHeader = "";
    public static String SENDER_ID = "";
    public static String SERVER_URL = "";
    public static String SERVICES_URL = "";
    public static String FACEBOOK_APP_ID = "";
    public static String MapKeys = "";
    public static String base64EncodedKey = "";
    public static int limitAddCount;
    public static int RateF;
    public static int RateA;
    public static int RateB;

    public static int NotificationID;
    public static boolean NotificationUpdate;
    public static boolean GCMIDCharge;
    public static boolean databaseCreated;
    public static boolean fetchRunning;
    public static boolean stayOnStart;
    public static boolean isDebug;
    public static boolean fetchOnResume;
    public static boolean fullFetchRequested;
    public static boolean addItemRequested;
    public static String searchText = "";
    public static String addItemName = "";
    public static String addItemBarcode = "";
    public static int appTheme;
    public static int listTopOffset;
    public static int listFirstPosition;
    public static int badgeAnimationCount;

    /** Loads the settings file, once. */
    public static synchronized void Register() {
        if (!settings.isEmpty()) {
            return;
        }
        try (InputStream in = CommonUtilities.class.getResourceAsStream("settings.properties")) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("settings.properties cannot be read", e);
        }
    }

    /** The value of a settings key, empty when the file has none. */
    public byte[] getKeyRef(String key) {
        Register();
        return settings.getProperty(key, "").getBytes(StandardCharsets.UTF_8);
    }

    /** The service password. */
    public byte[] getKeyData() {
        return getKeyRef("Password");
    }

    /** The key sent in the PublicKeySoapHeader of each service call. */
    public byte[] getKeyHeader() {
        return getKeyRef("HeaderKey");
    }
}
