/*
 * Shows and edits the details of one group chat thread by hosting a GroupChatInfoFragment.
 * onCreate resolves the thread either from a parcel in the intent or, failing that, by its number
 * from GroupChatThreadStore. User actions reported by the fragment (kick, admin changes, photo,
 * subject, new members) become GroupChatNotificationEventData records saved through
 * EventData.save. Updates flow back in two ways: a ContentObserver on the thread's notification
 * URI, and a broadcast receiver for SIP INFO JSON. Both reload or patch chatData and then refresh
 * the fragment.
 */
package unique.packagename.messages.groupchat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.groupchat.action.ConferenceStatusAction;
import app.groupchat.info.GroupChatInfoFragment;
import app.groupchat.info.GroupChatThreadStore;
import app.groupchat.info.LeaveGroupDialogListener;
import app.avatar.dialog.PhotoChangeDialogFragment;
import app.device.CommonUtils;
import app.util.StringHelpers;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.ThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

/**
 * Acts as both the fragment's listener and the photo chooser callback, so every edit made in the
 * info screen ends up in one of the methods below.
 */
public class GroupChatInfoActivity extends BaseFragmentActivity implements GroupChatInfoFragment.GroupChatInfoListener, PhotoChangeDialogFragment.PhotoChooserCallback {

    private static final String TAG = "GroupChatInfoActivity";

    /**
     * Passed as the flags argument of every notification event this activity builds.
     */
    public static final int NO_FLAGS = 0;

    /**
     * The thread is sent as a parcel, and its number is sent separately so onCreate can reload it
     * from the store when the parcel is missing.
     */
    private static final String EXTRA_GROUP_CHAT_DATA = "extra_gc";
    private static final String EXTRA_GROUP_CHAT_DATA_NUMBER = "extra_gc_id";

    /**
     * Set in onCreate and replaced whenever the observer or the receiver reloads the thread, so
     * the fragment is always rebound with the latest object.
     */
    public GroupChatThreadData chatData;

    /**
     * Built in onCreate and returned by getFragment; every callback below assumes it is non-null.
     */
    public GroupChatInfoFragment fragment;

    /**
     * new Handler() binds to the looper of the thread that constructs the activity, so onChange
     * runs there and may touch the fragment directly.
     */
    public ContentObserver observer = new NotificationObserver(new Handler());

    /**
     * Handles SIP INFO broadcasts whose body is a JSON object; bodies without an "action" key are
     * ignored.
     */
    public BroadcastReceiver sipInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            SipUri uri = SipUri.parse(intent.getStringExtra("EXTRA_URI"));
            String body = intent.getStringExtra("EXTRA_SIP_INFO_BODY");

            String msg = "sipInfo callback uri=" + uri + " body=" + body;

            try {
                // A body that is not valid JSON throws here and is only logged by the outer catch.
                final JSONObject json = new JSONObject(body);
                if (json.has("action")) {
                    // handle actions: "conference-status" "conference-speaking-info"
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Messages whose "gid" differs from this thread's number are
                                // logged and otherwise ignored, since the receiver sees SIP INFO
                                // for every group.
                                if (json.getString("gid").equals(chatData.number)) {
                                    String action = json.getString("action");
                                    switch (action) {
                                        case "conference-status":
                                            // The whole JSON text is handed to
                                            // ConferenceStatusAction together with the current
                                            // chatData.
                                            new ConferenceStatusAction(chatData).getActionResponse(json.toString(), null);
                                            break;
                                        case "conference-speaking-info":
                                            // optInt yields 0 when the key is absent, so only an
                                            // explicit value of 1 goes on to the key checks.
                                            if (json.optInt("speaking") == 1) {
                                                // values are not used; missing keys raise JSONException
                                                json.getString("display_name");
                                                if (json.has("login")) {
                                                    json.getString("login");
                                                } else {
                                                    json.getString("guest");
                                                }
                                            }
                                            break;
                                        default:
                                            Log.w("GroupChatThreadData", "Cannot recognize SipInfo action:" + action);
                                            break;
                                    }
                                } else {
                                    Log.w("GroupChatThreadData", "Wrong group chat status:" + json);
                                }
                            } catch (JSONException e) {
                                Log.e("GroupChatThreadData", "", e);
                            }
                            // Runs after the switch even when a JSONException was caught, so the
                            // fragment is rebound on every message that carries an action.
                            fragment.bindGroupChat(chatData);
                        }
                    });
                }
            } catch (JSONException e) {
                Log.w(TAG, "Cannot parse json media state changes");
            }
        }
    };

    /**
     * Use this to start the activity so that both extras read in onCreate are present.
     */
    public static Intent newIntent(Context context, GroupChatThreadData data) {
        Intent intent = new Intent(context, GroupChatInfoActivity.class);
        intent.putExtra(EXTRA_GROUP_CHAT_DATA, data);
        intent.putExtra(EXTRA_GROUP_CHAT_DATA_NUMBER, data.number);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Falls back to a store lookup by number only when the parcel is missing and the number is
        // non-empty.
        chatData = getIntent().getParcelableExtra(EXTRA_GROUP_CHAT_DATA);

        if (chatData == null) {
            String number = getIntent().getStringExtra(EXTRA_GROUP_CHAT_DATA_NUMBER);
            if (!TextUtils.isEmpty(number)) {
                chatData = GroupChatThreadStore.getInstance().loadThreadByNumber(this, number);
            }
        }

        if (chatData == null) {
            // super.onCreate is still called on the failure path before finish, because an
            // Activity must call it; nothing is registered on this path.
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "Cannot open Group Chat", Toast.LENGTH_LONG).show();
            finish();
        } else {
            chatData.toString();
            // The fragment receives the thread under the "gcdata" argument key and is created
            // before super.onCreate, so it already exists when getFragment is called.
            GroupChatInfoFragment infoFragment = new GroupChatInfoFragment();
            Bundle args = new Bundle();
            args.putParcelable("gcdata", chatData);
            infoFragment.setArguments(args);
            fragment = infoFragment;

            super.onCreate(savedInstanceState);

            // register observer
            getContentResolver().registerContentObserver(EventsContract.GroupChatNotification.CONTENT_URI.buildUpon()
                    .appendPath(chatData.number).build(), false, observer);

            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
            registerReceiver(sipInfoReceiver, new IntentFilter("com.cloudphone.xwebphone.SIP_INFO_MSG"),
                    Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onDestroy() {
        // If onCreate took the early-finish path, neither registration happened; the catch below
        // covers that case for the receiver.
        super.onDestroy();
        getContentResolver().unregisterContentObserver(observer);

        try {
            unregisterReceiver(sipInfoReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public String getTitleText() {
        // Only valid after onCreate found a thread, since chatData is read without a null check.
        return chatData.name;
    }

    @Override
    public void onLeaveClicked() {
        // The dialog is widened to full screen width after show(), once its window exists.
        CommonUtils.createLeaveGroupDialog(this, new LeaveGroupDialogListener(this)).show().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAddMemberClicked() {
        Intent intent = new Intent(this, ContactsFragmentActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("mode", 1);

        // Request code 1 is the one onActivityResult handles as a member pick.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onKickMember(GroupChatMemberData data) {
        // Each member action saves one event for this thread: data1 holds the member id and data2
        // the display name. The event is saved with an empty error and processTimestamp 0, the
        // same setup every event here uses.
        EventData ed = new GroupChatNotificationEventData(
                chatData.number,
                StringHelpers.nowMillis(),
                NO_FLAGS,
                EventsContract.GroupChatNotification.SubType.DEL_MEMBER);

        ed.data.put("data1", data.getMemberId());
        ed.data.put("data2", data.getDisplayName());
        ed.error = "";
        ed.processTimestamp = 0L;
        ed.save(this, false);
    }

    @Override
    public void onMakeAdmin(GroupChatMemberData data) {
        // Same event layout as onKickMember, with subtype ADD_ADMINS.
        EventData ed = new GroupChatNotificationEventData(
                chatData.number,
                StringHelpers.nowMillis(),
                NO_FLAGS,
                EventsContract.GroupChatNotification.SubType.ADD_ADMINS);

        ed.data.put("data1", data.getMemberId());
        ed.data.put("data2", data.getDisplayName());
        ed.error = "";
        ed.processTimestamp = 0L;
        ed.save(this, false);
    }

    @Override
    public void onRemoveAdmin(GroupChatMemberData data) {
        // Same event layout as onKickMember, with subtype DEL_ADMINS.
        EventData ed = new GroupChatNotificationEventData(
                chatData.number,
                StringHelpers.nowMillis(),
                NO_FLAGS,
                EventsContract.GroupChatNotification.SubType.DEL_ADMINS);

        ed.data.put("data1", data.getMemberId());
        ed.data.put("data2", data.getDisplayName());
        ed.error = "";
        ed.processTimestamp = 0L;
        ed.save(this, false);
    }

    @Override
    public void onPhotoPicked(String photoFilePath) {
        try {
            // Copies the picked file over the thread's avatar file. If the copy throws
            // IOException, the cache, the fragment and the event are all left untouched.
            StorageUtils.copyFileByPath(photoFilePath, getAvatarPath());

            // The cached image for the avatar path is removed first so loadAvatar reads the new
            // file rather than the old bitmap.
            AppImageLoader.getInstance().removeCachedPhoto(getAvatarPath());
            fragment.loadAvatar();

            // The boolean passed here is true for a new photo and false in onAvatarDeleted.
            EventData ed = GroupChatNotificationEventData.createPhotoChange(chatData.number, true);
            ed.error = "";
            ed.processTimestamp = 0L;
            ed.save(this, false);
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void onAvatarDeleted() {
        File file = new File(getAvatarPath());
        // The cache is evicted only when a file existed. The fragment reload and the photo-change
        // event happen either way.
        if (file.exists()) {
            file.delete();
            AppImageLoader.getInstance().removeCachedPhoto(getAvatarPath());
        }

        fragment.loadAvatar();

        EventData ed = GroupChatNotificationEventData.createPhotoChange(chatData.number, false);
        ed.error = "";
        ed.processTimestamp = 0L;
        ed.save(this, false);
    }

    public final String getAvatarPath() {
        // Built from the hidden storage path for "avatars/", the thread number and ".jpg"; for
        // thread number 42 the file name is 42.jpg.
        return StringHelpers.appendTwoStrings(new StringBuilder().append(StorageUtils.getHiddenStoragePath("avatars/")), chatData.number, ".jpg");
    }

    @Override
    public void onSubjectChanged(String newSubject) {

        // set new title
        setActionBarTitle(newSubject);

        // create event for notification
        String oldSubject = GroupChatThreadStore.getInstance().loadThreadByNumber(this, chatData.number).name;
        EventData ed = new GroupChatNotificationEventData(
                chatData.number,
                StringHelpers.nowMillis(),
                NO_FLAGS,
                EventsContract.GroupChatNotification.SubType.SUBJECT_CHANGE);

        // The event carries a ThreadData holding the new subject. data1 holds the old subject and
        // data2 the new one.
        ThreadData td = new ThreadData(ed, newSubject);
        ed.thread = td;
        ed.data.put("data1", oldSubject);
        ed.data.put("data2", newSubject);
        ed.error = "";
        ed.processTimestamp = 0L;
        ed.save(this, false);

        // update database
        GroupChatThreadStore.getInstance().updateThreadNumber(this, chatData.number, chatData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 is handled; every other result is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        ArrayList<Contact> newMembers = data.getParcelableArrayListExtra("key_multiple_contacts_picked");

                        // convert to SipUri -> GroupChatMemberData
                        Map<String, GroupChatMemberData> sipUriMembers = new HashMap<>(newMembers.size());

                        for (Contact contact : newMembers) {
                            Phone phone = contact.getFirstVisiblePhone();
                            // Contacts without a visible phone are skipped. If none have one, the
                            // event is still saved with an empty member collection.
                            if (phone != null) {
                                // The phone's label is used as the member's SIP URI, and the
                                // contact name as its alias.
                                String sipUri = phone.label;
                                String alias = contact.name;
                                GroupChatMemberData gcmd = new GroupChatMemberData(sipUri, alias, "");
                                sipUriMembers.put(sipUri, gcmd);
                            }
                        }

                        Collection<GroupChatMemberData> members = sipUriMembers.values();

                        EventData ed = new GroupChatNotificationEventData(
                                chatData.number,
                                StringHelpers.nowMillis(),
                                NO_FLAGS,
                                EventsContract.GroupChatNotification.SubType.ADD_MEMBER);

                        // All new members go into one ADD_MEMBER event, serialized as a JSON array
                        // string in data1.
                        JSONArray jarr = GroupChatNotificationEventData.toMembersJson(members);
                        ed.data.put("data1", jarr.toString());
                        ed.error = "";
                        ed.processTimestamp = 0L;
                        ed.save(this, false);

                        break;
                }
                break;
        }
    }

    public class NotificationObserver extends ContentObserver {

        public NotificationObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String msg = "NotificationContentObserver.onChange: " + uri;

            String subType = uri.getQueryParameter("subtype");
            if (TextUtils.isEmpty(subType)) {
                return;
            }

            // cases are SubType ordinals
            switch (EventsContract.GroupChatNotification.SubType.valueOf(subType).ordinal()) {
                case 1:
                    String member = uri.getQueryParameter("data1");
                    // data1 is compared with "me" without a null check, so this subtype is
                    // expected always to carry data1.
                    if (member.equals("me")) {
                        // you have left the room
                        fragment.hideMembersSection();
                    } else {
                        chatData = GroupChatThreadStore.getInstance().loadThreadByNumber(GroupChatInfoActivity.this, chatData.number);
                        fragment.bindGroupChat(chatData);
                    }
                    break;
                case 2:
                case 5:
                case 7:
                case 8:
                case 9:
                    // These subtypes reload the whole thread from the store by number and rebind
                    // the fragment.
                    chatData = GroupChatThreadStore.getInstance().loadThreadByNumber(GroupChatInfoActivity.this, chatData.number);
                    fragment.bindGroupChat(chatData);
                    break;
                case 3:
                    // The new subject is taken straight from data2 of the URI, without reloading
                    // the thread.
                    String subject = uri.getQueryParameter("data2");
                    fragment.setSubject(subject);
                    break;
                case 4:
                    fragment.loadAvatar();
                    break;
                case 10:
                    fragment.hideMembersSection();
                    break;
                default:
                    break;
            }
        }
    }
}
