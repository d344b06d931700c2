/*
 * Supplies the location-specific pieces of an event type: the shared LocationParser as sender,
 * LocationEntry as replay entry and LocationEventEntry for display. It also builds
 * LocationEventData empty, as a copy or from a cursor. Notify, fetch, delete, query and send come
 * unchanged from BaseEventFactory, which passes them to the factory registered for the event's
 * type.
 */
package app.events.factory;

import android.database.Cursor;

import app.chat.attachment.EventEntry;
import app.chat.attachment.LocationEventEntry;
import app.events.parser.BodyParser;
import app.events.parser.LocationParser;
import app.messages.replay.entry.BaseReplayEntry;
import app.messages.replay.entry.LocationEntry;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.LocationEventData;

public class LocationEventFactory extends BaseEventFactory{

    public static final LocationParser INSTANCE = new LocationParser();

    @Override
    public BodyParser getSender() {
        return INSTANCE;
    }

    @Override
    public BaseReplayEntry getEventDao () {
        return new LocationEntry();
    }

    @Override
    public EventData copyEvent(EventData event) {
        return new LocationEventData(event);
    }

    @Override
    public EventData createEvent() {
        return new LocationEventData();
    }

    @Override
    public EventEntry getEntry() {
        return new LocationEventEntry();
    }

    @Override
    public EventData fromCursor(Cursor cursor) {
        return new LocationEventData(cursor);
    }

}
