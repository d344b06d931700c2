/*
 * Exercises the events content provider through the event classes' save and the content resolver.
 * Events of several kinds are saved at a fixed afternoon time and read back through query, which
 * wraps each row in an EventData. The tests cover which URIs return which kinds, soft deletion, a
 * delete by id despite a wider selection, an all-or-nothing batch, the latest event per
 * conversation, change notices for group subject changes, and refusal of unknown paths.
 */
package unique.packagename.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.events.EventsContract;
import unique.packagename.events.EventsContract.ChatEvents;
import unique.packagename.events.data.CallEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.events.data.VoicemailEventData;
import unique.packagename.events.data.thread.ThreadData;

/** A3: the events provider, as the app's event classes store and read through it. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final ContentResolver resolver = context.getContentResolver();
  /**
   * A fixed time instead of the clock keeps the day boundary and the one-second offsets below
   * predictable; GregorianCalendar counts months from zero.
   */
  private final long afternoon = new GregorianCalendar(2024, 4, 3, 15, 30).getTimeInMillis();

  /**
   * Sets the number, time and direction, saves, and returns the same object, so callers can
   * compare its eventId with stored rows.
   */
  private <T extends EventData> T save(T event, String number, long timestamp, int direction) {
    event.number = number;
    event.timestamp = timestamp;
    event.direction = direction;
    event.save(context, true);
    return event;
  }

  private List<EventData> query(Uri uri, String selection) {
    List<EventData> rows = new ArrayList<>();
    // THREADS_URI is compared by reference, so only that constant, not an equal URI built
    // elsewhere, gets the threads projection.
    String[] projection = uri == ChatEvents.THREADS_URI ? ChatEvents.THREADS_PROJECTION : ChatEvents.PROJECTION;
    // Rows come sorted by timestamp ascending, so index 0 is the earliest; try-with-resources
    // closes the cursor even if building a row throws.
    try (Cursor c = resolver.query(uri, projection, selection, null, "timestamp")) {
      while (c.moveToNext()) {
        rows.add(new EventData(c));
      }
    }
    return rows;
  }

  @Test
  public void eventsAreStoredByKindAndSoftDeletedOnesHidden() {
    CallEventData call = save(new CallEventData(), "48500100200", afternoon, 2);
    MessageEventData message = new MessageEventData();
    message.putData("data1", "hi");
    save(message, "48500100200", afternoon + 1000, 1);
    save(new VoicemailEventData(), "48500100200", afternoon + 2000, 1);

    List<EventData> calls = query(EventsContract.CallLogEvents.CONTENT_URI, null);
    assertEquals(1, calls.size());
    assertEquals(call.eventId, calls.get(0).eventId);
    assertEquals(1, calls.get(0).type);
    // On the call-log URI, timestampDate holds the start of the event's day: the afternoon time
    // reads back as midnight of the same day.
    assertEquals(new GregorianCalendar(2024, 4, 3).getTimeInMillis(), calls.get(0).timestampDate);
    // EVENTS_URI returns calls and voicemails together, two rows here, and leaves the message out.
    List<EventData> callsAndVoicemails = query(EventsContract.CallLogEvents.EVENTS_URI, null);
    assertEquals(2, callsAndVoicemails.size());
    // On this URI the voicemail, second by time, reads back its full time in timestampDate, so
    // what that column holds depends on the URI queried.
    assertEquals(afternoon + 2000, callsAndVoicemails.get(1).timestampDate);
    assertEquals("hi", query(EventsContract.FreeChatEvents.CONTENT_URI, null).get(0).getDataValue("data1"));

    // Setting isDeleted to 1 and saving again updates the same row instead of removing it.
    message.isDeleted = 1;
    message.save(context, true);
    // A plain query hides the soft-deleted row, while an explicit deleted=1 selection still
    // returns it.
    assertEquals(0, query(EventsContract.FreeChatEvents.CONTENT_URI, null).size());
    assertEquals(1, query(EventsContract.FreeChatEvents.CONTENT_URI, "deleted=1").size());
  }

  @Test
  public void deletingOneMessageWithAnOrSelectionKeepsTheOthers() {
    MessageEventData mine = save(new MessageEventData(), "48500100200", afternoon, 1);
    save(new MessageEventData(), "48600100200", afternoon + 1000, 1);

    // The id in the path limits the delete to one row even though the OR selection alone matches
    // both messages.
    resolver.delete(Uri.withAppendedPath(EventsContract.FreeChatEvents.CONTENT_URI, Long.toString(mine.eventId)),
        "number=? OR number=?", new String[] {"48500100200", "48600100200"});
    List<EventData> left = query(EventsContract.FreeChatEvents.CONTENT_URI, null);
    assertEquals(1, left.size());
    assertEquals("48600100200", left.get(0).number);
  }

  @Test
  public void aBatchWithAFailedStepIsReportedAndStoresNothing() throws Exception {
    MessageEventData message = new MessageEventData();
    message.number = "48500100200";
    message.timestamp = afternoon;
    ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    // The insert comes first and the failing update second, so a stored message afterwards would
    // mean the insert was kept.
    batch.add(message.toContentProviderOperation());
    // a step that expects to update one row finds none
    batch.add(ContentProviderOperation.newUpdate(Uri.withAppendedPath(EventsContract.FreeChatEvents.CONTENT_URI, "999"))
        .withValue("state", 3).withExpectedCount(1).build());
    try {
      // applyBatch must throw OperationApplicationException; reaching fail means the
      // expected-count mismatch went unreported.
      resolver.applyBatch("com.cloudphone.xwebphone.db.provider", batch);
      fail();
    } catch (OperationApplicationException expected) {
    }
    // No message is stored, so the insert from the batch was not kept once the later step failed.
    assertEquals(0, query(EventsContract.FreeChatEvents.CONTENT_URI, null).size());
  }

  @Test
  public void threadsListShowsTheLatestEventOfEachConversation() {
    MessageEventData first = new MessageEventData();
    // Both messages share one ThreadData and so one conversation; the call at another number forms
    // the second.
    first.thread = new ThreadData("Ann", "48500100200", 3);
    first.putData("data1", "first");
    save(first, "48500100200", afternoon, 1);
    MessageEventData last = new MessageEventData();
    last.thread = first.thread;
    last.putData("data1", "last");
    save(last, "48500100200", afternoon + 1000, 2);
    save(new CallEventData(), "48600100200", afternoon, 2);

    List<EventData> threads = query(ChatEvents.THREADS_URI, null);
    assertEquals(2, threads.size());
    // Threads are ordered by their latest event's time: the call is earlier than the last message,
    // so its thread comes first.
    assertEquals("48600100200", threads.get(0).number);
    assertEquals("last", threads.get(1).getDataValue("data1"));
    // The thread's name comes back through the threads projection.
    assertEquals("Ann", threads.get(1).thread.name);
  }

  @Test
  public void groupNoticesAreAnnouncedAndUnknownAddressesRefused() {
    // An observer with a null handler gets onChange without posting to a looper, so the list can
    // be checked right after save.
    List<Uri> announced = new ArrayList<>();
    resolver.registerContentObserver(EventsContract.GroupChatNotification.CONTENT_URI, true,
        new ContentObserver(null) {
          @Override
          public void onChange(boolean selfChange, Uri uri) {
            announced.add(uri);
          }
        });
    // The subtype set next marks this group event as a subject change.
    GroupChatEventData subject = new GroupChatEventData("g1001", afternoon, 1);
    subject.subType = EventsContract.GroupChatNotification.SubType.SUBJECT_CHANGE.subtype;
    subject.putData("data2", "Trip");
    subject.save(context, true);

    // One subject change sends exactly one notice, whose URI carries the subtype name and the new
    // subject as query parameters.
    assertEquals(1, announced.size());
    assertEquals("SUBJECT_CHANGE", announced.get(0).getQueryParameter("subtype"));
    assertEquals("Trip", announced.get(0).getQueryParameter("data2"));
    try {
      // A path the provider does not know makes query throw IllegalArgumentException instead of
      // returning a cursor.
      resolver.query(Uri.withAppendedPath(EventsContract.BASE_URI, "nothing"), null, null, null, null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
