/*
 * Handles text chat events carried as SIP messages. onDownloaded does the actual send on a
 * background executor. It waits briefly for SIP registration and builds a payload: a CONF or READ
 * acknowledgement for incoming events, or the text with an ID prefix for outgoing ones. It then
 * calls PJSIPWrapper.sendSMS and, when the send is accepted, records the event in
 * SipManager2.pendingTransactions by confId. deleteEvent and sendEvent choose from the event's
 * state whether to send, post a setRead request or only save. notifyEvent advances the state when
 * a result arrives. fetchEvent and queryEvents turn provider rows into events through a factory
 * chosen per row.
 */
package app.events.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.List;

import app.account2.SettingsManagerImpl;
import app.attachment.upload.AttachmentUploader;
import app.chat.attachment.BaseGroupAdapter;
import app.chat.attachment.EventEntry;
import app.events.parser.BodyParser;
import app.events.parser.MessageParser;
import app.events.sync.EventsHttpAction;
import app.http.HttpRequestAsyncTask;
import app.logging.AppLogger;
import app.messages.replay.entry.BaseReplayEntry;
import app.sip.SipManager2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.MessageEventData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.http.IHttpAction;
import app.device.CommonUtils;

public class MessageEventFactory implements AttachmentEventFactory {
    public static final MessageParser INSTANCE = new MessageParser();

    @Override
    public void onDownloaded(final EventData event, final Context context) {

        // Returns at once; the send and any failure marking happen later on the session manager's
        // executor thread.
        CommonUtils.getSessionManager().execute(new Runnable() {
            @Override
            public void run() {
                EventData mEvent = event;
                // With retryTimes starting at 4 and the pre-decrement, the loop sleeps at most
                // three times, which gives registration about three seconds. Once registered, the
                // loop stops without decrementing.
                int retryTimes = 4;
                int status = -1;
                // wait for the SIP stack, checking once a second
                while (!SipManager2.isRegistered() && --retryTimes > 0) {
                    SystemClock.sleep(1000);
                }

                // If the stack is still unregistered, status stays -1 and the event is marked
                // failed with "-1" below.
                if (!SipManager2.isRegistered()) {
                    AppLogger.log.error("PJSIPManager not inited - send message");
                } else {
                    // A confId that is already pending is not sent again. status is set to 0 so
                    // that this duplicate is not marked failed.
                    if (SipManager2.pendingTransactions.containsKey(mEvent.confId)) {
                        AppLogger.log.debug(new StringBuilder("PJSIPManager - message already in pending transactions. ").
                                append("Send canceled for confId:").append(mEvent.confId).toString());
                        status = 0;
                    } else {
                        String payload = null;
                        if (mEvent.isIncoming()) {

                            // Incoming events only produce acknowledgements. State 0 sends
                            // "~[CONF:<confId>]", and state 1 sends "~[READ:<confId>]" once the
                            // event is no longer new; for confId 42 in state 0 the payload is
                            // "~[CONF:42]".
                            switch (mEvent.state) {

                                case 0:
                                    payload = String.format("~[%s:%s]", "CONF", mEvent.confId);
                                    break;

                                case 1:
                                    if (!mEvent.isNew()) {
                                        payload = String.format("~[%s:%s]", "READ", mEvent.confId);
                                    }
                                    break;
                            }

                            // Any other state, or a state-1 event that is still new, logs a
                            // warning and goes on with an empty body.
                            if (TextUtils.isEmpty(payload)) {
                                Log.w("EventData", new StringBuilder("Unknow state for event:").append(mEvent.toString()).toString());
                                payload = "";
                            }

                        } else {
                            // With the pay flag set, the text is sent unchanged. Otherwise the
                            // summary, the replay JSON and the text are joined behind an ID tag;
                            // confId 7, summary S, replay R and text "hi" give "~[ID:7]SRhi".
                            if (mEvent.pay) {

                                String base64Text = mEvent.getText();
                                payload = base64Text;
                            } else {
                                StringBuilder builder = new StringBuilder();
                                String summary = mEvent.getSummary();
                                builder.append(summary);

                                String replayInfo = mEvent.toReplayJson();
                                builder.append(replayInfo);

                                String messageText = mEvent.getText();
                                builder.append(messageText);
                                String messageTextWithReplay = builder.toString();
                                payload = String.format("~[%s:%s]%s", "ID", mEvent.confId, messageTextWithReplay);
                            }
                        }
                        String from = new SipUri(SipManager2.userName, SipManager2.domain, SipManager2.port, SipManager2.contactAddress, SipManager2.transportParam()).getUri();
                        String body = payload;
                        // single-character messages are padded with a space
                        if (body.length() == 1) {
                            body = body + " ";
                        }

                        SipUri sipUri = mEvent.toSipFormattedUri();
                        sipUri.transport = SipManager2.transportParam();
                        SipUri to = sipUri;

                        AppLogger.log.debug(String.format("PJSIPManager - send message - uri: %s from: %s uri1: %s message: %d char(s) confirmationId: %s",
                                to, from, to, payload.length(), mEvent.confId));

                        String contact = to.getUri();
                        String mime_type = "text/plain";
                        // Holding SipManager2.lock makes the send and the pending-transaction
                        // insert one step for any other code that takes the same lock.
                        synchronized (SipManager2.lock) {
                            status = PJSIPWrapper.sendSMS(SipManager2.accountId, body, contact, from, mime_type, null, mEvent.confId);
                            String message = String.format("PJSIPWrapper sendSMS - status: %d uri: %s", status, to);
                            AppLogger.log.debug(message);
                            // Only status 0 counts as accepted and is tracked under the confId.
                            if (status == 0)
                                SipManager2.pendingTransactions.put(mEvent.confId, mEvent);
                        }
                    }
                }

                // Any nonzero status, including the -1 of an unregistered stack, is stored as the
                // failure text.
                if (status != 0)
                    event.markFailed(context, Integer.toString(status));
            }
        });
    }

    @Override
    public BaseReplayEntry getEventDao () {
        return new BaseReplayEntry();
    }

    @Override
    public int fetchStatus(Context context, String destinationNumber, String sourceNumber) {
        // The arguments reach sendRecipients in reverse order: source first, then destination.
        return AttachmentUploader.sendRecipients(sourceNumber, destinationNumber);
    }

    @Override
    public String saveAttachment(Context context, String destinationNumber, String sourceFile, String sopsMimeType, String maybeThumbnail, EventData event) {
        // The recipient string joins the user's own name and the destination with a semicolon,
        // e.g. "u1;d1". The uploaded size is added to transferredBytes, and the raw server
        // response is returned to the caller.
        final AttachmentUploader.UploadResult uploadResult = AttachmentUploader.upload(sourceFile,
                SettingsManagerImpl.getInstance().getUserName() + ";" + destinationNumber,
                sopsMimeType, maybeThumbnail, event, context);
        event.transferredBytes += uploadResult.size;
        String result = uploadResult.response;
        return result;
    }

    @Override
    public void notifyEvent(Context context, EventData event, Status status, int statusCode) {
        String message = "dispatchEventConf:" + event;
        // Events without a confId are ignored in both directions. On OK, an incoming event moves
        // from 0 to 1, or from 1 to 2 once it is no longer new, while an outgoing event is set to
        // 1. Error and processTimestamp are cleared before saving, and any other status marks the
        // event failed with statusCode.
        if (event.isIncoming()) {
            if (!TextUtils.isEmpty(event.confId)) {
                if (Status.OK.equals(status)) {
                    if (event.state == 0) {
                        event.state = 1;
                    } else if (event.state == 1 && !event.isNew()) {
                        event.state = 2;
                    }
                    event.error = "";
                    event.processTimestamp = 0;
                    event.save(context, true);
                } else {
                    event.markFailed(context, Integer.toString(statusCode));
                }
            }
        } else {
            if (!TextUtils.isEmpty(event.confId)) {
                if (Status.OK.equals(status)) {
                    event.state = 1;
                    event.error = "";
                    event.processTimestamp = 0;
                    event.save(context, true);
                } else {
                    event.markFailed(context, Integer.toString(statusCode));
                }
            }
        }
    }

    @Override
    public EventData fetchEvent(ContentResolver contentResolver, EventData postConfirmEvent) {
        String conf_id = postConfirmEvent.label;
        if (!TextUtils.isEmpty(conf_id)) {
            final String where = "conf_id==?";
            Cursor cursor = contentResolver.query(EventsContract.FreeChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION, where, new String[]{conf_id}, null);
            if (cursor != null) {
                EventData data = null;
                // Every matching row is converted, but each overwrites data, so the last row that
                // has a factory is returned. Null comes back for an empty label, a null cursor or
                // no usable rows.
                while (cursor.moveToNext()) {
                    // Columns 6 and 7 of the chat projection select the factory, and rows for
                    // which none is returned are skipped.
                    IEventFactory factory = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7));
                    if (factory != null) {
                        data = factory.fromCursor(cursor);
                    }
                }
                cursor.close();
                return data;
            }
        }
        return null;
    }

    @Override
    public EventData fromCursor(Cursor cursor) {
        return new MessageEventData(cursor);
    }

    @Override
    public void deleteEvent(final Context context, EventData event) {
        final String message = "dispatchIncomingEvent:" + event;
        final EventData readEvent = event;
        // For subType 0 the transferred size is the text's byte length in the default charset,
        // e.g. 3 for "abc".
        if (readEvent.subType == 0) {
            String readText = readEvent.getText();
            event.transferredBytes = readText.getBytes().length;

        }
        // With a confId, state 0 and non-new state 1 go to onDownloaded, which sends the CONF or
        // READ acknowledgement for incoming events. Other states only clear error and
        // processTimestamp and save.
        if (!TextUtils.isEmpty(readEvent.confId)) {
            if (readEvent.state == 0) { // send confirmation
                onDownloaded(readEvent, context);
            } else if (readEvent.state == 1 && !readEvent.isNew()) { // send read
                onDownloaded(readEvent, context);
            } else {
                readEvent.error = "";
                readEvent.processTimestamp = 0;
                readEvent.save(context, true);
            }
        } else if (readEvent.state == 0) { //message is unread, notify the server

            // Without a confId, an unread event is marked read on the server instead, with body
            // {"id":[sourceId]}, e.g. {"id":[15]} for source 15, and MessageReadAction stores the
            // outcome. Events without a confId in other states are left untouched.
            EventsHttpAction httpAction;
            JSONObject body = new JSONObject();
            try {
                JSONArray arr = new JSONArray("[" + Integer.toString(readEvent.sourceId) + "]");
                body.put("id", arr);
                httpAction = new EventsHttpAction("setRead", body);

                HttpRequestAsyncTask netTask = new MessageReadAction(this, context, readEvent, context);
                netTask.execute(new IHttpAction[]{httpAction});

            } catch (JSONException e) {
                // A JSON error is only printed, and the event's state does not change.
                e.printStackTrace();
            }
        }
    }

    @Override
    public BodyParser getSender() {
        return INSTANCE;
    }

    @Override
    public EventEntry getEntry() {
        return new BaseGroupAdapter();
    }

    @Override
    public List<EventData> queryEvents(ContentResolver contentResolver, EventData event) {
        // An empty confId returns null, while a query with no matches returns an empty list, so
        // callers must handle both.
        if (TextUtils.isEmpty(event.confId)) return null;
        Cursor cursor = null;
        // sourceId -1 matches rows from any source. Otherwise, rows of that source and rows stored
        // with source_id -1 both match.
        if (event.sourceId == -1) {
            cursor = contentResolver.query(EventsContract.FreeChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
                    "type=3 AND conf_id=? AND direction=?",
                    new String[]{event.confId, Integer.toString(event.direction)},
                    null);
        } else {
            cursor = contentResolver.query(EventsContract.FreeChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
                    "type=3 AND conf_id=? AND direction=? AND (source_id=? OR source_id=-1)",
                    new String[]{event.confId, Integer.toString(event.direction), Integer.toString(event.sourceId)},
                    null);
        }

        List<EventData> data = new ArrayList<EventData>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                IEventFactory factory = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7));
                if (factory != null) {
                    data.add(factory.fromCursor(cursor));
                }
            }
            cursor.close();
        }
        return data;
    }

    @Override
    public void sendEvent(Context context, EventData event) {
        final String message = "dispatchOutgoingEvent:" + event;
        final EventData sendMessageEvent = event;
        if (sendMessageEvent.subType == 0) {
            String sendText = sendMessageEvent.getText();
            event.transferredBytes = sendText.getBytes().length;
        }

        if (!TextUtils.isEmpty(sendMessageEvent.confId)) {
            // States -1 and 0 trigger the SIP send. -2 and every other state only clear error and
            // processTimestamp and save, and events without a confId are left as they are.
            switch (sendMessageEvent.state) {
                case -1:
                case 0:
                    onDownloaded(sendMessageEvent, context);
                    break;

                case -2:
                    sendMessageEvent.error = "";
                    sendMessageEvent.processTimestamp = 0;
                    sendMessageEvent.save(context, true);
                    break;

                default:
                    sendMessageEvent.error = "";
                    sendMessageEvent.processTimestamp = 0;
                    sendMessageEvent.save(context, true);
                    break;
            }
        }
    }

    @Override
    public EventData copyEvent(EventData event) {
        return new MessageEventData(event);
    }

    @Override
    public EventData createEvent() {
        return new MessageEventData();
    }
}
