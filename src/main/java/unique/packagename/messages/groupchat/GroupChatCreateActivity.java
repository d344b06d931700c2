/*
 * Creates a group chat in two steps: a multiple-contact picker, then a GroupChatCreateFragment
 * editing a GroupChatThreadData built from the picked contacts plus the current user.
 * onCreateGroup saves a group-creation notification event. A ContentObserver, registered in
 * onCreate and unregistered in onDestroy, waits for the matching notification change, opens the
 * new chat when no error came back, dismisses the progress dialog and finishes. Subject and avatar
 * callbacks edit the shared threadData and its avatar file, and the member-management callbacks do
 * nothing here.
 */
package unique.packagename.messages.groupchat;

import android.app.ProgressDialog;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.account2.SettingsManagerImpl;
import app.avatar.dialog.PhotoChangeDialogFragment;
import app.events.ui.ExtraContentFragment;
import app.groupchat.info.GroupChatInfoFragment;
import app.groupchat.info.members.GroupChatCreateFragment;
import app.contacts.list.ContactMultiplePickFragment;

import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import unique.packagename.VippieApplication;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.messages.GroupChatActivity;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public class GroupChatCreateActivity extends BaseFragmentActivity implements ContactMultiplePickFragment.OnContactsPickedListener,
        GroupChatCreateFragment.OnCreateGroupListener, GroupChatInfoFragment.GroupChatInfoListener, PhotoChangeDialogFragment.PhotoChooserCallback {

    /**
     * Null until contacts are picked. The observer ignores changes while it is null, and the
     * avatar path is derived from it.
     */
    public GroupChatThreadData threadData;
    public GroupChatCreateFragment groupChatFragment;
    public ProgressDialog progressDialog;

    public ContentObserver contentObserver = new GroupChatObserver(new Handler());


    @Override
    public Fragment getFragment() {
        return ContactMultiplePickFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER);
    }


    @Override
    public void onContactsPicked(ArrayList<Contact> contacts) {
        // The group number is the current epoch time in milliseconds, as a decimal string.
        String groupNumber = String.valueOf(new Date().getTime());
        String[] columns = ExtraContentFragment.COUNT_PROJECTION;
        String owner = SettingsManagerImpl.getInstance().getUserName();

        // Members are keyed by user name or phone label. The current user goes in first; each
        // contact with a visible phone follows under its first visible phone's label, and a
        // repeated key overwrites the earlier entry. Contacts without a visible phone are left
        // out.
        ConcurrentHashMap<String, GroupChatMemberData> members = new ConcurrentHashMap<>(contacts.size());
        members.put(SettingsManagerImpl.getInstance().getUserName(),
                new GroupChatMemberData(
                        SettingsManagerImpl.getInstance().getUserName(),
                        SettingsManagerImpl.getInstance().getDisplayName(),
                        ""));
        for (Contact c : contacts) {
            Phone phone = c.getFirstVisiblePhone();
            if (phone != null) {
                members.put(phone.label, new GroupChatMemberData(phone.label, c.name, ""));
            }
        }

        // The current user is the owner and is marked JOINED; the subject starts empty and is
        // filled later through onSubjectChanged.
        threadData = new GroupChatThreadData(groupNumber, owner, "", 0L, members);
        threadData.setOwnStatus(GroupChatMemberData.Status.JOINED);

        GroupChatCreateFragment fragment = new GroupChatCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("gcdata", threadData);
        fragment.setArguments(bundle);
        groupChatFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // fragment open transition
        ft.setTransition(4097);
        // Adding to the back stack lets Back return from the create form to the picker.
        ft.addToBackStack(null);
        ft.replace(R.id.content_frame, fragment, null);
        ft.commit();
        setFragmentTitle(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created up front because onCreateGroup shows it and the observer dismisses it.
        progressDialog = new ProgressDialog(this);

        // Descendant notifications are on, so child URIs carrying query parameters reach onChange.
        getContentResolver().registerContentObserver(EventsContract.GroupChatNotification.CONTENT_URI, true, contentObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * These group-management callbacks do nothing in this activity.
     */
    @Override
    public void onLeaveClicked() {

    }

    @Override
    public void onAddMemberClicked() {

    }

    @Override
    public void onKickMember(GroupChatMemberData member) {

    }

    @Override
    public void onRemoveAdmin(GroupChatMemberData groupChatMemberData) {

    }

    @Override
    public void onMakeAdmin(GroupChatMemberData groupChatMemberData) {

    }

    /**
     * Requires threadData, which is first assigned in onContactsPicked.
     */
    public final String getAvatarPath() {
        return threadData.getAvatarPath();
    }

    @Override
    public void onPhotoPicked(String fileName) {
        try {
            StorageUtils.copyFileByPath(fileName, getAvatarPath());
            AppImageLoader.getInstance().removeCachedPhoto(getAvatarPath());
            if (groupChatFragment != null) {
                groupChatFragment.loadAvatar();
            }
        } catch (IOException e) {
            Log.e("GroupChatCreateAct", "", e);

        }
    }

    @Override
    public void onAvatarDeleted() {
        // The file and its cache entry are removed only if the file exists, but the fragment
        // reloads either way.
        File avatar = new File(getAvatarPath());
        if(avatar.exists()) {
            avatar.delete();
            AppImageLoader.getInstance().removeCachedPhoto(getAvatarPath());
        }
        if (groupChatFragment != null) {
            groupChatFragment.loadAvatar();
        }
    }

    @Override
    public void onSubjectChanged(String subject) {
        if (threadData != null) {
            // The observer later matches the server's notification against this name.
            threadData.name = subject;
        }
    }

    @Override
    public void onCreateGroup(GroupChatThreadData groupChatThreadData) {
        // An empty subject posts message 5 with the warning text to the foreground handler and
        // returns without saving anything.
        if (MyFirebaseMessagingService.MessagingUtils.isEmptyString(groupChatThreadData.name)) {
            String message = getString(R.string.gc_subject_empty);
            Message msg = VippieApplication.foregroundHandler.obtainMessage(5, message);
            VippieApplication.foregroundHandler.sendMessage(msg);
            return;
        }

        // The owner's display name is looked up in the member map, where onContactsPicked always
        // placed the current user as owner.
        final EventData event = GroupChatNotificationEventData.createNewGroup(
                groupChatThreadData.number,
                groupChatThreadData.name,
                groupChatThreadData.getMembers(),
                groupChatThreadData.getMember(groupChatThreadData.getGroupOwner()).getDisplayName()
                );

        // Both branches save the same event with its error and process timestamp cleared. When
        // online, the screen stays open behind the progress dialog until the observer reacts; when
        // offline, it finishes immediately.
        if (MyFirebaseMessagingService.MessagingUtils.isNetworkAvailable(this)) {
            progressDialog.setMessage(getText(R.string.gc_creating_msg));
            progressDialog.show();

            event.error = "";
            event.processTimestamp = 0L;
            event.save(this, false);
        } else {
            event.error = "";
            event.processTimestamp = 0L;
            event.save(this, false);
            finish();
        }
    }

    public class GroupChatObserver extends ContentObserver {

        public GroupChatObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Before any contacts are picked there is no thread to match, so changes are ignored.
            if (threadData != null) {
                String logMessage = "NotificationContentObserver.onChange: " + uri;

                String subTypeValue = uri.getQueryParameter("subtype");
                // Acts only when the subtype names the first SubType constant and the data2
                // parameter equals the current subject, so the match is by group name.
                if (!TextUtils.isEmpty(subTypeValue) &&
                        EventsContract.GroupChatNotification.SubType.valueOf(subTypeValue).ordinal() == 0
                        && uri.getQueryParameter("data2").equals(threadData.name)) {

                    // An absent or empty error opens the new chat, using the URI's last path
                    // segment as its identifier.
                    if (TextUtils.isEmpty(uri.getQueryParameter("error"))) {
                        startActivity(GroupChatActivity.createIntent(GroupChatCreateActivity.this, uri.getLastPathSegment()));
                    }

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Finishes whether or not the creation reported an error.
                    finish();
                }
            }
        }
    }
}
