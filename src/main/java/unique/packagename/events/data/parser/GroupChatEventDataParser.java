/*
 * Turns group-chat traffic into EventData records, either from a JSON sync object through parse or
 * from a raw message body through parseBody. Bodies carry an optional "~[GC ...]" header that
 * messagePattern splits into a type tag, group id, message id, member list, JSON payload and text.
 * The tag selects a GcType, and each branch in parseBody fills subType, data slots, thread or
 * label. parse runs parseBody first and then applyState, because applyState reads the direction
 * and subType that parseBody may have set.
 */
package unique.packagename.events.data.parser;

import android.text.TextUtils;
import android.util.Log;

import app.device.CommonUtils;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.contacts.ui.ContactsDao;
import app.contacts.ui.ContactSelectionMarker;
import app.events.parser.BaseParser;
import app.events.parser.BodyParser;
import app.account2.SettingsManagerImpl;
import app.util3.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.events.EventsContract.GroupChatNotification.SubType;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatEventData;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;

public class GroupChatEventDataParser extends BaseParser implements BodyParser {
    /**
     * Filled by each GcType constructor, so it stays empty until the enum class is initialized.
     */
    public static final HashMap<String, GcType> typeByTag = new HashMap();
    // Groups: 1 type tag, 2 group id, 3 message id, 4 members, 5 JSON payload, 6 message text
    public static final Pattern messagePattern = Pattern.compile("(?:~\\[GC M:\\'(\\w*)\\' GID:(\\d+) MID:(\\d+)(?: MB:\\[?([^\\]]*)\\]?)?])?(?:(\\{.*\\}))?(.*)", 34);

    public enum GcType {

        READ_MESSAGE("RM", 0),
        CONFIRM_MESSAGE("CM", 0),
        MESSAGE("MG", 0),
        NOTIFICATION_NEW_GROUP("NG", SubType.NEW_GROUP.subtype),
        NOTIFICATION_LEAVE_GROUP("LG", SubType.LEAVE_GROUP.subtype),
        NOTIFICATION_DELETE_MEMBER("DM", SubType.DEL_MEMBER.subtype),
        NOTIFICATION_GROUP_CHANGE("EG", 0),
        NOTIFICATION_NEW_MEMBER("NM", SubType.ADD_MEMBER.subtype),
        NOTIFICATION_DELETE_GROUP("DG", SubType.DEL_GROUP.subtype),
        NOTIFICATION_JOIN_GROUP("JG", SubType.JOIN_GROUP.subtype),
        DATE("DATE", 50),
        EMPTY_FAKE("empty_fake", 51);
        /**
         * Value copied into subType by the default branch of parseBody. Types handled by their own
         * branch set subType themselves instead.
         */
        public int type;

        GcType(String tag, int type) {
            this.type = type;
            typeByTag.put(tag, this);
        }
    }

    @Override
    public boolean matches(JSONObject obj, boolean fullSync) {
        // Selects sync objects whose "s" field is exactly "g"; optString gives "" when the field
        // is missing, so those objects are rejected.
        return "g".equals(obj.optString("s"));
    }

    @Override
    public boolean matchesBody(String body, boolean fullSync) {
        // Case-sensitive prefix test, while messagePattern itself ignores case.
        return body.startsWith("~[GC");
    }

    @Override
    public EventData parse(JSONObject d, boolean fullSync) {
        EventData res = new GroupChatEventData();
        res.sourceId = d.optInt("id");
        res.number = d.optString("gid");
        res.confId = d.optString("mid");
        res.gcFrom = d.optString("rs");
        res.type = 4;
        res.direction = parseDirection(d.optString("sb"));
        long ts = 0;
        try {
            // optString yields "" for a missing "sdt". That fails to parse and leaves the
            // timestamp at 0.
            ts = AppConfig.isoUtcFormat.parse(d.optString("sdt")).getTime();
        } catch (ParseException e) {
        }
        res.timestamp = ts;
        res.isStar = d.optInt("fs");
        res.isDeleted = d.optInt("fd");
        if (res.isIncoming()) {
            res.withDisplayName(d.optString("dn"));
        }
        // No SipUri is passed here, so "RM" and "CM" bodies end with subType -1 and the sender
        // stays the "rs" value.
        parseBody(res, d.optString("mb"), null, fullSync);
        // Must follow parseBody, since applyState reads the direction and subType that parseBody
        // may have changed.
        applyState(res, d.optString("ms"), d.optString("mid"));
        try {
            // Replaces any thread that parseBody set for new-group or subject-change bodies,
            // unless the constructor throws.
            res.thread = new GroupChatThreadData(d.optString("gid"), d, res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Maps a one-letter server state ("d", "r" or "s") to local state, isNew and dirty flags,
     * depending on direction. An empty confid forces the final state: 2 for direction 1, 3 for
     * direction 0. Any other letter leaves the fields unchanged.
     */
    public void applyState(EventData res, String state, String confid) {
        int i = -1;
        if (TextUtils.isEmpty(confid)) {
            if (res.direction == 1) {
                res.state = 2;
            } else if (res.direction == 0) {
                res.state = 3;
            }
        } else if (res.direction == 1) {
            // Subtypes that map to a notification SubType are always marked state 2 and skip the
            // letter mapping.
            if (SubType.fromSubtype(res.subType) != null) {
                res.state = 2;
                return;
            }
            // A one-character string's hashCode equals its char code ('d' 100, 'r' 114, 's' 115).
            // equals then confirms the match, and i stays -1 for anything else.
            switch (state.hashCode()) {
                case 100:
                    if (state.equals("d")) {
                        i = 0;
                        break;
                    }
                    break;
                case 114:
                    if (state.equals("r")) {
                        i = 1;
                        break;
                    }
                    break;
                case 115:
                    if (state.equals("s")) {
                        i = 2;
                        break;
                    }
                    break;
            }
            switch (i) {
                case 0:
                    res.state = 1;
                    res.isNew = 1;
                    return;
                case 1:
                    res.state = 2;
                    res.isNew = 0;
                    return;
                case 2:
                    res.state = 0;
                    res.isNew = 1;
                    res.dirty = 1;
                    return;
                default:
                    return;
            }
        } else if (res.direction == 0 && res.state == 0) {
            switch (state.hashCode()) {
                case 100:
                    if (state.equals("d")) {
                        i = 0;
                        break;
                    }
                    break;
                case 114:
                    if (state.equals("r")) {
                        i = 1;
                        break;
                    }
                    break;
                case 115:
                    if (state.equals("s")) {
                        i = 2;
                        break;
                    }
                    break;
            }
            switch (i) {
                case 0:
                    res.state = 2;
                    return;
                case 1:
                    res.state = 3;
                    return;
                case 2:
                    res.state = 1;
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public String parseBody(EventData res, String body, SipUri uri, boolean fullSync) {
        Matcher m = messagePattern.matcher(body);
        if (!m.find()) {
            res.data.put("data1", body);
            return body;
        }
        if (uri != null) {
            // A URI is present only for live messages, and the sender taken from it replaces any
            // "rs" value.
            res.gcFrom = MessagingUtils.stripKnownPrefix(uri.getUser());
            if (!TextUtils.isEmpty(uri.displayName)) {
                res.withDisplayName(uri.displayName);
            }
        }
        if (m.group(2) != null) {
            res.number = m.group(2).trim();
        }
        if (m.group(3) != null) {
            res.confId = m.group(3);
        }
        // Referencing GcType here initializes the enum before typeByTag is read. Missing or
        // unknown tags fall back to MESSAGE.
        GcType type = GcType.MESSAGE;
        if (m.group(1) != null) {
            GcType found = (GcType) typeByTag.get(m.group(1));
            if (found != null) {
                type = found;
            }
        }
        switch (type) {
            case READ_MESSAGE:
                // Read and confirm receipts only count with a sender URI. Without one, subType -1
                // marks the event; with one, the direction becomes 0 and the state 3 (read) or 2
                // (confirmed).
                if (uri == null) {
                    res.subType = -1;
                    return null;
                }
                res.direction = 0;
                res.state = 3;
                res.subType = 0;
                return null;
            case CONFIRM_MESSAGE:
                if (uri == null) {
                    res.subType = -1;
                    return null;
                }
                res.direction = 0;
                res.state = 2;
                res.subType = 0;
                return null;
            case NOTIFICATION_NEW_GROUP:
                res.subType = SubType.NEW_GROUP.subtype;
                // The subject under "gs" names the new thread and fills data2. A bad payload is
                // only logged, and the subType set above remains.
                if (!TextUtils.isEmpty(m.group(5))) {
                    try {
                        JSONObject payload = new JSONObject(m.group(5));
                        res.thread = new ThreadData(res, payload.optString("gs"));
                        res.data.put("data2", payload.optString("gs"));
                    } catch (JSONException e) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Cannot parse json:");
                        stringBuilder.append(m.group(5));
                        Log.w("GroupChatEventDataP", stringBuilder.toString());
                    }
                }
                return null;
            case NOTIFICATION_DELETE_MEMBER:
                // Single quotes are stripped, so "'bob'" becomes "bob". A removal of the local
                // user becomes DEL_YOU and stores no member data.
                String member = m.group(4).replace("'", "");
                if (SettingsManagerImpl.getInstance().getUserName().equals(member)) {
                    res.subType = SubType.DEL_YOU.subtype;
                } else {
                    res.subType = SubType.DEL_MEMBER.subtype;
                    if (!TextUtils.isEmpty(member)) {
                        res.data.put("data1", member);
                        addContactName(member, res);
                    }
                }
                return null;
            case NOTIFICATION_GROUP_CHANGE:
                // The change keys are tested in order "gs", "at", "ve", "gm", and only the first
                // one present is handled. Fields set before a JSONException stay in place.
                if (TextUtils.isEmpty(m.group(5))) {
                    res.subType = -1;
                } else {
                    try {
                        JSONObject changes = new JSONObject(m.group(5));
                        if (changes.has("gs")) {
                            JSONObject newModCo = changes.getJSONObject("gs");
                            String topic = newModCo.getString("new");
                            res.thread = new ThreadData(res, topic);
                            res.data.put("data2", newModCo.getString("new"));
                            res.data.put("data1", newModCo.getString("old"));
                            res.subType = SubType.SUBJECT_CHANGE.subtype;
                        } else if (changes.has("at")) {
                            res.subType = SubType.PHOTO_CHANGE.subtype;
                            // The time under "at" is stored as epoch milliseconds only when "ae"
                            // changes to "1". Otherwise the subType is set with no data1.
                            if ("1".equals(changes.getJSONObject("ae").getString("new"))) {
                                try {
                                    String photoTime = Long.toString(AppConfig.isoLocalFormat.parse(changes.getJSONObject("at").getString("new")).getTime());
                                    res.data.put("data1", photoTime);
                                } catch (ParseException e) {
                                    Log.e("GroupChatEventDataP", "Cannot parse date", e);
                                }
                            }
                        } else if (changes.has("ve")) {
                            res.subType = SubType.VIDEO_CHANGE.subtype;
                            // This mirrors the photo case, using "ve" as the switch and "vt" as
                            // the time.
                            if ("1".equals(changes.getJSONObject("ve").getString("new"))) {
                                try {
                                    String videoTime = Long.toString(AppConfig.isoLocalFormat.parse(changes.getJSONObject("vt").getString("new")).getTime());
                                    res.data.put("data1", videoTime);
                                } catch (ParseException e) {
                                    Log.e("GroupChatEventDataP", "Cannot parse date", e);
                                }
                            }
                        } else if (changes.has("gm")) {
                            JSONArray mods = changes.getJSONArray("gm");
                            int count = mods.length();
                            // Each array entry overwrites subType, data1 and data2. With two
                            // entries, only the second one's email and add-or-remove outcome
                            // remain.
                            for (int l = 0; l < count; l++) {
                                JSONObject newMod = mods.getJSONObject(l);
                                String email = newMod.getString("l");
                                if (newMod.getJSONObject("a").getBoolean("new")) {
                                    res.subType = SubType.ADD_ADMINS.subtype;
                                    res.data.put("data1", email);
                                    addContactName(email, res);
                                } else {
                                    res.subType = SubType.DEL_ADMINS.subtype;
                                    res.data.put("data1", email);
                                    addContactName(email, res);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Cannot parse json:");
                        stringBuilder.append(m.group(5));
                        Log.w("GroupChatEventDataP", stringBuilder.toString());
                    }
                }
                return null;
            case NOTIFICATION_NEW_MEMBER:
                String members = m.group(4);
                res.subType = SubType.ADD_MEMBER.subtype;
                if (!TextUtils.isEmpty(members)) {
                    ArrayList<GroupChatMemberData> newMembers = new ArrayList<>();
                    ContactSelectionMarker cWrapper = CommonUtils.contactLookup;
                    // "'a','b'" splits into a and b. Each member gets a contact name when one is
                    // found, and otherwise its own number as the name. The list is stored in data1
                    // as JSON.
                    String[] numbers = members.split(",");
                    for (int i = 0; i < numbers.length; i++) {
                        String newName = numbers[i].replace("'", "");
                        Contact c = ((ContactsDao) cWrapper).findContact(newName, false);
                        if (c != null) {
                            newMembers.add(new GroupChatMemberData(newName, c.name, null));
                        } else {
                            newMembers.add(new GroupChatMemberData(newName, newName, null));
                        }
                    }
                    res.data.put("data1", GroupChatNotificationEventData.toMembersJson(newMembers).toString());
                }
                return null;
            // Also covers MESSAGE, DATE, EMPTY_FAKE and the leave, delete-group and join
            // notifications. Group 6 is never null, so "~[GC M:'LG' GID:5 MID:9]" stores "" in
            // data1 and returns "".
            default:
                res.subType = type.type;
                String text = m.group(6);
                res.data.put("data1", text);
                String s = "";
                if (!TextUtils.isEmpty(m.group(5))) {
                    s = m.group(5);
                    // The JSON payload is handed to parseReplayText, and a non-empty result
                    // becomes the label.
                    String replyText = parseReplayText(s);
                    if (!TextUtils.isEmpty(replyText)) {
                        res.label = replyText;
                    }
                }
                // Only this branch returns text, made of the payload followed by the message.
                // Every other type returns null.
                StringBuilder result = new StringBuilder();
                result.append(s);
                result.append(m.group(6));
                return result.toString();
        }
    }

    /**
     * Puts the contact's name in data2. When no contact matches, data2 keeps any earlier value.
     */
    public final void addContactName(String number, EventData res) {
        Contact c = CommonUtils.contactLookup.findContact(number, false);
        if (c != null) {
            res.data.put("data2", c.name);
        }
    }
}
