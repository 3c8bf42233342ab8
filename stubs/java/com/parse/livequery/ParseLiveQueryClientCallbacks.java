// Replacement for the Parse LiveQuery client: the connection events of a ParseLiveQueryClient,
// called on the main thread.
package com.parse.livequery;

public interface ParseLiveQueryClientCallbacks {

    void onLiveQueryClientConnected(ParseLiveQueryClient client);

    void onLiveQueryClientDisconnected(ParseLiveQueryClient client, boolean userInitiated);

    void onLiveQueryError(ParseLiveQueryClient client, LiveQueryException reason);

    void onSocketError(ParseLiveQueryClient client, Throwable reason);
}
