/*
 * Drives the multi-select action bar for a MsgThreadsFragment's thread list. Every check change
 * invalidates the mode, so onPrepareActionMode rebuilds the title and menu from the fragment's
 * current selection. onActionItemClicked then reads that same selection, applies the chosen action
 * and finishes the mode. Both methods share the item ids: 1 unmute, 2 mute, 3 mark read, 4 delete,
 * 5 archive, 6 unarchive and 7 email.
 */
package app.events.ui;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.chat.policy.MuteDialogFragment;
import app.device.CommonUtils;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.features.policies.Policy;

public class ForwardActionModeCallback implements AbsListView.MultiChoiceModeListener {

    /**
     * Source of the selection, per-thread policies, context and content resolver for every action.
     */
    public final MsgThreadsFragment fragment;

    public ForwardActionModeCallback(MsgThreadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The selection is read once per click; every branch below works on this list, and the
        // mute listener keeps a reference to it.
        ArrayList<EventData> selectedThreads = MsgThreadsFragment.getSelectedThreads(fragment);
        switch (item.getItemId()) {
            // Muting is deferred: the dialog's listener applies the chosen duration to the
            // selected threads later, after this method has already finished the mode.
            case 2:
                MuteDialogFragment dialog = new MuteDialogFragment();
                dialog.listener = new MuteDurationListener(fragment, dialog, selectedThreads);
                dialog.show(fragment.getChildFragmentManager(), "MUTE_DIALOG_TAG");
                break;
            case 3:
                // Marks incoming unread events of the selected numbers as read in a single update,
                // also setting state=1 and dirty=1.
                ContentValues values = new ContentValues();
                values.put("new", 0);
                values.put("state", 1);
                values.put("dirty", 1);

                final int size = selectedThreads.size();
                String[] numbers = new String[size];
                for (int i = 0; i < selectedThreads.size(); i++) {
                    numbers[i] = selectedThreads.get(i).number;
                }
                // One '?' placeholder per selected thread, bound positionally to numbers; with
                // three selected the clause becomes "number in (?,?,?) AND direction=1 AND new=1".
                Character[] cards = new Character[size];
                Arrays.fill(cards, '?');
                String where = new StringBuilder("number in (")
                    .append(TextUtils.join(",", cards))
                    .append(") AND ")
                    .append("direction")
                    .append("=")
                    .append(1)
                    .append(" AND ")
                    .append("new")
                    .append("=1")
                    .toString();
                fragment.getActivity().getContentResolver().update(EventsContract.ChatEvents.CONTENT_URI, values, where, numbers);
                break;
            // The remaining ids act per thread, so the id is checked again inside the loop; an id
            // matching no case does nothing.
            default:
                    for (EventData t : selectedThreads) {
                        switch (item.getItemId()) {
                            case 1:
                                Policy policy = fragment.getPolicy(t);
                                policy.resetMute();
                                policy.save();
                                break;
                            case 4:
                                // Delete is a flagged update (deleted=1, sync=1), not a row
                                // removal; the table is chosen by event type, 3 for free chat and
                                // 4 for group chat, and other types get no update.
                                values = new ContentValues();
                                values.put("deleted", 1);
                                values.put("sync", 1);
    
                                if (t.getType() == 3) {
                                    fragment.getActivity()
                                        .getContentResolver()
                                        .update(EventsContract.FreeChatEvents.CONTENT_URI, values, "number=?", new String[]{t.number});
                                } else if (t.getType() == 4) {
                                    fragment.getActivity()
                                        .getContentResolver()
                                        .update(EventsContract.GroupChatEvents.CONTENT_URI, values, "number=?", new String[]{t.number});
                                }
                                break;
                            case 5:
                                // Archive and unarchive differ only in isArchived; both set isSync
                                // before calling retry with the fragment's context.
                                t.thread.isArchived = true;
                                t.thread.isSync = true;
                                t.retry(fragment.getContext());
                                break;
                            case 6:
                                t.thread.isArchived = false;
                                t.thread.isSync = true;
                                t.retry(fragment.getContext());
                                break;
                            case 7:
                                fragment.startActivity(CommonUtils.createEmailChatIntent(fragment.getActivity(), t.toSipFormattedUri(), t.getType(), true));
                                break;
                        }
                    }
        }
        // Ends selection mode after every action, including mute, whose dialog has only been shown
        // at this point.
        mode.finish();
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Makes onPrepareActionMode run again, so the count in the title and the mute and
        // mark-read items follow each check or uncheck.
        mode.invalidate();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is rebuilt from scratch on each prepare; with nothing selected it stays empty
        // and false is returned.
        menu.clear();
        ArrayList<EventData> threads = MsgThreadsFragment.getSelectedThreads(fragment);
        if (threads.size() < 1) {
            return false;
        }
        mode.setTitle(String.valueOf(threads.size()));
        // Exactly one of archive or unarchive is offered, depending on whether the fragment lists
        // archived threads.
        if (fragment.isArchived) {
            menu.add(0, 6, 0, R.string.unarchive_chat);
            menu.findItem(6).setIcon(R.drawable.ic_remove).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(0, 5, 0, R.string.archive_chat);
            menu.findItem(5).setIcon(R.drawable.ic_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        int enable = 7;
        // Only the first thread's policy picks unmute or mute; the loop below decides whether that
        // choice holds for the whole selection.
        Policy p = fragment.getPolicy(threads.get(0));
        // 1 when muted, 2 when not muted, plus bit 4 for a new thread; only bits shared by all selected threads remain
        for (EventData t : threads) {
            int modes = 1;
            if (!fragment.getPolicy(t).isMuted()) {
                modes = 2;
            }
            if (t.isNew()) {
                modes |= 4;
            }
            enable &= modes;
        }
        // Nonzero only when all selected threads are muted (bit 1) or all are unmuted (bit 2); for
        // example, one muted (1) plus one new unmuted (6) gives 7&1&6 = 0, so neither mute item
        // appears.
        if ((enable & 3) != 0) {
            if (p.isMuted()) {
                menu.add(0, 1, 0, R.string.contact_info_custom_unmute);
                menu.findItem(1).setIcon(R.drawable.ic_mute_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menu.add(0, 2, 0, R.string.contact_info_custom_mute);
                menu.findItem(2).setIcon(R.drawable.ic_mute).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        // Mark as read needs the same uniform mute state and checks only the first thread's isNew
        // count, not bit 4.
        if ((enable & 3) != 0 && threads.get(0).isNew > 0) {
            menu.add(0, 3, 0, R.string.mark_as_read);
        }
        // Email and delete are added for any non-empty selection; email stays in the overflow
        // menu.
        menu.add(0, 7, 0, R.string.send_chat_by_emai);
        menu.findItem(7).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(0, 4, 0, R.string.delete_chat);
        menu.findItem(4).setIcon(R.drawable.ic_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true starts the mode with an empty menu; items are only added in
        // onPrepareActionMode.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
