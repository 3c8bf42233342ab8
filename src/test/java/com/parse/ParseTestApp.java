package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import an.osintsev.allcoinrus.R;

/**
 * The tests' Application: grants the network permissions, then connects Parse as the app's App does, to the server
 * of -Dparse.url (default the string resource) without retries. Parse keeps static state between tests, so an earlier
 * test's connection is closed first (package com.parse for that).
 */
public class ParseTestApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        if (Parse.isInitialized()) {
            // the save-eventually queue of a former test is only paused: its onDestroy can fail half-started
            if (Parse.eventuallyQueue != null) Parse.eventuallyQueue.pause();
            Parse.eventuallyQueue = null;
            Parse.destroy();
        }
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(System.getProperty("parse.url", getString(R.string.parse_server_url)))
                .maxRetries(0)
                .build());
    }
}
