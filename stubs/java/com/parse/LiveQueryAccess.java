// Helper for the LiveQuery client replacement (com.parse.livequery): reads what parse-android
// 1.17.3 keeps package-private - the initialized client's application id, client key and
// server URL, a query's class name and "where" constraints in REST form - and turns an event's
// JSON object into a ParseObject.
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveQueryAccess {

    private LiveQueryAccess() {
    }

    private static ParsePlugins plugins() {
        ParsePlugins plugins = ParsePlugins.get();
        if (plugins == null) throw new IllegalStateException("Parse.initialize has not been called");
        return plugins;
    }

    public static String applicationId() {
        return plugins().applicationId();
    }

    public static String clientKey() {
        return plugins().clientKey();
    }

    /** The server URL given to Parse.initialize. */
    public static String server() {
        plugins();
        return ParseRESTCommand.server.toString();
    }

    /** {"className": ..., "where": {...}} of a query, as the REST API takes it. */
    public static JSONObject query(ParseQuery<?> query) throws JSONException {
        JSONObject state = query.getBuilder().build().toJSON(PointerEncoder.get());
        JSONObject json = new JSONObject();
        json.put("className", query.getClassName());
        json.put("where", state.optJSONObject("where") != null ? state.getJSONObject("where") : new JSONObject());
        return json;
    }

    /** A ParseObject filled from an object in REST form (with "className" and "objectId"). */
    public static <T extends ParseObject> T object(JSONObject json, String defaultClassName) {
        return ParseObject.fromJSON(json, json.optString("className", defaultClassName), ParseDecoder.get());
    }
}
