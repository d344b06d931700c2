/*
 * Drives the multi-select action bar of the messages list. Each change in the checked items
 * invalidates the mode, so onPrepareActionMode rebuilds the menu from scratch: it titles the bar
 * with the selection count and adds only the options that all selected events allow. A tap on an
 * option goes to onActionItemClicked, which either applies the action to each selected event in
 * turn or runs it once for the whole selection, and then always ends the action mode. All the work
 * goes through the owning fragment's selection, reply container and option helpers.
 */
package app.events.ui;

import android.content.Intent;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;

import app.messages.replay.entry.BaseReplayEntry;
import unique.packagename.events.data.EventData;
import unique.packagename.messages.forward.ForwardMessagesActivity;
import unique.packagename.messages.info.EventDetailsActivity;

public class EventActionModeCallback implements AbsListView.MultiChoiceModeListener {
    public final BaseMessagesFragment owner;

    public EventActionModeCallback(BaseMessagesFragment baseMessagesFragment) {
        owner = baseMessagesFragment;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem mi) {
        final BaseMessagesFragment my = owner;
        final ArrayList<EventData> events = my.getSelectedEvents();
        // ids 8, 64, 128, 256 and 512 act once on the whole selection, the rest per event
        boolean multiEvent = (mi.getItemId() & 0x3c8) == 0;
        // Worked example: star is 16, and 16 & 0x3c8 is 0, so each selected event is starred in
        // turn; details is 128, which shares a bit with the mask, so it runs once, on the first
        // event.
        if (multiEvent) {
            for (EventData ev : events) {
                switch (mi.getItemId()) {
                    case 1: // call
                        my.startCall();
                        break;
                    case 8: // copy
                        ArrayList<EventData> list = new ArrayList();
                        list.add(ev);
                        my.copyMessagesToClipboard(list);
                        break;
                    case 64: // share
                        my.shareImage(ev);
                        break;
                    case 16: // star
                        // Star and unstar change the flag and then hand the event to retry, one
                        // call per selected event.
                        ev.withStar(true);
                        ev.retry(my.getContext());
                        break;
                    case 32: // unstar
                        ev.withStar(false);
                        ev.retry(my.getContext());
                        break;
                    case 2: // resend
                        // Resend resets dirty, processTimestamp and error to zero or empty values
                        // and saves the event with false as the second argument, instead of going
                        // through retry.
                        ev.dirty = 0;
                        ev.processTimestamp = 0L;
                        ev.error = "";
                        ev.save(my.getActivity(), false);
                        break;
                    case 4: // delete
                        // Delete only marks the event with isDeleted = 1 and passes it to retry;
                        // nothing is removed from the list here.
                        ev.isDeleted = 1;
                        ev.retry(my.getContext());
                        break;
                    default:
                        break;
                }
            }
        } else {
            switch (mi.getItemId()) {
                case 1: // call
                    my.startCall();
                    break;
                case 8: // copy
                    my.copyMessagesToClipboard(events);
                    break;
                // Share, details and reply use only the first selected event, whatever the size of
                // the selection.
                case 64: // share
                    my.shareImage(events.get(0));
                    break;
                case 256: // forward
                    // Forward passes the whole selection to ForwardMessagesActivity in a single
                    // intent.
                    my.startActivity(
                            ForwardMessagesActivity.createIntent(my.getActivity(), events));
                    break;
                case 128: // details
                    Intent intent = new Intent(my.getActivity(), EventDetailsActivity.class);
                    // The event travels as the message extra, so EventData must be Parcelable or
                    // Serializable for this putExtra call to compile.
                    intent.putExtra("message", events.get(0));
                    my.startActivity(intent);
                    break;
                case 512: // reply
                    EventData event = events.get(0);
                    BaseReplayEntry entry =
                            BaseMessagesFragment.EntryTypeCache.entryTypes.get(event.subType);
                    BaseReplayEntry.ReplayHost ebv = new EventItemCallback(my);
                    entry.showCancelButton = true;
                    entry.host = ebv;
                    // Views left over from an earlier reply preview are cleared from
                    // replyContainer before the new preview is built.
                    if (my.placeholderView != null) {
                        (my).replyContainer.removeAllViewsInLayout();
                    }
                    my.placeholderView = entry.createView(
                            LayoutInflater.from(my.getContext()), my.replyContainer);

                    // The fragment keeps the event being replied to in replyEvent, alongside its
                    // preview in placeholderView.
                    my.replyEvent = event;
                    entry.bind(my.placeholderView, event);
                    (my).replyContainer.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // Every tap ends the action mode, including ids that fall through to default, and true
        // reports the click as handled.
        mode.finish();
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean
            checked) {
        // Invalidating makes the framework call onPrepareActionMode again, so the menu follows the
        // current selection.
        mode.invalidate();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The menu stays empty here; onPrepareActionMode fills it.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu is rebuilt from empty on every prepare, so options from an earlier selection
        // never linger.
        menu.clear();
        final BaseMessagesFragment my = owner;
        final ArrayList<EventData> events = my.getSelectedEvents();
        if (events.size() > 0) {
            mode.setTitle(String.valueOf(events.size()));
            // limited ends up true only for a single selected event that is incoming, or outgoing
            // with state 1, 2 or 3; with two or more events it stays false.
            boolean limited = events.size() == 1;
            final EventData ev = events.get(0);
            if (limited) {
                if (!ev.isIncoming()) {
                    limited = ev.state == 1 ||
                            ev.state == 2 ||
                            ev.state == 3;
                } else {
                    limited = true;
                }
            }
            // keep only the options that every selected event allows
            int len = 1023;
            for (final EventData E : events) {
                // Here each add call gets a null menu and only its return value is used; the calls
                // with the real menu come later, once len is final.
                int rs = owner.addCopyOption(null, E) + owner.addSmsResendOption(null, E)
                        + owner.addShareOption(null, E) + owner.addStartGcOption(null, E)
                        + owner.addDeleteOption(null) + owner.addInfoOption(null, E) +
                        owner.addForwardOption(null) + (limited ? owner.addResendOption(null) : 0);
                len = len & rs;
            }
            // Each option is added to the real menu when hasFlag accepts len with its bit, and
            // resend also needs limited; the options that take an event are built from the first
            // selected event.
            if (limited && owner.hasFlag(len, 512)) {
                my.addResendOption(menu);
            }
            if (my.hasFlag(len, 64)) {
                my.addShareOption(menu, ev);
            }
            // 48 combines 16 and 32, the star and unstar ids handled in onActionItemClicked.
            if (my.hasFlag(len, 48)) {
                my.addStartGcOption(menu, ev);
            }
            if (my.hasFlag(len, 4)) {
                my.addDeleteOption(menu);
            }
            if (my.hasFlag(len, 128)) {
                my.addInfoOption(menu, ev);
            }
            if (my.hasFlag(len, 256)) {
                my.addForwardOption(menu);
            }
            if (my.hasFlag(len, 8)) {
                my.addCopyOption(menu, ev);
            }
            if (my.hasFlag(len, 2)) {
                my.addSmsResendOption(menu, ev);
            }
            return true;
        }
        // With nothing selected the menu stays cleared, and false reports that it was not updated.
        return false;
    }
}
