package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import an.osintsev.allcoinrus.App;

/**
 * The tests' Application: the app's own App, with the network permissions granted first and Parse connected to the
 * server of -Dparse.url (default the string resource) without retries. Parse keeps static state between tests, so an
 * earlier test's connection is closed first (package com.parse for that).
 */
public class ParseTestApp extends App {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        if (Parse.isInitialized()) {
            // the save-eventually queue of a former test is only paused: its onDestroy can fail half-started
            if (Parse.eventuallyQueue != null) Parse.eventuallyQueue.pause();
            Parse.eventuallyQueue = null;
            Parse.destroy();
        }
        super.onCreate();
    }

    @Override
    protected Parse.Configuration.Builder parseConfiguration() {
        String url = System.getProperty("parse.url");
        return super.parseConfiguration().server(url != null ? url : getString(an.osintsev.allcoinrus.R.string.parse_server_url)).maxRetries(0);
    }
}
