// Replacement for the Parse LiveQuery client: one subscription of a ParseLiveQueryClient; the
// objects the server reports for its query reach the callbacks on the main thread.
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionHandling<T extends ParseObject> {

    /** What happened to an object, as the server's event "op" names it. */
    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    public interface HandleEventsCallback<T extends ParseObject> {

        void onEvents(ParseQuery<T> query, Event event, T object);
    }

    final ParseQuery<T> query;
    final int requestId;
    private final List<HandleEventsCallback<T>> eventsCallbacks = new CopyOnWriteArrayList<>();

    SubscriptionHandling(ParseQuery<T> query, int requestId) {
        this.query = query;
        this.requestId = requestId;
    }

    public SubscriptionHandling<T> handleEvents(HandleEventsCallback<T> callback) {
        eventsCallbacks.add(callback);
        return this;
    }

    void dispatch(Event event, T object) {
        for (HandleEventsCallback<T> callback : eventsCallbacks) callback.onEvents(query, event, object);
    }
}
