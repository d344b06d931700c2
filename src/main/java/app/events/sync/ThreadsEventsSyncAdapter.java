/*
 * Pulls a batch of history events from the server and merges it into the local chat-events and
 * threads tables, then runs command events and cleans up. onPerformSync broadcasts a start and a
 * finish and runs PastSyncThreadAction synchronously. It moves events with a negative type into a
 * command list, updates matching local rows and inserts the rest. A second batch then inserts or
 * updates their threads. Commands are dispatched through dispatchEvent after the event batches,
 * and connection data comes from static fields that every constructor call overwrites.
 */
package app.events.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.device.CommonUtils;
import app.threads.ThreadsContract;
import app.events.factory.EventFactories;
import events.process.EventHandler;
import events.process.EventHandlerRegistry;
import app.zalverix.CommandHandler;
import app.zalverix.CommandRegistry;
import app.util.StringHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;

public class ThreadsEventsSyncAdapter extends AbstractThreadedSyncAdapter {


    public static ThreadsEventsSyncAdapter instance;
    /**
     * Written by every constructor call and read by onPerformSync in place of the Account
     * argument, so all instances share the most recent values.
     */
    public static Context appContext;
    public static String accountName;
    public static String authToken;
    public static boolean secure;

    /**
     * Set up the sync adapter
     */
    public ThreadsEventsSyncAdapter(Context context, boolean autoInitialize, String accountName, String authToken, boolean secure) {
        super(context, autoInitialize);
        ThreadsEventsSyncAdapter.authToken = authToken;
        ThreadsEventsSyncAdapter.accountName = accountName;
        ThreadsEventsSyncAdapter.secure = secure;
        ThreadsEventsSyncAdapter.appContext = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // A null account ends the sync before either broadcast, so listeners see neither a start
        // nor a finish.
        if (account == null)
            return;

        Intent processStarted = new Intent("com.cloudphone.xwebphone.EVENTS_SYNC");
        processStarted.putExtra("com.cloudphone.xwebphone.EVENTS_SYNC", "com.cloudphone.xwebphone.EVENTS_SYNC_STARTED");
        getContext().sendBroadcast(processStarted);

        // Runs the single fetch action to completion on this sync thread. Its status, content
        // range and data drive everything below.
        HttpActionResponse extractResult = CommonUtils.executeHttpActions(appContext,
                new IHttpAction[]{new PastSyncThreadAction(accountName, appContext, authToken, secure)});
        SharedPreferences prefs = appContext.getSharedPreferences("PastSynchronizationPreference", Context.MODE_PRIVATE);
        // The flag is set to true whatever the fetch returned.
        prefs.edit().putBoolean("EnableToSync", true).apply();

        boolean httpFail = true;
        ArrayList<EventData> commands = new ArrayList<>();
        processing:
        {
            if (extractResult.getStatus() == HttpActionResponse.Status.OK) {
                String[] ranges = extractResult.getContentRange();
                int rangesCount = -1;
                // Only the first content-range element is read as the range count. A missing or
                // non-numeric value leaves the -1 marker.
                if (ranges != null && ranges.length > 0) {
                    try {
                        rangesCount = Integer.parseInt(ranges[0]);
                    } catch (NumberFormatException e) {
                        Log.w("ThreadsEventsAdapter", "Cannot parse range count", e);
                    }
                }
                // unknown range count: neither processed nor counted as a failure
                if (rangesCount == -1) {
                    break processing;
                }
                httpFail = false;
                // A count of 500 or more skips all event processing but still reaches the command
                // and cleanup step below with an empty command list. For example, a count of 600
                // changes no events yet still runs the delete of command rows.
                if (rangesCount < 500) {
                    EventBatch eventBatch = (EventBatch) extractResult.getData();
                    // Iterating a TreeMap copy keeps key order and lets the loop remove entries
                    // from eventBatch.eventsById without changing the map being iterated.
                    TreeMap<Integer, EventData> rangeEvents = new TreeMap<Integer, EventData>(eventBatch.eventsById);
                    //extract commands
                    ArrayList<EventData> toRemove = new ArrayList<EventData>();
                    for (EventData event : rangeEvents.values()) {
                        if (event.hasNegativeType()) {
                            toRemove.add(event);
                            eventBatch.eventsById.remove(Integer.valueOf(event.sourceId));
                            eventBatch.eventsByKey.remove(event.confId);
                        }
                    }
                    commands.addAll(toRemove);

                    // Rebuilt from the trimmed batch so that only non-command events are written
                    // to the database.
                    rangeEvents = new TreeMap<Integer, EventData>(eventBatch.eventsById);
                    //Process updates/new events
                    if (!rangeEvents.isEmpty()) {
                        // Every registered handler sees the whole batch, with commands already
                        // removed, before any local row changes.
                        for (EventHandler handler : EventHandlerRegistry.handlers) {
                            handler.processBatch(getContext(), eventBatch);
                        }

                        // One placeholder per key builds a selection such as conf_id IN (?,?,?)
                        // for three keys. The keys are passed as string arguments.
                        String[] selectionArgs = new String[rangeEvents.size()];
                        ArrayList<String> placeHolders = new ArrayList<String>();
                        int pos = 0;
                        for (Map.Entry<Integer, EventData> entry : rangeEvents.entrySet()) {
                            placeHolders.add("?");
                            selectionArgs[pos++] = String.valueOf(entry.getKey());
                        }
                        String qPlaceholders = TextUtils.join(",", placeHolders);
                        String selection = StringHelpers.concatThreeStrings("conf_id IN (", qPlaceholders, ")");
                        ContentResolver resolver = getContext().getContentResolver();
                        Cursor cursor = resolver.query(EventsContract.ChatEvents.CONTENT_URI,
                                EventsContract.ChatEvents.PROJECTION,
                                selection, selectionArgs, null);

                        ArrayList<EventData> sendbleData = new ArrayList<EventData>();
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                // The integers in projection columns 6 and 7 pick the factory.
                                // Rows with no factory are skipped and left unchanged.
                                IEventFactory factory = EventFactories.getFactory(cursor.getInt(6), cursor.getInt(7));
                                if (factory != null) {
                                    EventData oldData = factory.fromCursor(cursor);
                                    // A matched incoming event is removed from rangeEvents, so it
                                    // is neither looked up again nor inserted as new below. A
                                    // local row with no incoming match is only logged.
                                    EventData newData = rangeEvents.get(oldData.confId);
                                    if (newData != null) {
                                        oldData.updateFrom(newData);
                                        sendbleData.add(oldData);
                                        rangeEvents.remove(oldData.confId);
                                    } else {
                                        Log.e("ThreadsEventsAdapter", StringHelpers
                                                .newStringBuilder("Cannot handle this event!! Fix me event for sourceId:")
                                                .append(oldData.sourceId)
                                                .append(" event:")
                                                .append(oldData)
                                                .toString());
                                    }
                                }
                            }
                            cursor.close();
                        }


                        //check new messages which not exist in our local storage
                        Iterator<Map.Entry<Integer, EventData>> iterator = rangeEvents.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry<Integer, EventData> entry = iterator.next();
                            EventData eventData = entry.getValue();
                            IEventFactory factory = EventFactories.getFactory(eventData.getType(), eventData.subType);
                            if (factory == null) continue;
                            // Events not found by conf_id are matched by the factory's own query.
                            // With no factory or no match, the event stays in rangeEvents and is
                            // inserted later.
                            List<EventData> queryEvents = factory.queryEvents(appContext.getContentResolver(), eventData);

                            if (queryEvents == null || queryEvents.isEmpty())
                                continue;

                            //if found than updateFrom our info to local db
                            if (queryEvents.size() > 1) {
                                Log.e("ThreadsEventsAdapter", StringHelpers
                                        .newStringBuilder("found ")
                                        .append(queryEvents.size())
                                        .append(" events matched to ")
                                        .append(eventData)
                                        .append(". Please report this and fixme me!!")
                                        .toString());
                            }
                            // Every match, even when there is more than one, is overwritten from
                            // the same incoming event and queued for writing.
                            for (EventData data : queryEvents) {
                                data.updateFrom(eventData);
                                sendbleData.add(data);
                            }
                            // Removing through the iterator drops the matched event from the
                            // TreeMap, leaving only events with no local row.
                            iterator.remove();
                        }

                        // Operations for existing rows come before inserts in the same list, so
                        // one applyBatch writes both.
                        ArrayList<ContentProviderOperation> db_operations = new ArrayList<ContentProviderOperation>();
                        for (EventData eventData : sendbleData) {
                            db_operations.add(eventData.toContentProviderOperation());
                        }

                        //local cache
                        Map<String, ThreadData> threadCache = new HashMap<>();

                        // Deleted events are neither inserted nor allowed to add their thread. The
                        // cache key is number:type, so an event with number 12 and type 1 uses
                        // 12:1. When several events share a key, the one latest in key order wins.
                        for (EventData eventData : rangeEvents.values()) {
                            if (!eventData.isDeleted()) {
                                ThreadData td = eventData.thread;
                                if (td != null) {
                                    threadCache.put(eventData.number + ":" + eventData.getType(), td);
                                }
                                db_operations.add(eventData.toContentProviderOperation());
                            }
                        }
                        //Process all events
                        try {
                            // A failed batch is logged and counted, and the thread step still runs.
                            appContext.getContentResolver().applyBatch("com.cloudphone.xwebphone.db.provider", db_operations);
                        } catch (RemoteException | OperationApplicationException e) {
                            Log.e("ThreadsEventsAdapter", "Cannot apply batch changes for ", e);
                            syncResult.stats.numIoExceptions++;
                        }


                        // The list is cleared and reused so the thread batch does not resend event
                        // operations.
                        db_operations.clear();
                        //process modified or add new threads
                        for (ThreadData newTh : threadCache.values()) {
                            String number = newTh.number;
                            int type = newTh.type;
                            ContentResolver cr = appContext.getContentResolver();
                            // The thread is looked up by number and type, and only the first row
                            // found is used.
                            Cursor thCursor = cr.query(ThreadsContract.CONTENT_URI, ThreadsContract.PROJECTION, "th_number=? AND th_type=?", new String[]{number, Integer.toString(type)}, null);
                            ThreadData th = null;
                            if (thCursor != null) {
                                if (thCursor.moveToFirst()) {
                                    th = new ThreadData(thCursor, 0);
                                }
                                thCursor.close();
                            }
                            if (th == null) { //need to add it to thread table
                                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ThreadsContract.CONTENT_URI);
                                builder.withValues(newTh.toContentValues());
                                db_operations.add(builder.build());
                            } else {
                                // An existing thread is updated only when it differs and the
                                // incoming operation is INSERT_OR_UPDATE. Copying the local id
                                // makes the update target that row.
                                if (!th.equals(newTh) && ThreadData.Operation.INSERT_OR_UPDATE.equals(newTh.operation)) {
                                    newTh.id = th.id;
                                    db_operations.add(newTh.createUpdateOperation());
                                }
                            }
                        }
                        // A failure here is logged but, unlike the event batch, not added to the
                        // syncResult stats.
                        try {
                            appContext.getContentResolver().applyBatch("com.cloudphone.xwebphone.db.provider", db_operations);
                        } catch (RemoteException | OperationApplicationException e) {
                            Log.e("ThreadsEventsAdapter", "Cannot apply batch changes for ", e);
                        }
                    }
                }
            }
            // Reached with httpFail false after any OK fetch with a parsed count, including counts
            // of 500 or more.
            if (!httpFail) {
                TreeMap<String, EventData> dispatchableCommands = new TreeMap<String, EventData>();
                for (EventData command : commands) {
                    String msg = command.getDataValue("data1");
                    // Commands whose text contains phones are dispatched at once, in the ascending
                    // key order in which they were collected.
                    if (msg.contains("phones")) {
                        dispatchEvent(command);
                        continue;
                    }
                    if (msg.contains("blocked") || msg.contains("unblocked")) {
                        try {
                            // The text after the first colon is parsed as JSON, and if both keys
                            // are present the unblocked value wins. Keying by account id keeps
                            // only the last command per account. So blocked followed by unblocked
                            // for the same account dispatches only the unblocked one, and dispatch
                            // runs in account id order.
                            JSONObject obj = new JSONObject(msg.substring(msg.indexOf(":") + 1));
                            String accountId = null;
                            if (obj.has("blocked")) {
                                accountId = obj.getString("blocked");
                            }
                            if (obj.has("unblocked")) {
                                accountId = obj.getString("unblocked");
                            }
                            if (accountId != null) {
                                dispatchableCommands.put(accountId, command);
                            }
                        } catch (JSONException e) {
                            Log.e("ThreadsEventsAdapter", "Error during processing command", e);
                        }
                    }
                }
                for (EventData command : dispatchableCommands.values()) {
                    dispatchEvent(command);
                }
                ArrayList<ContentProviderOperation> toRemove = new ArrayList<>();
                // Runs on every successful pass, removing local rows with source_id -1 and type 1
                // even when no commands arrived.
                ContentProviderOperation.Builder deleteCommands = ContentProviderOperation.newDelete(EventsContract.ChatEvents.CONTENT_URI);
                deleteCommands.withSelection("source_id is -1 AND type = 1", null);
                toRemove.add(deleteCommands.build());
                try {
                    appContext.getContentResolver().applyBatch("com.cloudphone.xwebphone.db.provider", toRemove);
                } catch (RemoteException | OperationApplicationException e) {
                    Log.e("ThreadsEventsAdapter", "Cannot apply batch changes for ", e);
                }
            } else {
                // Only a non-OK fetch status reaches here. An unparsed count skipped this whole
                // block.
                syncResult.stats.numIoExceptions++;
            }
        }
        // The finished marker and broadcast follow every path past the null-account check,
        // including the early break.
        AccountManager.get(getContext()).setUserData(
                account,
                "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED", "true");
        Intent processFinished = new Intent("com.cloudphone.xwebphone.EVENTS_SYNC");
        processFinished.putExtra("com.cloudphone.xwebphone.EVENTS_SYNC", "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED");
        getContext().sendBroadcast(processFinished);
    }

    /**
     * Every command goes to the handler registered under id -1, along with the command's number
     * and data1 text. With no such handler, the command is dropped without logging.
     */
    public final void dispatchEvent(EventData command) {
        CommandHandler handler = CommandRegistry.handlersById.get(-1);
        if (handler != null) {
            handler.handleCommand(appContext,
                    command.number,
                    command.getDataValue("data1"));
        }
    }


}
