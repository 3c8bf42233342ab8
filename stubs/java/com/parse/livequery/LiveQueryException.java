// Replacement for the Parse LiveQuery client: an error the LiveQuery server reported
// ({"op":"error",...}), passed to ParseLiveQueryClientCallbacks.onLiveQueryError.
package com.parse.livequery;

public class LiveQueryException extends Exception {

    LiveQueryException(String message) {
        super(message);
    }
}
