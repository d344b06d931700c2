/*
 * Voicemail events only do work in deleteEvent, which marks an unread voicemail as read on the
 * server and saves the new state. notifyEvent and sendEvent do nothing, and fetchEvent,
 * queryEvents, getSender and getEventDao return null. The other methods build VoicemailEventData
 * and its view entry.
 */
package app.events.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.chat.attachment.EventEntry;
import app.chat.attachment.VoicemailEntry;
import app.events.parser.BodyParser;
import app.http.HttpRequestAsyncTask;
import app.http.MarkAsReadHttpAction;
import app.messages.replay.entry.BaseReplayEntry;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.VoicemailEventData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class VoicemailEventFactory implements IEventFactory {

    @Override
    public void notifyEvent (Context context, EventData event, Status status, int statusCode) { }

    @Override
    public EventData fetchEvent(ContentResolver contentResolver, EventData event) {
        return null;
    }

    @Override
    public void deleteEvent(Context context, EventData event) {
        final VoicemailEventData voicemailEvent = (VoicemailEventData)event;
        // In state 0 the server is told by source id; any other state only clears error and
        // processTimestamp and saves.
        if (voicemailEvent.state == 0) {
            ArrayList<String> vmIds = new ArrayList<String>();
            vmIds.add(Integer.toString(voicemailEvent.sourceId));
            MarkAsReadHttpAction httpAction = new MarkAsReadHttpAction(vmIds);
            HttpRequestAsyncTask netTask = new HttpRequestAsyncTask(context);
            IHttpAction[] actions = {httpAction};
            // onPreExecute and doInBackground are called directly, so the request runs on the
            // calling thread and blocks until the response arrives.
            netTask.onPreExecute();
            HttpActionResponse result = netTask.doInBackground(actions);
            // On OK the voicemail moves to state 1; otherwise it is marked failed with the
            // response's status code, e.g. "401".
            if (result.getStatus() == HttpActionResponse.Status.OK) {
                voicemailEvent.state = 1;
                voicemailEvent.error = "";
                voicemailEvent.processTimestamp = 0;
                voicemailEvent.save(context, true);
            } else {
                voicemailEvent.markFailed(context, Integer.toString(result.getStatusCode()));
            }
        } else {
            voicemailEvent.error = "";
            voicemailEvent.processTimestamp = 0;
            voicemailEvent.save(context, true);
        }
    }

    @Override
    public List<EventData> queryEvents(ContentResolver contentResolver, EventData event) {
        // Callers get null here, not an empty list.
        return null;
    }

    @Override
    public BodyParser getSender() {
        return null;
    }

    @Override
    public void sendEvent(Context context, EventData event) {

    }

    @Override
    public BaseReplayEntry getEventDao () {
        return null;
    }

    @Override
    public EventData copyEvent(EventData event) {
        return new VoicemailEventData(event);
    }

    @Override
    public EventData createEvent() {
        return new VoicemailEventData();
    }

    @Override
    public EventEntry getEntry() {
        return new VoicemailEntry();
    }

    @Override
    public EventData fromCursor(Cursor cursor) {
        return new VoicemailEventData(cursor);
    }
}
