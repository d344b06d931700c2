/*
 * Listens for the contacts-sync broadcast that GroupChatInfoFragment registers after a contact
 * insert returns OK. On an "ok" status it reloads the group thread by number and rebinds the
 * fragment with it. It then unregisters itself and clears the fragment's field, so onDestroy does
 * not unregister it a second time.
 */
package app.groupchat.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unique.packagename.events.data.thread.GroupChatThreadData;

public class ContactsSyncReceiver extends BroadcastReceiver {

    public final GroupChatInfoFragment fragment;

    public ContactsSyncReceiver(GroupChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra("com.cloudphone.xwebphone.CONTACTS_SYNC");

        // Any other status leaves the receiver registered, so it keeps waiting for a later
        // broadcast.
        if (status.equals("ok")) {
            GroupChatThreadData loadThreadByNumber = GroupChatThreadStore.getInstance().loadThreadByNumber(fragment.getContext(), fragment.groupThread.number);
            fragment.bindGroupChat(loadThreadByNumber);
            fragment.getActivity().unregisterReceiver(fragment.contactsSyncReceiver);
            fragment.contactsSyncReceiver = null;
        }
    }
}
