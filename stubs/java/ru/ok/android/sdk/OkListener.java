// Stand-in for OK SDK OkListener: the outcome of an OK sign-in or request.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
    void onSuccess(JSONObject json);

    void onError(String error);
}
