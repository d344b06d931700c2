package app.events.factory;

import android.content.Context;

import app.http.HttpRequestAsyncTask;

import unique.packagename.events.data.EventData;
import unique.packagename.http.HttpActionResponse;

/**
 * Handles the setRead result for one message. The first context goes to the task, and the last is
 * used to save the event.
 */
public class MessageReadAction extends HttpRequestAsyncTask {

    public final EventData event;
    public final Context context2;

    public MessageReadAction(MessageEventFactory messageEventFactory, Context context,
                             EventData readEvent, Context context1) {
        super(context);
        event = readEvent;
        context2 = context1;
    }

    @Override
    public void onResult(HttpActionResponse response) {
        // Any other response stores the HTTP code as the error through markFailed.
        if (response.getStatus() == HttpActionResponse.Status.OK) {
            // the server accepted the read mark, store the new state
            event.state = 2;
            event.retry(context2);
        } else {
            event.markFailed(context2, Integer.toString(response.getStatusCode()));
        }
    }
}
