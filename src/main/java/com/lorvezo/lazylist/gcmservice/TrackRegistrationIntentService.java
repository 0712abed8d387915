/*
 * Refreshes the push registration. Each intent fetches an Instance ID token, reloads the user
 * name, password, sender id and server URL into CommonUtilities, and stores the token in the local
 * database. Only when the stored registration id actually changes does it send a
 * SmartPhoneUpdateRegister SOAP request. That request carries the credentials, device id and new
 * token, plus a header holding CommonUtilities.KeyHeader. A reply whose first property contains
 * "successful", in any letter case, stamps Opt2 in the database.
 */
package com.lorvezo.lazylist.gcmservice;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.lorvezo.lazylist.CommonUtilities;
import com.lorvezo.lazylist.TrackDatabaseHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class TrackRegistrationIntentService extends IntentService {
    private static String soapAction = "http://tempuri.org/SmartPhoneUpdateRegister";
    private static String methodName = "SmartPhoneUpdateRegister";
    private static String namespace = "http://tempuri.org/";
    private static final String tag = "TrackRegistrationIntentService";
    private boolean registered = false;
    private String language = "TH";
    /**
     * Passed to HttpTransportSE as its timeout: 1000 × 60 × 5 = 300000 ms.
     */
    int timeout = 1000 * 60 * 5; // timeout 5 Min

    public TrackRegistrationIntentService() {
        super(tag);
    }
    /**
     * Returns true only when the stored registration id differs after the write, and then sets
     * GCMIDCharge. An empty token is not written, so it returns false. Any exception, such as a
     * null stored id, also returns false.
     */
    public boolean updateToken(String token) {
        try {
            TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(this);
            String previousId = dbHelper.getRegisterId().trim();

            if (!token.equals(""))
                dbHelper.updateRegisterId(token);

            if (previousId.equals(dbHelper.getRegisterId().trim()))
                return false;
            CommonUtilities.GCMIDCharge = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The token is requested with SENDER_ID as it stands before the reload just below.
            String token = InstanceID.getInstance(this).getToken(CommonUtilities.SENDER_ID, "GCM", null);
            try {
                CommonUtilities.Register();
                CommonUtilities utility = new CommonUtilities();
                CommonUtilities.SENDER_ID = new String(utility.getKeyRef("GMCSenderID"), "UTF-8");
                CommonUtilities.SERVER_URL = new String(utility.getKeyRef("SERVERURL"), "UTF-8");
                CommonUtilities.UserID = new String(utility.getKeyRef("UserName"), "UTF-8");
                CommonUtilities.UserPass = new String(utility.getKeyData(), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // The SOAP call runs only when the token actually changed, on this worker thread, so
            // the service stays until it is sent.
            if (updateToken(token))
                new SendRegistrationTask().doInBackground();
        } catch (IOException e) {
            Log.d(tag, "Failed to complete token refresh", e);
        }
    }

    public class SendRegistrationTask extends AsyncTask {
        String tag = "";
        Object result = null;

        @Override
        protected Object doInBackground(Object... params) {
            try {
                TrackDatabaseHelper dbHelper = new TrackDatabaseHelper(TrackRegistrationIntentService.this);
                String regId = dbHelper.getRegisterId();
                String deviceId = dbHelper.getDeviceId();
                dbHelper.setRun(true);

                SoapObject request = new SoapObject(namespace, methodName);
                request.addProperty("user", CommonUtilities.UserID.trim());
                request.addProperty("password", CommonUtilities.UserPass.trim());
                request.addProperty("deviceType","ANDROID");
                request.addProperty("deviceid",deviceId.trim());
                request.addProperty("tokenkey","");
                request.addProperty("newtokenkey",regId);
                request.addProperty("itemid","");
                Element[] header = new Element[1];

                header[0] = new Element();
                header[0].setName("PublicKeySoapHeader");
                header[0].setNamespace(namespace);
                Element element = new Element();
                element.setName("PublicXmlKey");
                element.setNamespace(namespace);
                element.addChild(Node.TEXT,CommonUtilities.KeyHeader);
                header[0].addChild(Node.ELEMENT,element);

                // 110 = SOAP 1.1
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;
                envelope.headerOut = header;

                HttpTransportSE aht = new HttpTransportSE(CommonUtilities.SERVICES_URL, timeout);
                aht.call(soapAction, envelope);

                SoapObject response = null;
                response = (SoapObject) envelope.bodyIn;
                // Success is a case-insensitive substring match on the first property of the reply
                // body; any other reply stores nothing.
                if (response != null && response.getProperty(0).toString().toLowerCase().indexOf("successful") > -1) {
                    TrackDatabaseHelper dbHelper2 = new TrackDatabaseHelper(TrackRegistrationIntentService.this);
                    dbHelper2.updateOpt2Timestamp();
                }
            } catch (Exception e) {
            }

            return null;
        }
    }
}
