/*
 * Collects the checked items from every tab of a ForwardPickerActivity into one set of forward
 * targets and hands them to shareTo. Targets are keyed by the URI's number, so a number reached
 * from several tabs or phones is forwarded once. The first source in list order wins, which means
 * the thread tabs take precedence over contacts.
 */
package app.events.ui;

import android.view.View;

import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipFormattedUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.base.TitleProvider;
import app.contacts.list.ContactListFragment;
import app.device.CommonUtils;
import unique.packagename.events.data.EventData;

public class ShareClickListener implements View.OnClickListener {
    public final ForwardPickerActivity picker;

    public ShareClickListener(ForwardPickerActivity activity) {
        picker = activity;
    }

    @Override
    public void onClick(View v) {
        Map<String, ForwardPickerActivity.ForwardTarget> targets = new HashMap<>();
        for (TitleProvider s : picker.sources) {
            if (s instanceof ContactListFragment) {
                ContactListFragment fragment = (ContactListFragment) s;
                ArrayList<Contact> contacts = new ArrayList<>();
                // Selected ids are resolved to contacts first; each of their phones that is not
                // hidden becomes a type-3 target.
                for (Long id : fragment.selectedIds) {
                    contacts.add(CommonUtils.contactLookup.getContactById(id));
                }
                for (Contact c : contacts) {
                    for (Phone p : c.phones) {
                        if (!p.hidden) {
                            SipFormattedUri uri = p.getFormattedUri();
                            if (!targets.containsKey(uri.getNumber())) {
                                targets.put(uri.getNumber(), picker.new ForwardTarget(uri, 3));
                            }
                        }
                    }
                }
            } else if (s instanceof MsgThreadsFragment) {
                MsgThreadsFragment f = (MsgThreadsFragment) s;
                // Thread targets keep the event's own type.
                for (EventData t : f.selectedEvents.values()) {
                    SipFormattedUri uri = t.toSipFormattedUri();
                    if (!targets.containsKey(uri.getNumber())) {
                        targets.put(uri.getNumber(), picker.new ForwardTarget(uri, t.getType()));
                    }
                }
            }
        }
        // Targets arrive in HashMap order, not in selection order.
        picker.shareTo(targets.values());
    }
}
