package com.lorvezo.lazylist.gcmservice;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Token refresh is delegated to TrackRegistrationIntentService, which fetches and reports the new
 * token.
 */
public class TrackInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, TrackRegistrationIntentService.class);
        startService(intent);
    }
}
