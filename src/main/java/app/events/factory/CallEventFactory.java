/*
 * Handles call events. It creates, copies and reads CallEventData, and renders them with
 * CallEntryRenderer, while the replay entry, queries, fetches and body parser all come back null.
 * Sending and deleting do the same thing: each clears the error, zeroes processTimestamp and saves
 * with the flag true. notifyEvent does nothing.
 */
package app.events.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import app.chat.attachment.CallEntryRenderer;
import app.chat.attachment.EventEntry;
import app.events.parser.BodyParser;
import app.messages.replay.entry.BaseReplayEntry;

import unique.packagename.events.data.CallEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.factory.IEventFactory;

public class CallEventFactory implements IEventFactory {

  @Override
  public BaseReplayEntry getEventDao() {
    // Calls have no replay entry, so any caller of getEventDao has to handle null for this
    // factory.
    return null;
  }

  @Override
  public EventEntry getEntry() {
    return new CallEntryRenderer();
  }

  @Override
  public List<EventData> queryEvents(ContentResolver resolver, EventData data) {
    return null;
  }

  @Override
  public EventData fetchEvent(ContentResolver resolver, EventData data) {
    return null;
  }

  @Override
  public EventData createEvent() {
    return new CallEventData();
  }

  @Override
  public EventData copyEvent(EventData source) {
    return new CallEventData(source);
  }

  @Override
  public EventData fromCursor(Cursor cursor) {
    return new CallEventData(cursor);
  }

    @Override
    public BodyParser getSender() {
        // Calls have no body parser, which means getSender yields null here.
        return null;
    }

  @Override
  public void sendEvent(Context context, EventData event) {
    String message = "dispatchIncomingEvent:" + event;
    // Clearing the error and timestamp and then saving is the whole processing step for a call.
    // The save flag is true here, while the attachment factories pass false.
    event.error = "";
    event.processTimestamp = 0;
    event.save(context, true);
  }

  @Override
  public void deleteEvent(Context context, EventData event) {
    event.error = "";
    event.processTimestamp = 0;
    event.save(context, true);
  }
    
  @Override
  public void notifyEvent(Context context, EventData event, Status status, int resId) {
  }
}
