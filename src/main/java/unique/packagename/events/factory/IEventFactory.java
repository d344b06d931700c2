/*
 * Declares what a per-type event factory must provide. It creates and copies EventData, queries
 * and fetches it, rebuilds it from a Cursor, and sends, deletes and reports on it. It also exposes
 * the parser, entry and DAO tied to that type. The attachment viewer looks factories up by type
 * and subtype and calls copyEvent.
 */
package unique.packagename.events.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import app.chat.attachment.EventEntry;
import app.events.parser.BodyParser;
import app.messages.replay.entry.BaseReplayEntry;

import unique.packagename.events.data.EventData;

public interface IEventFactory {

    /**
     * Outcome passed to notifyEvent, alongside a separate int error argument.
     */
    enum Status {
        OK,
        FAILED
    }

    EventData createEvent();

    EventData copyEvent(EventData event);

    void notifyEvent(Context appContext, EventData event, Status status, int error);

    void deleteEvent(Context appContext, EventData event);

    List<EventData> queryEvents(ContentResolver cr, EventData event);

    EventData fetchEvent(ContentResolver cr, EventData event);

    EventData fromCursor(Cursor state);

    void sendEvent(Context appContext, EventData event);

    BodyParser getSender();

    EventEntry getEntry();

    BaseReplayEntry getEventDao();
}
