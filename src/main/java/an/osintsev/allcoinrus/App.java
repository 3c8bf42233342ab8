package an.osintsev.allcoinrus;

import android.app.Application;

import com.parse.Parse;

/**
 * Connects the Parse client once for the whole app (the server address and keys come from string resources) and
 * fills MyCode's coin id lists.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(parseConfiguration().build());
        MyCode.LoadLists(this);
    }

    protected Parse.Configuration.Builder parseConfiguration() {
        return new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url));
    }
}
