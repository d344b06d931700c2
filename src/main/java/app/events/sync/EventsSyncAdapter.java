/*
 * Runs a two-way sync of chat events and conversation threads between the local content provider
 * and a server. onPerformSync first uploads locally added, changed or deleted events and flagged
 * threads, and clears their sync markers once the upload succeeds. It then downloads events in
 * ranges of 500, fetching the newest range first when the count reaches 500. Each downloaded batch
 * goes through takeDeleted and takeUnthreaded before syncEvents merges it into the provider by
 * source id and writes thread rows. After a download without error it dispatches the collected
 * commands, reports unthreaded events as read and refreshes thread archive flags, announcing
 * progress through broadcasts and account user-data flags.
 */
package app.events.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.threads.ThreadsContract;
import app.events.factory.EventFactories;
import events.process.EventHandler;
import events.process.EventHandlerRegistry;
import app.zalverix.CommandHandler;
import app.zalverix.CommandRegistry;
import app.device.CommonUtils;
import app.util.StringHelpers;
import unique.packagename.VippieApplication;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionResponse.Status;

public class EventsSyncAdapter extends AbstractThreadedSyncAdapter {
	private static final String LOGTAG = "EventsSyncAdapter";
	/**
	 * Account user-data key for the Last-Modified value of the last successful download, sent back
	 * as the if-modified-since value.
	 */
	private static final String LAST_EVENT_UPDATED_DATE = "event_sync_last_date";
	/**
	 * Account user-data key for the thread date that was stored after a successful thread fetch.
	 */
	private static final String LAST_THREAD_UPDATED_DATE = "event_sync_thread_last_date";
	/**
	 * Response header whose value, compared with the stored thread date, decides whether threads
	 * are fetched again.
	 */
	private static final String HTTP_HEADER_THREAD_LAST_MODIFIED = "X-Threads-Last-Modified";

	public EventsSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	/**
	 * Builds count comma-separated SQL "?" placeholders, so 3 gives "?,?,?" and 0 gives none.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Iterates a TreeMap copy, so removing entries from the batch does not disturb the loop, and
	 * results come out in ascending source id order. Each event with a negative type is dropped
	 * from both batch maps, so syncEvents will not store it. onPerformSync treats the returned
	 * events as commands.
	 */
	public final List<EventData> takeDeleted(EventBatch batch) {
		TreeMap<Integer, EventData> fixedMap = new TreeMap<Integer, EventData>(batch.eventsById);
		List<EventData> result = new ArrayList<EventData>();
		for (EventData eventData : fixedMap.values()) {
			if (eventData.hasNegativeType()) {
				result.add(eventData);
				batch.eventsById.remove(eventData.sourceId);
				batch.eventsByKey.remove(eventData.confId);
			}
		}
		return result;
	}

	/**
	 * Leaves the batch unchanged and returns the incoming new events that have no confId;
	 * onPerformSync later reports their ids to the server with setRead.
	 */
	public final List<EventData> takeUnthreaded(EventBatch batch) {
		List<EventData> result = new ArrayList<EventData>();
		for (EventData eventData : batch.eventsById.values()) {
			if (TextUtils.isEmpty(eventData.confId) && eventData.isIncoming() && eventData.isNew()) {
				result.add(eventData);
			}
		}
		return result;
	}

	/**
	 * Passes the event's number and data1 payload to the handler registered under id -1, and does
	 * nothing when no such handler exists.
	 */
	public final void dispatchCommand(EventData event) {
		CommandHandler handler = CommandRegistry.handlersById.get(-1);
		if (handler != null) {
			handler.handleCommand(getContext(), event.number, event.getDataValue("data1"));
		}
	}

	/**
	 * Merges one downloaded batch into the events table; an empty batch returns before any query
	 * or handler call. The key set of the working copy is fixed before the handlers run, although
	 * it shares the same EventData objects. Matched local rows are updated, flagged orphan rows
	 * are marked deleted and the rest are inserted in one applyBatch, and a second batch then
	 * writes threads.
	 */
	public final void syncEvents(EventBatch batch) {
		TreeMap<Integer, EventData> fixedMap = new TreeMap<Integer, EventData>(batch.eventsById);
		if (fixedMap.isEmpty()) {
			return;
		}
		String lowestDate = String.valueOf(fixedMap.firstEntry().getValue().timestamp);
		// Local rows with a negative source id, not deleted and with pay=1 become deletion
		// candidates below.
		Cursor aliens = getContext().getContentResolver().query(EventsContract.ChatEvents.CONTENT_URI,
				EventsContract.ChatEvents.PROJECTION, "source_id < 0 AND deleted = 0 AND pay=1", null, null);
		// let process loaded batch
		for (EventHandler handler : EventHandlerRegistry.handlers) {
			handler.processBatch(getContext(), batch);
		}
		eventlist: {
			// One placeholder and one bound value per downloaded id, so ids 5 and 9 give
			// "source_id IN (?,?)" with params {"5","9"}.
			String[] params = new String[fixedMap.size()];
			List<String> q = new ArrayList<String>();
			int swap = 0;
			for (Map.Entry<Integer, EventData> swapCandidate : fixedMap.entrySet()) {
				q.add("?");
				Integer swapFrom = swapCandidate.getKey();
				params[swap] = String.valueOf(swapFrom);
				swap++;
			}
			String placeholders = TextUtils.join(",", q);
			Cursor aligned = getContext().getContentResolver().query(EventsContract.ChatEvents.CONTENT_URI,
					EventsContract.ChatEvents.PROJECTION,
					StringHelpers.concatThreeStrings("source_id IN (", placeholders, ")"), params, null);
			List<EventData> delCandidates = new ArrayList<EventData>();
			List<EventData> updateCandidates = new ArrayList<EventData>();
			ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
			if (aliens != null) {
				while (aliens.moveToNext()) {
					// Columns 6 and 7 give type and subtype to pick a factory; rows with no
					// factory are skipped.
					IEventFactory factory = EventFactories.getFactory(aliens.getInt(6), aliens.getInt(7));
					if (factory != null) {
						EventData ev1 = factory.fromCursor(aliens);
						if (ev1 != null) {
							ev1.updateFrom(ev1);
							delCandidates.add(ev1);
						} else {
							Log.e(LOGTAG, StringHelpers.newStringBuilder("Cannot handle this event!! Fix me event for sourceId:").append(aliens.getLong(1)).append(" event:").append(ev1).toString());
						}
					}
				}
				aliens.close();
			}
			if (aligned != null) {
				while (aligned.moveToNext()) {
					IEventFactory factory = EventFactories.getFactory(aligned.getInt(6), aligned.getInt(7));
					if (factory != null) {
						EventData ev1 = factory.fromCursor(aligned);
						// The local row takes the downloaded values, and its id leaves fixedMap so
						// the event is not inserted a second time.
						EventData ev2 = fixedMap.get(ev1.sourceId);
						if (ev2 != null) {
							ev1.updateFrom(ev2);
							updateCandidates.add(ev1);
							fixedMap.remove(ev1.sourceId);
						} else {
							Log.e(LOGTAG, StringHelpers.newStringBuilder("Cannot handle this event!! Fix me event for sourceId:").append(ev1.sourceId).append(" event:").append(ev1).toString());
						}
					}
				}
				aligned.close();
			}
			// For downloaded events with no local row under their source id, the factory's
			// queryEvents looks for other matches. Every match is updated, even when more than one
			// is found and logged, and the event then leaves fixedMap.
			Iterator<Map.Entry<Integer, EventData>> it = fixedMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, EventData> s = it.next();
				EventData newEvent = s.getValue();
				IEventFactory factory = EventFactories.getFactory(newEvent.getType(), newEvent.subType);
				if (factory != null) {
					List<EventData> possibleUpdates = factory.queryEvents(getContext().getContentResolver(), newEvent);
					if (possibleUpdates != null && !possibleUpdates.isEmpty()) {
						if (possibleUpdates.size() > 1) {
							Log.e(LOGTAG, StringHelpers.newStringBuilder("found ").append(possibleUpdates.size()).append(" events matched to ").append(newEvent).append(". Please report this and fixme me!!").toString());
						}
						for (EventData event : possibleUpdates) {
							event.updateFrom(newEvent);
							updateCandidates.add(event);
						}
						it.remove();
					}
				}
			}
			// Updates, then deletions, then inserts go into the same operation list, so they are
			// applied in one call.
			for (EventData eventData : updateCandidates) {
				cpos.add(eventData.toContentProviderOperation());
			}

			for (EventData eventData : delCandidates) {
				// A deletion is written as an update built after setting isDeleted to 1.
				eventData.isDeleted = 1;
				cpos.add(eventData.toContentProviderOperation());
			}
			// Keeps one thread per number:type key, such as "123:1", among the events left to
			// insert, and a later event's thread replaces an earlier one with the same key.
			HashMap<String, ThreadData> lastThreads = new HashMap<String, ThreadData>();
			for (EventData eventData : fixedMap.values()) {
				// Deleted downloaded events get neither an insert nor a thread entry.
				if (!eventData.isDeleted()) {
					ThreadData thd = eventData.thread;
					if (thd != null) {
						String key = eventData.number+":"+eventData.getType();
						if (lastThreads.containsKey(key)) {
							if (TextUtils.isEmpty(lastThreads.get(key).name)) {
								lastThreads.put(key, thd);
							} else {
								lastThreads.put(key, eventData.thread);
							}
						} else {
							lastThreads.put(key, thd);
						}
					}

					cpos.add(eventData.toContentProviderOperation());
				}

			}
			// Failures are only logged, so the thread step still runs after the event writes.
			try {
				getContext().getContentResolver().applyBatch("com.cloudphone.xwebphone.db.provider", cpos);
			} catch (RemoteException e) {
				Log.e(LOGTAG, "Cannot apply batch changes for ", e);
			} catch (OperationApplicationException e) {
				Log.e(LOGTAG, "Cannot apply batch changes for ", e);
			}
			// The list is reused for the thread operations.
			cpos.clear();

			// Each collected thread is looked up locally by number and type, and a missing row is
			// inserted. A differing row is updated only for INSERT_OR_UPDATE, or when the local
			// name is empty and the remote one is not. Copying the local id makes the update
			// target the existing row, and equal rows are left alone.
			for (ThreadData threadData : lastThreads.values()) {
				// lookup for threads
				String contactKey = threadData.number;
				int type = threadData.type;
				Cursor threadCursor = getContext().getContentResolver().query(ThreadsContract.CONTENT_URI, ThreadsContract.PROJECTION,
						"th_number=? AND th_type=?",
						new String[] { contactKey, Integer.toString(type) }, null);
				ThreadData localThread = null;
				if (threadCursor != null) {
					if (threadCursor.moveToFirst()) {
						localThread = new ThreadData(threadCursor, 0);
					}
					threadCursor.close();
				}
				if (localThread != null && !localThread.equals(threadData)) {
					if (ThreadData.Operation.INSERT_OR_UPDATE.equals(threadData.operation)) {
						threadData.id = localThread.id;
						cpos.add(threadData.createUpdateOperation());
					} else if (TextUtils.isEmpty(localThread.name) && !TextUtils.isEmpty(threadData.name)) {
						threadData.id = localThread.id;
						cpos.add(threadData.createUpdateOperation());
					}
				} else if (localThread == null) {
					// create
					cpos.add(ContentProviderOperation.newInsert(ThreadsContract.CONTENT_URI).withValues(threadData.toContentValues()).build());
				}
			}
			// As above, a failure here is only logged.
			try {
				getContext().getContentResolver().applyBatch("com.cloudphone.xwebphone.db.provider", cpos);
			} catch (RemoteException e) {
				Log.e(LOGTAG, "Cannot apply batch changes for ", e);
			} catch (OperationApplicationException e) {
				Log.e(LOGTAG, "Cannot apply batch changes for ", e);
			}
		}
	}

	@Override
	public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, final SyncResult result) {
		final Status OK = Status.OK;
		AccountManager am = AccountManager.get(getContext());
		// Returns before the start broadcast, so a null account touches no flags.
		if (account == null) {
			return;
		}
		// Announces the start by broadcast and sets the started flag, which is reset to false at
		// the very end.
		Intent eventsSyncIntent = new Intent("com.cloudphone.xwebphone.EVENTS_SYNC");
		eventsSyncIntent.putExtra("com.cloudphone.xwebphone.EVENTS_SYNC", "com.cloudphone.xwebphone.EVENTS_SYNC_STARTED");
		getContext().sendBroadcast(eventsSyncIntent);
		am.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_STARTED", "true");

		SyncState syncState = new SyncState();
		// Reads events pending upload, using column 1 as the source id. A positive column 20 marks
		// a row as added. Otherwise a positive column 15 marks it as updated when column 19 is
		// positive, or as deleted when it is not. Rows with none of these are skipped.
		Cursor cursor = getContext().getContentResolver().query(EventsContract.ChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
				"source_id >=0 AND sync>=1 OR deleted>=1", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(1);
				if (cursor.getInt(20) > 0) {
					syncState.addedIds.add(id);
				} else if (cursor.getInt(15) > 0) {
					if (cursor.getInt(19) > 0) {
						syncState.updatedIds.add(id);
					} else {
						syncState.deletedIds.add(id);
					}
				}
			}
			cursor.close();
		}
		// Each thread flagged for sync becomes a SyncRange from column 2, upload code 1 when
		// column 4 is positive and otherwise 2, and its number from column 1.
		cursor = getContext().getContentResolver().query(ThreadsContract.CONTENT_URI, ThreadsContract.PROJECTION, "th_sync>=1", null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int uploadThread = 2;
				if (cursor.getInt(4) > 0) {
					uploadThread = 1;
				}
				syncState.ranges.add(new SyncState.SyncRange(cursor.getInt(2), uploadThread, cursor.getString(1)));
			}
			cursor.close();
		}

		// The upload happens only when something is pending; otherwise the run goes straight to
		// the download.
		boolean hasDataToSync =
				!syncState.addedIds.isEmpty() || !syncState.updatedIds.isEmpty() ||
						!syncState.deletedIds.isEmpty() || !syncState.ranges.isEmpty();

		if (hasDataToSync) {
			HttpActionResponse httpResp = CommonUtils.executeHttpActions(getContext(), new EventsUploadAction(syncState));
			// Markers are cleared only on OK, so a failed upload leaves every row flagged and the
			// next run sends them again.
			if (httpResp.getStatus() == OK) {
				if (!syncState.addedIds.isEmpty()) {
					List<Long> toRemoveAdd = syncState.addedIds;
					toRemoveAdd.toString();
					// Ids are joined straight into the SQL, so [4,7] gives "source_id in (4,7)".
					getContext().getContentResolver().delete(EventsContract.ChatEvents.CONTENT_URI, StringHelpers.newStringBuilder("source_id in (").append(TextUtils.join(",", toRemoveAdd)).append(")").toString(), null);
				}

				List<Long> toRemove = new ArrayList<Long>(syncState.updatedIds);
				toRemove.addAll(syncState.deletedIds);
				if (!toRemove.isEmpty()) {
					toRemove.toString();
					ContentValues values = new ContentValues();
					values.put("sync", 0);
					getContext().getContentResolver().update
							(EventsContract.ChatEvents.CONTENT_URI, values, StringHelpers.newStringBuilder("source_id in (").append(TextUtils.join(",", toRemove)).append(")").toString(), null);
				}
				List<String> toRemoveTh;
				if (syncState.ranges.isEmpty()) {
					toRemoveTh = new ArrayList<String>();
				} else {
					toRemoveTh = new ArrayList<String>();
					for (SyncState.SyncRange item : syncState.ranges) {
						toRemoveTh.add(item.unit);
					}
				}
				if (!toRemoveTh.isEmpty()) {
					toRemoveTh.toString();
					ContentValues values = new ContentValues();
					values.put("th_sync", 0);

					// Thread numbers are bound as arguments through the generated placeholders.
					getContext().getContentResolver().update(ThreadsContract.CONTENT_URI, values,
							StringHelpers.newStringBuilder("th_number in (").append(placeholders(toRemoveTh.size())).append(")").toString(),
							toRemoveTh.toArray(new String[toRemoveTh.size()]));
				}
			}
		}
		AccountManager accountManager = AccountManager.get(getContext());
		String prevDate = accountManager.getUserData(account, LAST_EVENT_UPDATED_DATE);
		// Until a first sync succeeds, the download action is created in full mode.
		boolean fullSyncDone = "true".equals(accountManager.getUserData(account, "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED"));

		String threadLastDate = null;
		// The first request asks for range 0 to 500, with if-modified-since when a date is stored,
		// and its content range also reports the total count.
		EventDownloadAction action = new EventDownloadAction(getContext(), !fullSyncDone);
		action.rangeStart = 0;
		action.rangeEnd = 500;
		if (!TextUtils.isEmpty(prevDate)) {
			action.ifModifiedSince = prevDate;
		}
		HttpActionResponse restulHttpResult = CommonUtils.executeHttpActions(getContext(), action);
		int step = 500;
		List<EventData> toDispatch = new ArrayList<EventData>();
		List<EventData> unthreaded = new ArrayList<EventData>();
		// Cleared on an OK response or on status 304.
		boolean error = true;
		// set when the server sent no event count; the downloaded results are then neither stored nor counted as an error
		boolean countMissing = false;
		if (restulHttpResult.getStatus() == OK) {
			error = false;
			int eventCount = -1;
			Map<String, String> headers = restulHttpResult.getHeaders();
			if (headers != null) {
				// The header values are read only from this first response and replace the stored
				// date for saving later.
				prevDate = headers.get("Last-Modified");
				threadLastDate = headers.get(HTTP_HEADER_THREAD_LAST_MODIFIED);
			}
			// The first content-range element is the total count, and a parse failure leaves -1,
			// which is handled like a missing count.
			String[] serverInt = restulHttpResult.getContentRange();
			if (serverInt != null && serverInt.length > 0) {
				try {
					eventCount = Integer.parseInt(serverInt[0]);
				} catch (NumberFormatException nfe) {
					Log.w(LOGTAG, "Cannot parse range count", nfe);
					eventCount = -1;
				}
			}
			Log.e("TESTY", "evencount " +eventCount);
			if (eventCount != -1) {
				// With 1200 events and step 500, the loop fetches 700–1200, then 200–700, then
				// 0–200, newest first, and each success lowers the end to the range start. Three
				// failures in a row stop the loop.
				if (eventCount >= step) {
					// consecutive failed requests; reset after every successful range
					int failures = 0;
					while (eventCount > 0 && failures < 3) {
						int rangeStart = Math.max(0, eventCount - step);
						action.rangeStart = rangeStart;
						action.rangeEnd = eventCount;
						restulHttpResult = CommonUtils.executeHttpActions(getContext(), action);
						if (restulHttpResult.getStatus() == OK) {
							EventBatch batch = (EventBatch) restulHttpResult.getData();
							toDispatch.addAll(takeDeleted(batch));
							unthreaded.addAll(takeUnthreaded(batch));
							syncEvents(batch);
							eventCount = rangeStart;
							failures = 0;
						} else {
							failures++;
						}
					}
					// True only when the loop ended because of failures.
					error = failures != 0;
				} else {
					// Below 500 events, the first response already holds the whole batch.
					EventBatch batch = (EventBatch) restulHttpResult.getData();
					toDispatch.addAll(takeDeleted(batch));
					unthreaded.addAll(takeUnthreaded(batch));
					syncEvents(batch);
					error = false;
				}
			} else {
				if (!VippieApplication.debugEnabled && !VippieApplication.isTestMode) {
					Log.w(LOGTAG, "No event count in download response");
				}
				countMissing = true;
			}
		} else {
			// A 304 means nothing changed and is not an error, so the follow-up block still runs
			// with empty lists.
			error = restulHttpResult.getStatusCode() != 304;
		}
		// Saving the date, dispatching commands, marking events read and cleanup happen only after
		// a counted download or a 304.
		if (!error && !countMissing) {
			if (!TextUtils.isEmpty(prevDate)) {
				accountManager.setUserData(account, LAST_EVENT_UPDATED_DATE, prevDate);
			}
			// Payloads containing "phones" are dispatched at once. For blocked and unblocked
			// payloads, the JSON after the first colon is keyed by its blocked or unblocked value,
			// with unblocked winning when both are present. The TreeMap keeps the last command per
			// key and dispatches them in key order.
			Map<String, EventData> newVersionCmds = new TreeMap<String, EventData>();
			for (EventData cmd : toDispatch) {
				String cmdStr = cmd.getDataValue("data1");
				if (cmdStr.contains("phones")) {
					dispatchCommand(cmd);
				} else if (cmdStr.contains("blocked") || cmdStr.contains("unblocked")) {
					try {
						JSONObject cmdObj = new JSONObject(cmdStr.substring(cmdStr.indexOf(":") + 1));
						String key = null;
						if (cmdObj.has("blocked")) {
							key = cmdObj.getString("blocked");
						}
						if (cmdObj.has("unblocked")) {
							key = cmdObj.getString("unblocked");
						}
						if (key != null) {
							newVersionCmds.put(key, cmd);
						}
					} catch (JSONException e) {
						Log.e(LOGTAG, "Error during processing command", e);
					}
				}
			}
			// dispatch only last value for commands based on key
			for (EventData eventData : newVersionCmds.values()) {
				dispatchCommand(eventData);
			}
			// Sends the ids as JSON, so ids 3 and 8 give {"id":[3,8]}, and on OK sets state 2 on
			// those event objects.
			if (!unthreaded.isEmpty()) {
				try {
					List<Integer> inids = new ArrayList<Integer>();
					for (EventData ev : unthreaded) {
						inids.add(ev.sourceId);
					}
					JSONObject object = new JSONObject();
					object.put("id", new JSONArray("[" + TextUtils.join(",", inids) + "]"));
					EventsHttpAction httpAction = new EventsHttpAction("setRead", object);
					HttpActionResponse resp = CommonUtils.executeHttpActions(getContext(), httpAction);
					if (resp.getStatus() == Status.OK) {
						for (EventData ev : unthreaded) {
							ev.state = 2;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			// After each good download, deletes local rows with source_id -1 and type 1.
			ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();

			ContentProviderOperation.Builder cpob = ContentProviderOperation.newDelete(EventsContract.ChatEvents.CONTENT_URI);
			cpob.withSelection("source_id is -1 AND type = 1", null);
			cpos.add(cpob.build());
			try {
				getContext().getContentResolver().applyBatch("com.cloudphone.xwebphone.db.provider", cpos);
			} catch (RemoteException e) {
				Log.e(LOGTAG, "Cannot apply batch changes for ", e);
			} catch (OperationApplicationException e) {
				Log.e(LOGTAG, "Cannot apply batch changes for ", e);
			}
		} else if (error) {
			// Only a real error counts as an I/O exception; a missing count leaves the stats as
			// they are.
			result.stats.numIoExceptions++;
		}
		// Threads are fetched when the first download response carried a thread date that differs
		// from the stored one, and the fetch asks for changes since the stored date.
		if (!TextUtils.isEmpty(threadLastDate)) {
			AccountManager accountManager1 = AccountManager.get(getContext());
			String prevThreadDate = accountManager1.getUserData(account, LAST_THREAD_UPDATED_DATE);
			if (!threadLastDate.equals(prevThreadDate)) {

				restulHttpResult = CommonUtils.executeHttpActions(getContext(), new ThreadsFetchAction(prevThreadDate));
				if (restulHttpResult.getStatus() == Status.OK) {
					Map<String, ThreadData> newThreads = (Map<String, ThreadData>) restulHttpResult.getData();
					if (newThreads != null && !newThreads.isEmpty()) {
						// Only threads already present locally by number are touched; the archive
						// flag is copied when the types match and the flags differ, with id -1
						// inserted and any other id updated through its URI.
						String[] threadNumbers = newThreads.keySet().toArray(new String[newThreads.size()]);
						Cursor threadsCursor = getContext().getContentResolver().query(ThreadsContract.CONTENT_URI, ThreadsContract.PROJECTION, StringHelpers.newStringBuilder("th_number in (").append(placeholders(threadNumbers.length)).append(")").toString(), threadNumbers, null);
						if (threadsCursor != null) {
							ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
							while (threadsCursor.moveToNext()) {
								ThreadData localThread = new ThreadData(threadsCursor, 0);
								ThreadData remoteThread = newThreads.get(localThread.number);
								if (remoteThread != null && remoteThread.type == localThread.type) {
									if (localThread.isArchived != remoteThread.isArchived) {
										localThread.isArchived = remoteThread.isArchived;
										if (localThread.id == -1) {
											cpos.add(ContentProviderOperation.newInsert(ThreadsContract.CONTENT_URI).withValues(localThread.toContentValues()).build());
										} else {
											cpos.add(
													ContentProviderOperation.newUpdate(Uri.withAppendedPath(ThreadsContract.CONTENT_URI, Long.toString(localThread.id)))
															.withValues(localThread.toContentValues()).build());
										}
									}
								}
							}
							threadsCursor.close();
							if (!cpos.isEmpty()) {
								try {
									getContext().getContentResolver().applyBatch("com.cloudphone.xwebphone.db.provider", cpos);
								} catch (RemoteException e) {
									Log.e(LOGTAG, "Cannot apply batch changes for ", e);
								} catch (OperationApplicationException e) {
									Log.e(LOGTAG, "Cannot apply batch changes for ", e);
								}
							}
						}
					}
					// The date advances on any OK response, even one with no threads, so the same
					// date is not fetched again.
					accountManager1.setUserData(account, LAST_THREAD_UPDATED_DATE, threadLastDate);
				}
			}
		}
		// SyncResult reports an error once numIoExceptions was raised above, and a failed run
		// leaves the first-time flag unset, so full mode is requested again.
		boolean syncFailed = result.hasError();
		if (syncFailed) {
			am.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED", "true");
			am.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_FAILED", "true");
		} else {
			if (TextUtils.isEmpty(am.getUserData(account, "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED"))) {
				am.setUserData(account, "com.cloudphone.xwebphone.EVENTS_FIRST_TIME_SYNC_FINISHED", "true");
			}
			am.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED", "true");
			am.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_FAILED", "false");
		}
		// The finish broadcast and the reset of the started flag happen on both success and
		// failure.
		eventsSyncIntent = new Intent("com.cloudphone.xwebphone.EVENTS_SYNC");
		eventsSyncIntent.putExtra("com.cloudphone.xwebphone.EVENTS_SYNC", "com.cloudphone.xwebphone.EVENTS_SYNC_FINISHED");
		getContext().sendBroadcast(eventsSyncIntent);
		am.setUserData(account, "com.cloudphone.xwebphone.EVENTS_SYNC_STARTED", "false");
	}

}
