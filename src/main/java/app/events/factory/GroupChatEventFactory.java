/*
 * Sends and applies group chat events against the server and keeps the locally stored group thread
 * in step. Each server call builds an action, runs it through HttpRequestAsyncTask by calling
 * onPreExecute and then doInBackground directly on the calling thread, and checks for an OK
 * status. sendEvent handles events created on this device, and deleteEvent applies events that
 * change the stored thread, such as removing the member in gcFrom. Both split on
 * SubType.fromSubtype: null means a plain message handled by its numeric state, otherwise the
 * notification ordinal picks the branch. Most successful paths finish the same way: clear
 * processTimestamp and error, then save. Failures go to reportStatusCode or markFailed.
 */
package app.events.factory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.chat.attachment.EventEntry;
import app.chat.attachment.PlainThreadAdapter;
import app.groupchat.action.SendMessageAction;
import app.groupchat.info.GroupChatThreadStore;
import app.events.parser.BodyParser;
import app.messages.replay.entry.BaseReplayEntry;
import app.http.HttpRequestAsyncTask;
import app.account2.SettingsManagerImpl;
import app.attachment.upload.AttachmentUploader;
import app.util.StringHelpers;
import app.util3.AppConfig;
import app.groupchat.action.ConfMessageAction;
import app.groupchat.action.AddGroupAction;
import app.groupchat.action.LeaveGroupAction;
import app.groupchat.action.DelMemberAction;
import app.groupchat.action.SetGroupSubjectAction;
import app.groupchat.action.DelAvatarAction;
import app.groupchat.action.AddMemberAction;
import app.groupchat.action.JoinGroupAction;
import app.groupchat.action.AddAdminAction;
import app.groupchat.action.DelAdminAction;
import app.groupchat.action.GetGroupAction;
import app.groupchat.action.ReadMessageAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.EventsContract;
import unique.packagename.events.EventsContract.GroupChatNotification.SubType;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.parser.GroupChatEventDataParser;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.events.factory.IEventFactory;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.sip.SipManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

/**
 * Event factory for group chat rows, sharing thread lookups, member parsing and avatar downloads
 * between the send and apply paths.
 */
public class GroupChatEventFactory implements AttachmentEventFactory {

    private static final String TAG = "GroupChatEventFactory";

    /**
     * Single parser shared by every instance and handed out by getSender.
     */
    public static final GroupChatEventDataParser parser = new GroupChatEventDataParser();

    @Override
    public void notifyEvent(Context context, EventData data, IEventFactory.Status state, int id) {
    }

    @Override
    public BaseReplayEntry getEventDao() {
        return null;
    }

    /**
     * The parameter named remove is the thread number that is looked up, and number is passed
     * through unchanged. Member ids are joined with ";" in the map's key order, for example ids 11
     * and 22 give "11;22". An unknown thread sends an empty recipient string.
     */
    @Override
    public int fetchStatus(Context c, String number, String remove) {
        GroupChatThreadData td = GroupChatThreadStore.getInstance().loadThreadByNumber(c, remove);
        return AttachmentUploader.sendRecipients(
                td == null ? "" : TextUtils.join(";", td.membersMap.keySet()), number);
    }

    /**
     * Posts a plain message to the group. The body is the summary, then the replay JSON, then the
     * text, joined with no separator. On OK the first response value becomes confId and state
     * moves to 1. Any other status is passed to reportStatusCode and the event is left unchanged
     * here.
     */
    @Override
    public void onDownloaded(EventData data, Context context) {
        SendMessageAction sendMessageAction = new SendMessageAction(
                data.number, data.getSummary() + data.toReplayJson() + data.getText());

        HttpRequestAsyncTask task = new HttpRequestAsyncTask(context);
        IHttpAction[] actions = {sendMessageAction};
        // doInBackground is called directly, so the request blocks the calling thread instead of
        // being scheduled.
        task.onPreExecute();
        HttpActionResponse response = task.doInBackground(actions);
        if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
            data.confId = response.getValues()[0];
            data.state = 1;
            data.processTimestamp = 0;
            data.error = "";
            data.save(context, true);
        } else {
            StringHelpers.reportStatusCode(response, data, context);
        }
    }

    /**
     * Looks up stored rows whose conf_id equals the event's label. It returns null when the label
     * is empty, when the cursor is null, when no row matches, or when no factory fits the last
     * row.
     */
    @Override
    public EventData fetchEvent(final ContentResolver contentResolver, EventData ev) {
        final String id = ev.label;
        if (!TextUtils.isEmpty(id)) {
            EventData result = null;

            Cursor cursor = contentResolver.query(
                    EventsContract.GroupChatEvents.CONTENT_URI,
                    EventsContract.ChatEvents.PROJECTION,
                    "conf_id==?",
                    new String[]{id}, null);

            if (cursor != null) {
                // the last matching row wins
                while (cursor.moveToNext()) {
                    // Columns 6 and 7 of the chat projection choose which factory builds the row.
                    IEventFactory f = EventFactories.getFactory(
                            cursor.getInt(6),
                            cursor.getInt(7));
                    if (null != f) {
                        result = f.fromCursor(cursor);
                    }
                }
                cursor.close();
            }
            return result;
        }
        return null;
    }

    @Override
    public EventData fromCursor(Cursor cursor) {
        return new GroupChatEventData(cursor);
    }

    /**
     * Applies a stored group event to local state. Plain messages are acknowledged to the server
     * in two steps: state 0 sends ConfMessageAction and moves to state 1, then state 1 sends
     * ReadMessageAction and moves to state 2. Notifications update the stored GroupChatThreadData,
     * which is fetched from the server first when it is missing. If the thread cannot be obtained,
     * the event is not saved and stays pending.
     */
    @Override
    public void deleteEvent(Context context, EventData dto) {
        String timeStampDebug = "dispatchIncomingEvent:" + dto;

        // A null subtype means the event is a plain message, not a group notification.
        SubType eventSubType = SubType.fromSubtype(dto.subType);
        if (eventSubType == null) {
            final HttpActionResponse.Status SUCCESS = HttpActionResponse.Status.OK;

            //set transferred size from the text
            if (0 == dto.subType) {
                // getBytes uses the platform default charset, so in UTF-8 the text "héllo" counts
                // as 6 bytes, not 5.
                dto.transferredBytes = dto.getText().getBytes().length;
            }
            switch (dto.state) {

                case 0:
                    ConfMessageAction confMessageAction = new ConfMessageAction(dto.number, dto.confId);

                    HttpRequestAsyncTask httpRequestAsyncTask = new HttpRequestAsyncTask(context);
                    IHttpAction[] actions = {confMessageAction};
                    httpRequestAsyncTask.onPreExecute();
                    HttpActionResponse response = httpRequestAsyncTask.doInBackground(actions);

                    if (SUCCESS.equals(response.getStatus())) {
                        dto.state = 1;
                        dto.processTimestamp = 0;
                        dto.error = "";
                        dto.save(context, true);
                    } else {
                        StringHelpers.reportStatusCode(response, dto, context);
                    }
                    break;

                case 1:
                    // An event that is still new stays in state 1. Only its pending markers are
                    // cleared, so no read receipt is sent.
                    if (!dto.isNew()) {
                        ReadMessageAction readMessageAction = new ReadMessageAction(dto.number, dto.confId);

                        httpRequestAsyncTask = new HttpRequestAsyncTask(context);
                        actions = new IHttpAction[]{readMessageAction};
                        httpRequestAsyncTask.onPreExecute();
                        response = httpRequestAsyncTask.doInBackground(actions);

                        if (SUCCESS.equals(response.getStatus())) {
                            dto.state = 2;
                            dto.processTimestamp = 0;
                            dto.error = "";
                            dto.save(context, true);
                        } else {
                            StringHelpers.reportStatusCode(response, dto, context);
                        }
                    } else {
                        dto.processTimestamp = 0;
                        dto.error = "";
                        dto.save(context, true);
                    }
                    break;

                // Any other state, such as 2, is already fully acknowledged and only has its
                // pending markers cleared.
                default:
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;
            }
            // Returning here is required, because the notification switch below calls
            // eventSubType.ordinal(), which would throw on null.
            return;
        }

        GroupChatThreadData gc = GroupChatThreadStore.getInstance().loadThreadByNumber(context, dto.number);

        // A thread with no own status is treated like a missing one and fetched again.
        if (gc == null || gc.getOwnStatus() == null) {
            // thread not known locally: fetch it from the server
            gc = fetchThread(dto, context);
            // The download status codes are ignored here. The downloads only prefetch media for a
            // thread seen for the first time, before it is stored under dto.number.
            if (gc != null) {
                if (gc.isAutoEnabled()) {
                    getImageAvatarStatus(dto.number);
                }
                if (gc.hasVirtualNumber()) {
                    getVideoThumbnailStatus(dto.number);
                }
                GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, gc);
            }
        }

        // When the fetch also failed, nothing below runs and the event keeps its processTimestamp
        // and error for a later retry.
        if (gc != null) {
            // cases are SubType ordinals
            switch (eventSubType.ordinal()) {
                case 0:
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                // Removes the member who sent the event, identified by gcFrom. If that member is
                // not in the thread, only the event is cleared.
                case 1:
                    final GroupChatMemberData memberData = gc.getMember(dto.gcFrom);
                    if (memberData != null) {
                        gc.removeMember(memberData.getMemberId());
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, gc);
                    }

                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                // Removes the member whose id is carried in data1, not the sender.
                case 2:
                    final GroupChatMemberData groupChatMemberData = gc.getMember(dto.getDataValue("data1"));
                    if (groupChatMemberData != null) {
                        gc.removeMember(groupChatMemberData.getMemberId());
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, gc);
                    }

                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                // The new group name comes from data2 and is stored without any check. A missing
                // value is stored as returned by getDataValue.
                case 3:
                    gc.name = dto.getDataValue("data2");
                    GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, gc);

                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                case 4:
                    // This path is built the same way as getAvatarPath(dto): the hidden avatars
                    // directory, then the group number, then ".jpg".
                    final String filePath = StringHelpers.appendTwoStrings(
                            new StringBuilder().append(StorageUtils.getHiddenStoragePath("avatars/")),
                            dto.number,
                            ".jpg");

                    // An empty data1 means the avatar was removed, so the local file and its
                    // cached image are dropped. A non-empty data1 means a new avatar, which is
                    // downloaded.
                    if (TextUtils.isEmpty(dto.getDataValue("data1"))) {
                        File ff = new File(filePath);
                        if (ff.exists()) {
                            ff.delete();
                        }
                        AppImageLoader.getInstance().removeCachedPhoto(filePath);

                        dto.processTimestamp = 0;
                        dto.error = "";
                        dto.save(context, true);
                    } else {
                        int status = getImageAvatarStatus(dto.number);
                        // Only status 2 counts as done, and it evicts the cached bitmap so the new
                        // file is shown. Any other code is written into the failure, so status 5
                        // gives markFailed with "5".
                        if (status == 2) {
                            AppImageLoader.getInstance().removeCachedPhoto(filePath);
                            dto.processTimestamp = 0;
                            dto.error = "";
                            dto.save(context, true);
                        } else {
                            dto.markFailed(context, Integer.toString(status));
                        }
                    }
                    break;

                case 5:
                    // data1 holds a JSON array of members. Each parsed member is marked WAITING,
                    // and putAll replaces any existing entry with the same id. Unparseable or
                    // empty data leaves the thread unchanged but still clears the event.
                    final Map<String, GroupChatMemberData> members = parseMembers(dto.getDataValue("data1"));

                    if (members != null) {
                        for (GroupChatMemberData member : members.values()) {
                            member.setStatus(GroupChatMemberData.Status.WAITING);
                        }

                        gc.membersMap.putAll(members);
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, gc);
                    }

                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                // Ordinal 6 has no branch and falls to default. Here the sender in gcFrom is
                // marked JOINED if known.
                case 7:
                    final GroupChatMemberData member = gc.getMember(dto.gcFrom);
                    if (member != null) {
                        member.setStatus(GroupChatMemberData.Status.JOINED);
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, gc);
                    }
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                // Ordinals 8 and 9 set or clear the audio flag of the member named in data1, and
                // save the thread only when that member exists.
                case 8:
                    final GroupChatMemberData admin = gc.getMember(dto.getDataValue("data1"));
                    if (admin != null) {
                        admin.setAudio(true);
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, gc);
                    }
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                case 9:
                    final GroupChatMemberData delAdmin = gc.getMember(dto.getDataValue("data1"));
                    if (delAdmin != null) {
                        delAdmin.setAudio(false);
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, gc);
                    }
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                // Marks this device's own membership as DELETED and keeps the thread record.
                case 10:
                    gc.setOwnStatus(GroupChatMemberData.Status.DELETED);
                    GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, gc);

                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                case 11:
                    String number = gc.number;
                    String videoFilePath = AvatarManager.getGroupVideoPath(number);
                    String videoThumbnailFilePath = AvatarManager.getGroupVideoThumbnailPath(number);

                    // data1 is read straight from the map. When present it must be decimal digits,
                    // which Long.parseLong reads as milliseconds, and no exception is caught here.
                    // When absent, the timestamp counts as 0.
                    String timestamp = dto.data.get("data1");
                    long recordTimestamp = (timestamp == null) ? 0 : Long.parseLong(timestamp);
                    long threadTimestamp = gc.getTimestamp();
                    // Without a virtual number the local video and thumbnail are removed together
                    // with their cache entries, and this event's pending state is cleared.
                    if (!gc.hasVirtualNumber()) {
                        File fileToDelete = new File(videoFilePath);
                        if (fileToDelete.exists()) {
                            fileToDelete.delete();
                        }
                        AppImageLoader.getInstance().removeCachedPhoto(videoFilePath);

                        File videoThumbnailToDelete = new File(videoThumbnailFilePath);
                        if (videoThumbnailToDelete.exists()) {
                            videoThumbnailToDelete.delete();
                        }
                        AppImageLoader.getInstance().removeCachedPhoto(videoThumbnailFilePath);

                        dto.processTimestamp = 0;
                        dto.error = "";
                        dto.save(context, true);
                    } else {
                        // The media is replaced only when the event is newer than the thread. For
                        // example, record 1000 against thread 900 deletes and downloads again,
                        // while 900 against 900 only clears the event.
                        if (recordTimestamp > threadTimestamp) {
                            /*remove local avatars*/
                            File fileToDelete = new File(videoFilePath);
                            if (fileToDelete.exists()) {
                                fileToDelete.delete();
                            }
                            AppImageLoader.getInstance().removeCachedPhoto(videoFilePath);

                            /*remove local avatars*/
                            File videoThumbnailToDelete = new File(videoThumbnailFilePath);
                            if (videoThumbnailToDelete.exists()) {
                                videoThumbnailToDelete.delete();
                            }

                            // The thumbnail file was deleted just above, so status 2 from the
                            // download is what allows the event to complete. Any other code marks
                            // the event failed with that code.
                            int status = getVideoThumbnailStatus(dto.number);
                            if (status == 2) {
                                AppImageLoader.getInstance().removeCachedPhoto(videoThumbnailFilePath);
                                dto.processTimestamp = 0;
                                dto.error = "";
                                dto.save(context, true);
                            } else {
                                dto.markFailed(context, Integer.toString(status));
                            }

                        } else {
                            dto.processTimestamp = 0;
                            dto.error = "";
                            dto.save(context, true);
                        }

                        // This changes only the GroupChatThreadData held in memory, after the
                        // event outcome has already been saved.
                        gc.setMuted(false);
                    }
                    break;

                // Ordinal 6, ordinal 12 and any later ordinals only clear the pending markers.
                default:
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;
            }
        }
    }

    @Override
    public EventEntry getEntry() {
        // A new adapter is created on every call.
        return new PlainThreadAdapter();
    }

    @Override
    public BodyParser getSender() {
        return parser;
    }

    /**
     * Collects rows with type 4 that share the given event's confId and direction. Rows without a
     * matching factory are skipped, and a null cursor yields an empty list.
     */
    @Override
    public List<EventData> queryEvents(ContentResolver cr, EventData lastAttachment) {
        final Cursor c = cr.query(
                EventsContract.GroupChatEvents.CONTENT_URI,
                EventsContract.ChatEvents.PROJECTION,
                "type=4 AND conf_id=? AND direction=?",
                new String[]{lastAttachment.confId, Integer.toString(lastAttachment.direction)}, null);

        List<EventData> result = new ArrayList<EventData>();
        if (c != null) {
            while (c.moveToNext()) {
                IEventFactory f = EventFactories.getFactory(
                        c.getInt(6),
                        c.getInt(7));
                if (null != f) {
                    result.add(f.fromCursor(c));
                }
            }
            c.close();
        }
        return result;
    }

    /**
     * Pushes a locally created event to the server. Plain messages in state -1 or 0 are sent
     * through onDownloaded. States 2 and 3 are only cleared, and any other state is left untouched
     * and unsaved. Notifications run the matching group action. On success they store the returned
     * id in confId, set state 3, and mirror the change into the stored thread.
     */
    @Override
    public void sendEvent(Context context, EventData dto) {
        final HttpActionResponse.Status SUCCESS = HttpActionResponse.Status.OK;
        String timeStampDebug = "dispatchOutgoingEvent:" + dto;

        //set transferred size from the text
        if (0 == dto.subType) {
            dto.transferredBytes = dto.getText().getBytes().length;
        }

        SubType eventSubType = SubType.fromSubtype(dto.subType);

        if (eventSubType == null) {
            switch (dto.state) {
                case -1:
                case 0:
                    onDownloaded(dto, context);
                    break;

                case 2:
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;

                case 3:
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                    break;
            }

            // Returning here keeps a null eventSubType away from ordinal() below.
            return;
        }

        // Every successful branch below stores a server id in confId, so this check keeps a
        // retried event from running its action twice.
        if (!TextUtils.isEmpty(dto.confId)) {
            // already has a server id: only clear the pending state
            dto.processTimestamp = 0;
            dto.error = "";
            dto.save(context, true);
            return;
        }

        HttpActionResponse response;
        HttpRequestAsyncTask task;
        // cases are SubType ordinals
        switch (eventSubType.ordinal()) {
            // Group creation: data2 carries the names and data1 carries the initial members. The
            // response's first value is the event id and the second is the real group number,
            // which replaces the temporary number in dto.number.
            case 0:
                String names = dto.getDataValue("data2");
                AddGroupAction action = new AddGroupAction(names, dto.getDataValue("data1"));

                task = new HttpRequestAsyncTask(context);
                task.onPreExecute();
                response = task.doInBackground(new IHttpAction[]{action});
                if (SUCCESS.equals(response.getStatus())) {

                    // The temporary number must be captured before dto.number is overwritten. The
                    // avatar file picked before creation is still named after it.
                    final String groupTemporaryId = dto.number;

                    // Built before the number changes, so the sync acts on the row that still uses
                    // the temporary number.
                    ThreadData recipient = new ThreadData(dto, "");
                    recipient.sync(context, recipient.number, recipient.type, true);
                    dto.confId = response.getValues()[0];
                    dto.number = response.getValues()[1];

                    dto.thread = new ThreadData(dto, names);
                    // fetchThread now runs against the new number, so the stored thread is keyed
                    // by the server's group number.
                    GroupChatThreadData info = fetchThread(dto, context);
                    if (info != null) {
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, info);
                    }

                    dto.state = 3;
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);

                    String file = StorageUtils.getHiddenStoragePath("avatars/") + groupTemporaryId + ".jpg";
                    if (StringHelpers.fileExists(file)) {
                        // getAvatarPath now uses the new number, so the rename moves the temporary
                        // avatar to the group's real path.
                        String newFile = getAvatarPath(dto);
                        StorageUtils.renameFile(file, newFile);

                        //fire photo_change message
                        EventData avatarNoti = GroupChatNotificationEventData.createPhotoChange(dto.number, true);
                        // The notification is saved with false, unlike the events in this class,
                        // which are saved with true.
                        avatarNoti.processTimestamp = 0;
                        avatarNoti.error = "";
                        avatarNoti.save(context, false);
                    }
                } else {
                    StringHelpers.reportStatusCode(response, dto, context);
                }
                break;

            // After leaving, the stored thread stays but its own status becomes LEFT. This update
            // is skipped if the thread is not stored.
            case 1:
                LeaveGroupAction leaveGroup = new LeaveGroupAction(dto.number);

                task = new HttpRequestAsyncTask(context);
                task.onPreExecute();
                response = task.doInBackground(new IHttpAction[]{leaveGroup});
                if (SUCCESS.equals(response.getStatus())) {
                    GroupChatThreadData info = GroupChatThreadStore.getInstance().loadThreadByNumber(context, dto.number);
                    if (info != null) {
                        info.setOwnStatus(GroupChatMemberData.Status.LEFT);
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, info);
                    }

                    dto.confId = response.getValues()[0];
                    dto.state = 3;
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                } else {
                    StringHelpers.reportStatusCode(response, dto, context);
                }
                break;

            // Sends a one-element list holding the id in data1. On success the same id is removed
            // from the stored thread.
            case 2:
                DelMemberAction kick = new DelMemberAction(
                        dto.number,
                        Arrays.asList(dto.getDataValue("data1")));

                task = new HttpRequestAsyncTask(context);
                task.onPreExecute();
                response = task.doInBackground(new IHttpAction[]{kick});
                if (SUCCESS.equals(response.getStatus())) {
                    GroupChatThreadData info = GroupChatThreadStore.getInstance().loadThreadByNumber(context, dto.number);
                    if (info != null) {
                        info.removeMember(dto.getDataValue("data1"));
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, info);
                    }

                    dto.confId = response.getValues()[0];
                    dto.state = 3;
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                } else {
                    StringHelpers.reportStatusCode(response, dto, context);
                }
                break;


            // The subject in data2 is sent to the server. Only the event's state is updated
            // locally here.
            case 3:
                SetGroupSubjectAction subjectChange = new SetGroupSubjectAction(
                        dto.number,
                        dto.getDataValue("data2")
                );

                task = new HttpRequestAsyncTask(context);
                task.onPreExecute();
                response = task.doInBackground(new IHttpAction[]{subjectChange});
                if (SUCCESS.equals(response.getStatus())) {
                    dto.confId = response.getValues()[0];
                    dto.state = 3;
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                } else {
                    StringHelpers.reportStatusCode(response, dto, context);
                }
                break;

            case 4:
                // An empty data1 asks the server to delete the avatar. Otherwise the JPEG at
                // getAvatarPath is uploaded.
                if (TextUtils.isEmpty(dto.getDataValue("data1"))) {
                    DelAvatarAction action1 = new DelAvatarAction(dto.number);

                    task = new HttpRequestAsyncTask(context);
                    task.onPreExecute();
                    response = task.doInBackground(new IHttpAction[]{action1});
                    if (SUCCESS.equals(response.getStatus())) {
                        dto.confId = response.getValues()[0];
                        dto.state = 3;
                        dto.processTimestamp = 0;
                        dto.error = "";
                        dto.save(context, true);
                    } else {
                        StringHelpers.reportStatusCode(response, dto, context);
                    }
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        // dto.number must be decimal digits. A NumberFormatException is not one of
                        // the caught types and leaves the method.
                        json.put("id", Long.parseLong(dto.number));
                        json.put("dn", SettingsManagerImpl.getInstance().getDisplayName());
                        json.put("mid", true);

                        String photoResponse = AvatarManager
                                .uploadGroupAvatar(getAvatarPath(dto), null, json.toString(), "image/jpeg");

                        // The response must carry "mid" and "at". A missing key throws
                        // JSONException and marks the event failed.
                        json = new JSONObject(photoResponse);
                        dto.confId = json.getString("mid");
                        // The server time in "at" is parsed with AppConfig.isoUtcFormat and stored
                        // in data1 as epoch milliseconds, which keeps data1 non-empty for this
                        // event.
                        Date date = AppConfig.isoUtcFormat.parse(json.getString("at"));
                        String timestamp = Long.toString(date.getTime());
                        dto.data.put("data1", timestamp);

                        dto.state = 3;
                        dto.processTimestamp = 0;
                        dto.error = "";
                        dto.save(context, true);
                    } catch (JSONException | ParseException e) {
                        // mark the event failed
                        dto.markFailed(context, e.toString());
                    }
                }
                break;

            case 5:
                // data1 is sent to the server as raw JSON text, and the same text is parsed
                // locally to add the members as WAITING.
                AddMemberAction add = new AddMemberAction(dto.number, dto.getDataValue("data1"));

                task = new HttpRequestAsyncTask(context);
                task.onPreExecute();
                response = task.doInBackground(new IHttpAction[]{add});
                if (SUCCESS.equals(response.getStatus())) {
                    GroupChatThreadData info = GroupChatThreadStore.getInstance().loadThreadByNumber(context, dto.number);
                    if (info != null) {
                        Map<String, GroupChatMemberData> members = parseMembers(dto.getDataValue("data1"));
                        if (members != null) {
                            for (GroupChatMemberData member : members.values()) {
                                member.setStatus(GroupChatMemberData.Status.WAITING);
                            }

                            info.membersMap.putAll(members);

                            GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, info);
                        }
                    }

                    dto.confId = response.getValues()[0];
                    dto.state = 3;
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                } else {
                    StringHelpers.reportStatusCode(response, dto, context);
                }
                break;

            // Unlike the other branches, the event is saved before the thread is updated. A
            // missing thread still leaves the event completed.
            case 7:
                JoinGroupAction join = new JoinGroupAction(dto.number);

                task = new HttpRequestAsyncTask(context);
                task.onPreExecute();
                response = task.doInBackground(new IHttpAction[]{join});
                if (SUCCESS.equals(response.getStatus())) {
                    dto.confId = response.getValues()[0];
                    dto.state = 3;
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);

                    GroupChatThreadData info = GroupChatThreadStore.getInstance().loadThreadByNumber(context, dto.number);
                    if (info != null) {
                        info.setOwnStatus(GroupChatMemberData.Status.JOINED);
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, info);
                    }
                } else {
                    StringHelpers.reportStatusCode(response, dto, context);
                }
                break;

            // The thread is stored again even when the member in data1 is not found, because only
            // the flag change depends on the member. The same applies to case 9 below.
            case 8:
                AddAdminAction addAdmin = new AddAdminAction(dto.number, Arrays.asList(dto.getDataValue("data1")));

                task = new HttpRequestAsyncTask(context);
                task.onPreExecute();
                response = task.doInBackground(new IHttpAction[]{addAdmin});
                if (SUCCESS.equals(response.getStatus())) {
                    GroupChatThreadData info = GroupChatThreadStore.getInstance().loadThreadByNumber(context, dto.number);
                    if (info != null) {
                        final GroupChatMemberData admin = info.getMember(dto.getDataValue("data1"));
                        if (admin != null) {
                            admin.setAudio(true);
                        }
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, info);
                    }

                    dto.confId = response.getValues()[0];
                    dto.state = 3;
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                } else {
                    StringHelpers.reportStatusCode(response, dto, context);
                }
                break;

            case 9:
                DelAdminAction delAdmin = new DelAdminAction(dto.number, Arrays.asList(dto.getDataValue("data1")));

                task = new HttpRequestAsyncTask(context);
                task.onPreExecute();
                response = task.doInBackground(new IHttpAction[]{delAdmin});
                if (SUCCESS.equals(response.getStatus())) {
                    GroupChatThreadData info = GroupChatThreadStore.getInstance().loadThreadByNumber(context, dto.number);
                    if (info != null) {
                        final GroupChatMemberData admin = info.getMember(dto.getDataValue("data1"));
                        if (admin != null) {
                            admin.setAudio(false);
                        }
                        GroupChatThreadStore.getInstance().updateThreadNumber(context, dto.number, info);
                    }

                    dto.confId = response.getValues()[0];
                    dto.state = 3;
                    dto.processTimestamp = 0;
                    dto.error = "";
                    dto.save(context, true);
                } else {
                    StringHelpers.reportStatusCode(response, dto, context);
                }
                break;

            // Uploads the group video together with a thumbnail that is generated first. If the
            // video file does not exist, nothing is saved and the event stays pending.
            case 11:
                JSONObject json = new JSONObject();
                try {
                    json.put("id", Long.parseLong(dto.number));
                    json.put("dn", SettingsManagerImpl.getInstance().getDisplayName());

                    String videoPath = AvatarManager.getGroupVideoPath(dto.number);
                    File GroupVideoFile = new File(videoPath);
                    boolean result = GroupVideoFile.exists();
                    if (result) {
                        String videoThumbnailPath = AvatarManager.getGroupVideoThumbnailPath(dto.number);
                        StorageUtils.saveVideoThumbnail(videoPath, videoThumbnailPath);

                        String videoResponse = AvatarManager.uploadGroupAvatar(videoPath,
                                videoThumbnailPath, json.toString(), "video/mp4");

                        json = new JSONObject(videoResponse);
                        dto.confId = json.getString("mid");
                        // The video time is read from "vt" and stored in data1 as epoch
                        // milliseconds. The apply path compares this value with the thread's
                        // timestamp.
                        Date date = AppConfig.isoUtcFormat.parse(json.getString("vt"));
                        String timestamp = Long.toString(date.getTime());
                        dto.data.put("data1", timestamp);

                        dto.state = 3;
                        dto.processTimestamp = 0;
                        dto.error = "";
                        dto.save(context, true);
                    }

                } catch (JSONException | ParseException e) {
                    // mark the event failed
                    dto.markFailed(context, e.toString());
                }
                break;

            case 12:
            default:
                dto.processTimestamp = 0;
                dto.error = "";
                dto.save(context, true);
                break;
        }
    }

    @Override
    public EventData copyEvent(EventData data) {
        return new GroupChatEventData(data);
    }

    @Override
    public EventData createEvent() {
        return new GroupChatEventData();
    }

    /**
     * s is the group number. An unknown thread returns an empty response without uploading.
     * Otherwise the attachment goes to the member ids joined with ";", and the uploaded size is
     * added to the running transferredBytes.
     */
    @Override
    public String saveAttachment(Context context, String s, String title, String summary, String remoteUrl, EventData evt) {
        GroupChatThreadData t = GroupChatThreadStore.getInstance().loadThreadByNumber(context, s);
        if (t == null) {
            return "";
        }
        AttachmentUploader.UploadResult res =
                AttachmentUploader.upload(title, TextUtils.join(";", t.membersMap.keySet()),
                        summary, remoteUrl, evt, context);
        evt.transferredBytes += res.size;
        return res.response;
    }

    /**
     * Parses a JSON array of member objects into a map keyed by member id. If two objects share an
     * id, the later one wins. It returns null for empty input or malformed JSON, and logs the
     * malformed case.
     */
    public final Map<String, GroupChatMemberData> parseMembers(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray response = new JSONArray(json);
                Map<String, GroupChatMemberData> members = new HashMap<String, GroupChatMemberData>();
                for (int index = 0; index < response.length(); index++) {
                    JSONObject obj = response.getJSONObject(index);
                    GroupChatMemberData member = new GroupChatMemberData(obj, GroupChatMemberData.Type.MEMBER);
                    members.put(member.getMemberId(), member);
                }
                return members;
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        }
       return null;
    }

    /**
     * Fails with NullPointerException when no SipManager instance exists. Otherwise it downloads
     * the full-size image avatar and returns the download status code, where callers treat 2 as
     * done.
     */
    public final int getImageAvatarStatus(String groupId) {
        Objects.requireNonNull((SipManager) SipManager.getInstance());
        return AvatarManager.getInstance().downloadGroupAvatar(groupId, AvatarManager.AvatarType.FULL_SIZE, "image");
    }

    /**
     * Same as getImageAvatarStatus, but downloads the group video thumbnail.
     */
    public final int getVideoThumbnailStatus(String groupId) {
        Objects.requireNonNull((SipManager) SipManager.getInstance());
        return AvatarManager.getInstance().downloadGroupAvatar(groupId,
                AvatarManager.AvatarType.GROUP_VIDEO_THUMBNAIL, "video-thumbnail");
    }

    /**
     * Loads the group's details from the server for dto.number on the calling thread. It returns
     * null on any non-OK status, and on OK it casts the response data to the thread type.
     */
    public final GroupChatThreadData fetchThread(EventData dto, Context context) {
        GetGroupAction groupConfAction = new GetGroupAction(dto.number);
        HttpRequestAsyncTask task = new HttpRequestAsyncTask(context);
        IHttpAction[] actions = {groupConfAction};
        task.onPreExecute();
        HttpActionResponse response = task.doInBackground(actions);
        if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
            return (GroupChatThreadData) response.getData();
        }
        return null;
    }

    /**
     * Gives the avatar file for the event's current number. The avatar upload reads this file, and
     * group creation renames the temporary avatar to it.
     */
    public final String getAvatarPath(EventData data) {
        return StringHelpers.appendTwoStrings(
                new StringBuilder().append(StorageUtils.getHiddenStoragePath("avatars/")),
                data.number,
                ".jpg");
    }
}
