/*
 * Holds one group chat thread. Group fields live in the inherited data map: owner in th_data1,
 * status in th_data2, creation time in milliseconds as text in th_data3, the auto flag in th_data4
 * and the virtual number in th_data6. Members sit in a concurrent map keyed by member id.
 * Instances are built from JSON, database cursors or parcels. updateFromJson and updateMembers
 * reconcile the members with a server reply, fetch reloads through HTTP actions, and sync writes
 * the thread through ThreadData.sync before writing member rows under the thread id that call
 * sets.
 */
package unique.packagename.events.data.thread;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.threads.ThreadParamsContract;
import app.http.HttpRequestAsyncTask;
import app.groupchat.info.GroupChatThreadStore;
import app.groupchat.info.GroupChatPlaceholder;
import app.groupchat.info.PendingNumberRegistry;
import app.groupchat.action.ConferenceStatusAction;
import app.groupchat.action.GetGroupAction;
import app.account2.SettingsManagerImpl;
import app.util3.AppConfig;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.IHttpAction;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.util.StorageUtils;

/**
 * Group chat thread data.
 */
public class GroupChatThreadData extends ThreadData {
    /**
     * Starts with an empty member map, so lookups and updateFromJson can use it at once; type and
     * the data fields keep their defaults.
     */
    public GroupChatThreadData(String number) {
        this.number = number;
        if (membersMap == null) {
            membersMap = new ConcurrentHashMap<>();
        }
    }

    /**
     * ThreadData's cursor constructor calls the overridden loadFromCursor, which fills membersMap.
     * Because the field has no initializer, that map is not reset after super returns. It stays
     * null when the cursor has no member columns or no rows.
     */
    public GroupChatThreadData(Cursor cursor) {
        super(cursor, 0);
    }

    /**
     * Stores owner, status and timestamp as text in th_data1 to th_data3 and sets type 4, the
     * value ThreadData gives a thread read from a thg key. The given map is kept by reference, not
     * copied.
     */
    public GroupChatThreadData(String gn, String go, String gs, long timestamp,
                               ConcurrentHashMap<String, GroupChatMemberData> map) {
        this.number = gn;
        this.data.put("th_data1", go); //groupOwner
        this.data.put("th_data2", gs); //status
        this.data.put("th_data3", Long.toString(timestamp)); //timestamp
        this.membersMap = map;
        this.type = 4;
    }

    /**
     * number is assigned before updateFromJson because that method copies it into th_data6 when
     * the reply carries a vt value. type is left at 0 here, unlike in the event constructor.
     */
    public GroupChatThreadData(String jsonString, JSONObject jsConversation) throws JSONException {
        this.number = jsonString;
        updateFromJson(jsConversation);
    }

    /**
     * Key - member id in the conference
     */
    public ConcurrentHashMap<String, GroupChatMemberData> membersMap;

    /**
     * Sets number before updateFromJson for the same th_data6 reason. lastModifyDate is the
     * reply's sdt text when present; otherwise it is the event timestamp formatted in the default
     * time zone, e.g. timestamp 0 in a UTC zone gives 1970-01-01T00:00:00.
     */
    public GroupChatThreadData(String jsonString, JSONObject jsConversation, EventData event) throws JSONException {
        this.number = jsonString;
        updateFromJson(jsConversation);
        this.type = 4;
        isSyncFinished = false;
        String syncTime = jsConversation.optString("sdt");

        if (TextUtils.isEmpty(syncTime)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(String.valueOf(event.timestamp)));
            SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss");
            this.lastModifyDate = sdf.format(calendar.getTime());
        } else {
            this.lastModifyDate = syncTime;
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: the ThreadData fields, then the member
     * count, then one id string and one parcelable member per entry. A change on either side must
     * be mirrored on the other.
     */
    public GroupChatThreadData(Parcel in) {
        super(in);
        int mapSize = in.readInt();
        membersMap = new ConcurrentHashMap<>(mapSize);

        for (int i = 0; i < mapSize; i++) {
            String id = in.readString();
            GroupChatMemberData data = in.readParcelable(GroupChatMemberData.class.getClassLoader());

            membersMap.put(id, data);
        }
    }

    /**
     * Rebuilds this subclass from a parcel, so the member entries written after the ThreadData
     * fields are read back too.
     */
    public static final Creator<GroupChatThreadData> CREATOR =
            new Creator<GroupChatThreadData>() {
                public GroupChatThreadData createFromParcel(Parcel in) {
                    return new GroupChatThreadData(in);
                }

                public GroupChatThreadData[] newArray(int size) {
                    return new GroupChatThreadData[size];
                }
            };

    /**
     * The file name is the group number plus .jpg inside the hidden avatars storage directory, so
     * threads with the same number share one file.
     */
    public String getAvatarPath() {
        return StringHelpers.appendTwoStrings(new StringBuilder().append(StorageUtils.getHiddenStoragePath("avatars/")),
                number, ".jpg");
    }

    /**
     * Finds the current user's entry by the user name from the settings manager. It returns null
     * when the user is not in the map, so callers must handle a missing status.
     */
    public GroupChatMemberData.Status getOwnStatus() {
        GroupChatMemberData myInfo = membersMap.get(SettingsManagerImpl.getInstance().getUserName());

        if (myInfo != null) {
            return myInfo.getStatus();
        }

        return null;
    }

    /**
     * Does nothing when the current user has no entry in the map.
     */
    public void setOwnStatus(GroupChatMemberData.Status status) {
        GroupChatMemberData myInfo = membersMap.get(SettingsManagerImpl.getInstance().getUserName());

        if (myInfo != null) {
            myInfo.setStatus(status);
        }
    }

    public GroupChatMemberData removeMember(String id) {
        return membersMap.remove(id);
    }

    public String getGroupOwner() {
        return data.get("th_data1");
    }

    /**
     * th_data6 holds the group number when the last JSON reply carried a vt value, and an empty
     * string otherwise (see updateFromJson).
     */
    public String getVirtualNumber() {
        return data.get("th_data6");
    }

    /**
     * Returns an empty string rather than null when there is no virtual number.
     */
    public String getAvatarUrl() {
        String virtualNumber = getVirtualNumber();

        if (!TextUtils.isEmpty(virtualNumber)) {
            return AvatarManager.getGroupVideoPath(virtualNumber);
        }

        return "";
    }

    public boolean hasVirtualNumber() {
        return !TextUtils.isEmpty(getVirtualNumber());
    }

    /**
     * Returns false when th_data4 is absent; any stored text other than true, ignoring case, also
     * gives false.
     */
    public boolean isAutoEnabled() {
        return data.get("th_data4") != null ? Boolean.parseBoolean(data.get("th_data4")) : false;
    }

    /**
     * An id present in registry.pendingNumbers means unmuted. Muting removes the id and unmuting adds it.
     * The placeholder is posted only when the state actually changes, so repeated calls with the
     * same value do nothing.
     */
    public void setMuted(boolean muted) {
        // Without a virtual number the method does nothing.
        String groupId = getVirtualNumber();
        PendingNumberRegistry registry = PendingNumberRegistry.getInstance();
        // Fails at once with NullPointerException if the registry singleton is not available.
        Objects.requireNonNull(registry);

        // For example, muted true with the id present gives (!true) != true, which is true, so the
        // placeholder is posted and the id removed. Muted true with the id absent gives true !=
        // true, which is false, so nothing happens.
        if (!TextUtils.isEmpty(groupId) && (!registry.pendingNumbers.contains(groupId) != muted)) {
            GroupChatPlaceholder placeholder = new GroupChatPlaceholder(groupId);
            EventBus.getDefault().post(placeholder);

            if (muted) {
                registry.pendingNumbers.remove(groupId);
            } else {
                registry.pendingNumbers.add(groupId);
            }
        }
    }

    /**
     * Both actions receive this thread. Which actions run depends on enableGroup: when it is
     * false, the status action runs even if enableStatus is also false. A null listener means
     * results are discarded.
     */
    public void fetch(Context context, boolean enableGroup, boolean enableStatus, GroupChatThreadListener listener) {
        GetGroupAction getGroupAction = new GetGroupAction(this);
        ConferenceStatusAction confStatusAction = new ConferenceStatusAction(this);

        AsyncTask<IHttpAction, Void, HttpActionResponse> loadTask = new HttpRequestAsyncTask(context) {
            @Override
            public void onResult(HttpActionResponse response) {
                if (listener != null) {
                    if (HttpActionResponse.Status.OK.equals(response.getStatus())) {
                        if (enableGroup && enableStatus) {
                            // The code reads index 0 as the group result and index 1 as the status
                            // result, matching the order the actions are passed to execute below.
                            // Swapping those arguments would swap the casts.
                            List<HttpActionResponse> responseList = response.responses;

                            listener.onGroupLoaded((GroupChatThreadData) responseList.get(0).getData());
                            listener.onThreadLoaded((GroupChatThreadData) responseList.get(1).getData());
                        } else if (enableGroup) {
                            listener.onGroupLoaded((GroupChatThreadData) response.getData());
                        } else {
                            listener.onThreadLoaded((GroupChatThreadData) response.getData());
                        }
                    } else {
                        // Any non-OK response is reported once through onError with its status
                        // code, even when two actions ran.
                        listener.onError(response.getStatusCode());
                    }
                }
            }
        };

        if (enableGroup && enableStatus) {
            loadTask.execute(getGroupAction, confStatusAction);
        } else if (enableGroup) {
            loadTask.execute(getGroupAction);
        } else {
            loadTask.execute(confStatusAction);
        }
    }

    /**
     * Overwrites name, owner, status, creation time, auto flag and virtual number from the reply,
     * then reconciles the members. Ids seen in gm or gg are updated or added, and cached ids
     * absent from both arrays are removed. For example, cached a, b and c with gm [a] and gg [d]
     * leaves a updated and d as a new guest.
     */
    public GroupChatThreadData updateFromJson(JSONObject jsGroup) throws JSONException {
        name = jsGroup.optString("gs"); // name of group
        String gn = jsGroup.optString("go"); // owner of group
        data.put("th_data1", gn);
        String gs = jsGroup.optString("ts"); // status of group
        data.put("th_data2", gs); //status of group
        String createDate = jsGroup.optString("at"); // ISO 8601 date time of create group

        // A missing at value stores 0, which getTimestamp returns as is. A value that fails to
        // parse is only logged and leaves the previous th_data3 untouched.
        if (TextUtils.isEmpty(createDate)) {
            data.put("th_data3", "0");
        } else {
            try {
                long time = AppConfig.isoUtcFormat.parse(createDate).getTime();
                data.put("th_data3", Long.toString(time));
            } catch (ParseException e) {
                Log.e("GroupChatData", "cannot parse date", e);
            }
        }

        boolean isAuto = jsGroup.optInt("ae") == 1;
        data.put("th_data4", Boolean.toString(isAuto));
        String temp = "-1";
        // vt defaults to -1, and a value the messaging helper sees as empty is mapped to -1 too,
        // so only a real vt value makes the group number the virtual number.
        String isTemp = jsGroup.optString("vt", temp);

        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(isTemp)) {
            isTemp = temp;
        }

        if (!isTemp.equals("-1")) {
            data.put("th_data6", number);
        } else {
            data.put("th_data6", "");
        }

        // Cursor-built instances can reach here with no map yet, so one is created before the
        // members are reconciled.
        if (membersMap == null) {
            membersMap = new ConcurrentHashMap<>();
        }

        //Fill cached data
        HashSet<String> cachedMembers = new HashSet<>(((AbstractMap<String, GroupChatMemberData>) membersMap).keySet());

        // cachedMembers is a copy of the keys taken before either array is read. updateMembers
        // strikes off each id it sees, so the ids left over are members missing from the reply.
        JSONArray jsMembers = jsGroup.optJSONArray("gm"); // array of member, which do exists in group

        updateMembers(jsMembers, GroupChatMemberData.Type.MEMBER, cachedMembers);
        JSONArray jsGuests = jsGroup.optJSONArray("gg");  // array of guests

        updateMembers(jsGuests, GroupChatMemberData.Type.GUEST, cachedMembers);

        // Removal runs only after both arrays are processed, so an id listed only as a guest is
        // still kept.
        for (String key : cachedMembers) {
            membersMap.remove(key);
        }

        return this;
    }

    /**
     * Status updates never create members: an unknown l id is only logged as a warning.
     */
    public void updateMemberStatus(JSONObject jsConfStatus, GroupChatMemberData.Type type) {
        String member = jsConfStatus.optString("l");
        GroupChatMemberData data = getMember(member);

        if (data != null) {
            data.readFromJson(jsConfStatus, type);
        } else {
            Log.w("GroupChatThreadData", StringHelpers.newStringBuilder("Cannot found member to conf status:")
                .append(jsConfStatus.toString()).toString());
        }
    }

    public GroupChatMemberData getMember(String key) {
        return membersMap.get(key);
    }

    /**
     * Returns the live values view of the concurrent map, so later changes show through and
     * iteration does not throw on concurrent updates.
     */
    public Collection<GroupChatMemberData> getMembers() {
        return membersMap.values();
    }

    /**
     * type is applied only to members created here; an existing entry is updated through applyJson
     * and keeps its type. A null array changes nothing, and a missing l key is read as an empty
     * string. An element that is not an object throws JSONException from getJSONObject.
     */
    public final void updateMembers(JSONArray jsMembers, GroupChatMemberData.Type type, Set<String> cachedMembers) throws JSONException {
        if (jsMembers != null) {
            for (int i = 0; i < jsMembers.length(); i++) {
                JSONObject jsMember = jsMembers.getJSONObject(i);
                String member = jsMember.optString("l");

                if (membersMap.containsKey(member)) {
                    membersMap.get(member).applyJson(jsMember);
                } else {
                    membersMap.put(member, new GroupChatMemberData(jsMember, type));
                }

                cachedMembers.remove(member);
            }
        }
    }

    /**
     * The id comes from login, which marks a member, or otherwise from guest, which marks a guest;
     * if neither key exists, getString throws JSONException. Only a new entry gets its id in
     * th_pa_data1 and a resolveContact call.
     */
    public final void updateMember(JSONObject jsUser) throws JSONException {
        String id;
        GroupChatMemberData.Type type;

        if (jsUser.has("login")) {
            id = jsUser.getString("login");
            type = GroupChatMemberData.Type.MEMBER;
        } else {
            id = jsUser.getString("guest");
            type = GroupChatMemberData.Type.GUEST;
        }

        GroupChatMemberData member = getMember(id);

        if (member == null) {
            member = new GroupChatMemberData();

            if (jsUser.has("login")) {
                member.dataMap.put("th_pa_data1", jsUser.optString("login"));
            } else {
                member.dataMap.put("th_pa_data1", jsUser.optString("guest"));
            }

            member.readFromJson(jsUser, type);
            member.resolveContact();
            membersMap.put(id, member);
        } else {
            member.readFromJson(jsUser, type);
        }
    }

    @Override
    public void loadFromCursor(Cursor dbCursor, int offset) {
        // This runs inside ThreadData's cursor constructor. ThreadData reads columns offset to
        // offset+13, so member columns start at offset+14, which is column 14 for offset 0.
        super.loadFromCursor(dbCursor, offset);
        // member columns follow the thread columns
        int memberOffset = offset + 13 + 1;

        //Load members data
        if (dbCursor.getColumnCount() > memberOffset && dbCursor.moveToFirst()) {
            // Each row describes one member, read from the first row regardless of the cursor's
            // earlier position; afterwards the cursor is left past the last row.
            if (membersMap == null) {
                membersMap = new ConcurrentHashMap<>();
            }

            GroupChatMemberData member = new GroupChatMemberData(dbCursor, memberOffset);

            // Rows that produce an empty dataMap are skipped. A repeated member id overwrites the
            // entry from an earlier row.
            if (!member.dataMap.isEmpty() && member.dataMap.size() != 0) {
                membersMap.put(member.getMemberId(), member);
            }

            while (dbCursor.moveToNext()) {
                member = new GroupChatMemberData(dbCursor, memberOffset);

                if (member.dataMap.size() != 0) {
                    membersMap.put(member.getMemberId(), member);
                }
            }
        }
    }

    @Override
    public void sync(Context context, String str, int mimeType, boolean isDelete) {
        // The base sync runs first because it sets id, which the delete selection and saveToThread
        // both need for a thread not yet stored.
        super.sync(context, str, mimeType, isDelete);

        if (membersMap != null) {
            // Deletes every parameter row of this thread whose mime_type is 1.
            if (isDelete) {
                context.getContentResolver().delete(
                    ThreadParamsContract.CONTENT_URI,
                    StringHelpers.newStringBuilder("thread_id=").append(id).append(" AND ").append("mime_type").append(
                        "=").append(1).toString(), null);
            } else {
                // members is a working copy: each stored member is struck off, leaving ids with no
                // stored row, which are saved afterwards. For example, current a, b and stored b,
                // c means b is saved only if it differs, c is saved with true, and a is saved as
                // new.
                HashMap<String, GroupChatMemberData> members = new HashMap<>(membersMap);
                GroupChatThreadData loadedThread = GroupChatThreadStore.getInstance().loadThreadByNumber(context, number);

                for (GroupChatMemberData loadedMember : loadedThread.membersMap.values()) {
                    GroupChatMemberData member = membersMap.get(loadedMember.getMemberId());

                    if (member != null) {
                        if (!loadedMember.equals(member)) {
                            // A changed member takes over the stored dataId before it is saved.
                            member.dataId = loadedMember.dataId;
                            member.saveToThread(context, id, false);
                        }
                    } else {
                        loadedMember.saveToThread(context, id, true);
                    }

                    members.remove(loadedMember.getMemberId());
                }

                //Insert new members
                for (GroupChatMemberData newMember : members.values()) {
                    newMember.saveToThread(context, id, false);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Member count and entries follow the ThreadData fields, matching the read order of the
        // Parcel constructor.
        dest.writeInt(membersMap.size());

        for (Map.Entry<String, GroupChatMemberData> entry : membersMap.entrySet()) {
            String s = entry.getKey();
            GroupChatMemberData memberData = entry.getValue();
            dest.writeString(s);
            dest.writeParcelable(memberData, flags);
        }
    }

    @Override
    public String toString() {
        return StringHelpers.newStringBuilder("GroupChatThreadData{mMembersMap=").append(membersMap).append('}').toString();
    }

    /**
     * Callbacks used by fetch: onGroupLoaded for the group action, onThreadLoaded for the status
     * action, and onError with the status code when the response is not OK.
     */
    public interface GroupChatThreadListener {
        void onThreadLoaded(GroupChatThreadData thread);

        void onGroupLoaded(GroupChatThreadData thread);

        void onError(int error);
    }

    /**
     * th_data3 holds milliseconds as text and 0 is returned when it is absent; parseLong throws
     * NumberFormatException on non-numeric text.
     */
    public long getTimestamp() {
        return data.get("th_data3") != null ? Long.parseLong(data.get("th_data3")) : 0;
    }
}
