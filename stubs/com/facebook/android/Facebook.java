// Stand-in for Facebook's legacy SDK session: authorize signs in one local account at once,
// with no network and no dialog.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
    private String accessToken;
    private long accessExpires;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        accessToken = "local";
        accessExpires = 0;
        listener.onComplete(new Bundle());
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** A token with expiry 0 never expires. */
    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }
}
