/*
 * Downloads the older message history of one chat thread and stores what comes back.
 * getRequestBody sends the thread key and the thread's stored "sdt" value (column 7 of its row) as
 * the starting point. getActionResponse writes the "sdt" of the last returned item back onto the
 * thread row. It marks the thread finished when a page is short or empty, and turns each JSON item
 * into an EventData inside an EventBatch. Thread rows are read through the content resolver, from
 * the group chat table for type "4" and from the threads table otherwise.
 */
package app.events.sync;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jalvatra.contacts.Contact;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contacts.ui.ContactsDao;
import app.threads.GroupChatContract;
import app.threads.ThreadsContract;
import app.events.factory.EventFactories;
import app.events.parser.BodyParser;
import app.events.parser.EventParser;
import app.device.CommonUtils;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.http.HttpActionResponse;

public class PastSyncThreadAction extends EventDownloadAction {

    /**
     * Holds the group id when threadType is "4", and otherwise the login that is matched against
     * th_number together with threadType.
     */
    public final String threadNumber;
    public final String threadType;
    /**
     * Picks the "sn" flag sent for non-group threads: "off" when true, "on" when false.
     */
    public final boolean notificationsDisabled;

    public PastSyncThreadAction(String threadNumber, Context context, String threadType, boolean notificationsDisabled) {
        // The false flag is fixed for every past-sync request and is handed to the parent action
        // unchanged.
        super(context, false);
        this.threadNumber = threadNumber;
        this.threadType = threadType;
        this.notificationsDisabled = notificationsDisabled;
    }

    @Override
    public StringEntity getRequestBody() {
        // Stays null if JSON building or UTF-8 encoding throws, and that null is what gets
        // returned.
        StringEntity request = null;

        try {
            List<BasicNameValuePair> params = new ArrayList<>(2);

            // command is inherited from the parent action and is sent as the "cm" form field next
            // to the "pm" JSON.
            params.add(new BasicNameValuePair("cm", command));

            JSONObject pm = new JSONObject();
            // thread type 4 is a group chat
            if (threadType.equals(String.valueOf(4))) {
                Log.e("PastSynchronization", "download events for group with groupId: " + threadNumber);
                // Only the first matching row is read, and column index 7 of
                // ThreadsContract.PROJECTION supplies the "sdt" value. If no row matches, "sdt" is
                // left out of the request.
                Cursor cursor = context.getContentResolver().query(GroupChatContract.CONTENT_URI2, ThreadsContract.PROJECTION, "th_number=?", new String[]{threadNumber}, null);

                pm.put("gid", threadNumber);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        pm.put("sdt", cursor.getString(7));
                    }
                    cursor.close();
                }

            } else {

                Log.e("PastSynchronization", "download events for contact with login: " + threadNumber);

                // Non-group threads are matched on both number and type, so the same number under
                // another type is a separate row.
                Cursor cursor = context.getContentResolver().query(ThreadsContract.CONTENT_URI, ThreadsContract.PROJECTION, "th_number=? AND th_type=?", new String[]{threadNumber, threadType}, null);

                // Both branches send the thread number as "rs", and only "sn" changes with the
                // notification setting.
                if(notificationsDisabled){
                    pm.put("sn", "off");
                    pm.put("rs", threadNumber);
                } else {
                    pm.put("sn", "on");
                    pm.put("rs", threadNumber);
                }

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        pm.put("sdt", cursor.getString(7));
                    }
                    cursor.close();
                }
            }

            params.add(new BasicNameValuePair("pm", pm.toString()));

            // Form-encodes the two pairs, for example cm=<command>&pm=<url-encoded JSON>.
            request = new UrlEncodedFormEntity(params, "UTF-8");

        } catch (UnsupportedEncodingException | JSONException ignored) {

        }
        return request;
    }

    @Override
    public HttpActionResponse getActionResponse(String response, Map<String, String> headers) {
        HttpActionResponse.Status status = HttpActionResponse.Status.OK;

        try {
            // A body longer than two characters is parsed as a JSON array of events. The exact
            // body "[]" is handled further down, and any other short body falls through to FAIL.
            if (response.length() > 2) {
                JSONArray json = new JSONArray(response);
                final int length = json.length();

                EventBatch eventBatch = new EventBatch();
                if (length != 0) {
                    // The last array element is taken as the oldest item of the page, and its
                    // "sdt" becomes the thread's lastModifyDate, so the next request continues
                    // from there.
                    final JSONObject pastSndtJson = (JSONObject) json.get(length - 1);

                    if (threadType.equals(String.valueOf(4))) {
                        Cursor cursor = context.getContentResolver().query(GroupChatContract.CONTENT_URI2, GroupChatContract.PROJECTION2,
                                "th_number=?", new String[]{threadNumber}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                ThreadData updatingThread = new GroupChatThreadData(cursor);
                                updatingThread.lastModifyDate = pastSndtJson.getString("sdt");
                                // fewer than a full page means there is no older history
                                if (length < 100) {
                                    updatingThread.isSyncFinished = true;
                                }
                                // The thread row is updated before any event is parsed, so an
                                // error thrown later still leaves the new lastModifyDate saved.
                                updatingThread.sync(this.context, false);
                            }
                            cursor.close();
                        }
                    } else {
                        Cursor cursor = context.getContentResolver().query(ThreadsContract.CONTENT_URI, ThreadsContract.PROJECTION,
                                "th_number=? AND th_type=?",
                                new String[]{threadNumber, threadType}, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                ThreadData updatingThread = new ThreadData(cursor, 0);
                                updatingThread.lastModifyDate = pastSndtJson.getString("sdt");
                                if (length < 100) {
                                    updatingThread.isSyncFinished = true;
                                }
                                updatingThread.sync(this.context, false);
                            }
                            cursor.close();
                        }
                    }
                }

                for (int i = 0; i < length; i++) {
                    final JSONObject item = json.getJSONObject(i);

                    EventData eventData = null;
                    // Text parsers are tried in list order, and the first one whose matches
                    // succeeds parses the item.
                    for (EventParser p : EventFactories.textParsers) {
                        if (p.matches(item, false)) {
                            eventData = p.parse(item, false);
                            break;
                        }
                    }

                    if (eventData != null) {
                        // A text event without a subtype is dropped at once. An event with a
                        // negative type is batched as it is, without any sender handling.
                        if (!eventData.hasSubType()) {
                            continue;
                        }
                        if (eventData.hasNegativeType()) {
                            eventBatch.add(eventData);
                            continue;
                        }
                    }

                    // The media parsers are consulted only when no text parser matched the item.
                    if (eventData == null) { //try fallbacks
                        for (EventParser p : EventFactories.mediaParsers) {
                            if (p.matches(item, false)) {
                                eventData = p.parse(item, false);
                                break;
                            }
                        }
                    } else {
                        // For a parsed text event, the first factory whose sender matches copies
                        // the event into its own type. It then re-parses the body from the text
                        // saved before the copy.
                        for (IEventFactory f : EventFactories.contactFactoryList) {
                            BodyParser sender = f.getSender();
                            if (sender.matches(item, false)) {
                                String text = eventData.getText();
                                eventData = f.copyEvent(eventData);
                                sender.parseBody(eventData, text, null, false);
                                break;
                            }
                        }
                    }

                    if (eventData == null) {
                        Log.e("EventPerThreadHtpAction", "cannot parse json:" + item);
                    } else if (eventData.hasSubType()) {
                        eventBatch.add(eventData);
                    }
                }

                // For a Content-Range such as "0-99/250", split gives ["0-99", "250"], and "250"
                // is returned. A missing header, or one without exactly one "/", yields ""
                // instead.
                String rangeInfoStr = headers.get("Content-Range");

                String[] rangeInfo = null;
                if (rangeInfoStr != null) {
                    rangeInfo = rangeInfoStr.split("/");
                    if (rangeInfo.length != 2) {
                        rangeInfo = null;
                    }
                }

                return new HttpActionResponse(status, headers, rangeInfo != null ? new String[]{rangeInfo[1]} : new String[]{""}, eventBatch);
            } else if ("[]".equals(response)) {
                if (threadType.equals(String.valueOf(4))) {
                    Cursor cursor = context.getContentResolver().query(GroupChatContract.CONTENT_URI2, GroupChatContract.PROJECTION2,
                            "th_number=?", new String[]{threadNumber}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            ThreadData updatingThread = new GroupChatThreadData(cursor);
                            updatingThread.isSyncFinished = true;
                            updatingThread.sync(this.context, false);
                        }
                        cursor.close();
                    }
                } else {

                    Cursor cur = context.getContentResolver().query(ThreadsContract.CONTENT_URI, ThreadsContract.PROJECTION,
                            "th_number=? AND th_type=?",
                            new String[]{threadNumber, threadType}, null);

                    if (cur != null) {
                        if (cur.moveToFirst()) {
                            ThreadData data = new ThreadData(cur, 0);
                            data.isSyncFinished = true;
                            data.sync(this.context, false);
                        } else {
                            // When no thread row exists yet, one is built from the contact found
                            // by this number, using its default phone's display name, and saved
                            // already marked finished.
                            ContactsDao dao = CommonUtils.contactLookup;
                            Contact example = dao.getContactByPhone(threadNumber, "", false);
                            // Integer.valueOf requires threadType to be numeric, and example must
                            // be non-null with a default phone.
                            ThreadData data = new ThreadData(this.threadNumber, example.getDefaultPhone().displayName, Integer.valueOf(threadType));
                            data.isSyncFinished = true;
                            data.sync(this.context, false);
                        }

                        cur.close();
                    }
                }

                return new HttpActionResponse(status, headers, null, null);
            }
        } catch (JSONException ignored) {

        }
        // Reached on a JSONException, or when a body of two characters or fewer is not "[]", for
        // example "" or "{}".
        return new HttpActionResponse(HttpActionResponse.Status.FAIL, "Failed to fetch data", new IllegalArgumentException());
    }

    @Override
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> defaultHeaders = super.getHeaders(context);
        // The cast requires the parent's header map to be a HashMap, and removing the key changes
        // that same map, which is then returned.
        HashMap<String, String> headers = (HashMap<String, String>) defaultHeaders;
        // Drops the "Range" header so that this request is sent without one.
        if (headers.containsKey("Range")) {
            headers.remove("Range");
        }
        return defaultHeaders;
    }
}
