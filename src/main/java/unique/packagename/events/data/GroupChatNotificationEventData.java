/*
 * Builds group chat notification events. Each factory makes a direction-0 event timed by
 * StringHelpers.nowMillis() whose subType is the subtype number of an EventsContract enum value. A
 * new-group event also carries a thread named after the title, the title, the gcFrom value and a
 * member list as JSON in its data map. A photo change may hold a time value in data1.
 */
package unique.packagename.events.data;

import android.util.Log;

import app.util.StringHelpers;

import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;

public class GroupChatNotificationEventData extends GroupChatEventData {

    /**
     * The stored subType is the enum's subtype number; type stays 4 from the parent constructor.
     */
    public GroupChatNotificationEventData(String number, long timestamp, int direction, EventsContract.GroupChatNotification.SubType subType) {
        super(number, timestamp, direction);
        this.subType = subType.subtype;
    }

    /**
     * Each member becomes an object with "l" for the member id and "dn" for the display name, in
     * the collection's iteration order. A JSONException is logged and null is returned instead of
     * a partial array.
     */
    public static JSONArray toMembersJson(Collection<GroupChatMemberData> members) {
        try {
            JSONArray array = new JSONArray();
            for (GroupChatMemberData member : members) {
                JSONObject json = new JSONObject();
                json.put("l", member.getMemberId());
                json.put("dn", member.getDisplayName());
                array.put(json);
            }
            return array;
        } catch (JSONException e) {
            Log.e("GroupChatNotifEventD", "Cannot create json members", e);
        }
        return null;
    }

    /**
     * With removePhoto set, data1 holds the current time in milliseconds as text; otherwise data1
     * is unset and getText returns "".
     */
    public static GroupChatNotificationEventData createPhotoChange(String number, boolean removePhoto) {
        GroupChatNotificationEventData data = new GroupChatNotificationEventData(number, StringHelpers.nowMillis(),
                                                                                 0,
                                                                                 EventsContract.GroupChatNotification.SubType.PHOTO_CHANGE);
        if (removePhoto) {
            data.data.put("data1", Long.toString(new Date().getTime()));
        }
        return data;
    }

    public static GroupChatNotificationEventData createNewGroup(String number, String title, Collection<GroupChatMemberData> members,
                                                                String gcFrom) {
        GroupChatNotificationEventData data = new GroupChatNotificationEventData(number, StringHelpers.nowMillis(),
                                                                                 0,
                                                                                 EventsContract.GroupChatNotification.SubType.NEW_GROUP);
        // The gc_from data entry becomes the gc_from column when saved, overriding the gcFrom
        // field, which stays unset here; data2 holds the title and data1 the members JSON.
        data.thread = new ThreadData(data, title);
        data.data.put("gc_from", gcFrom);
        data.data.put("data2", title);
        data.data.put("data1", toMembersJson(members).toString());
        return data;
    }

    /**
     * Join and leave events carry only number, time, direction and subtype, with no data entries.
     */
    public static GroupChatNotificationEventData createJoinGroup(String number) {
        return new GroupChatNotificationEventData(number, StringHelpers.nowMillis(), 0,
                                                  EventsContract.GroupChatNotification.SubType.JOIN_GROUP);
    }

    public static GroupChatNotificationEventData createLeaveGroup(String number) {
        return new GroupChatNotificationEventData(number, StringHelpers.nowMillis(), 0,
                                                  EventsContract.GroupChatNotification.SubType.LEAVE_GROUP);
    }
}
