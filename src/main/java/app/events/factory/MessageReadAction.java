/*
 * Completes the setRead request that MessageEventFactory posts for unread messages without a
 * confId. On an OK response it sets the event to state 2 and calls retry with saveContext; on any
 * other response it marks the event failed with the status code.
 */
package app.events.factory;

import android.content.Context;

import app.http.HttpRequestAsyncTask;

import unique.packagename.events.data.EventData;
import unique.packagename.http.HttpActionResponse;

public class MessageReadAction extends HttpRequestAsyncTask {

    public final EventData event;
    public final Context saveContext;

    public MessageReadAction(MessageEventFactory messageEventFactory, Context context,
                             EventData readEvent, Context saveContext) {
        super(context);
        event = readEvent;
        this.saveContext = saveContext;
    }

    @Override
    public void onResult(HttpActionResponse response) {
        if (response.getStatus() == HttpActionResponse.Status.OK) {
            // the server accepted the read mark, store the new state
            event.state = 2;
            event.retry(saveContext);
        } else {
            // A response code such as 500 leaves the state unchanged and is recorded as "500".
            event.markFailed(saveContext, Integer.toString(response.getStatusCode()));
        }
    }
}
