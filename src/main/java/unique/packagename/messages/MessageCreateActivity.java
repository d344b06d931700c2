/*
 * Contact picker that starts a new message conversation. The "type" extra selects the
 * ContactsFilter by ordinal and the "free" extra chooses between picking contact ids and picking
 * phone numbers. Each pick callback opens MessagesFragmentActivity for the chosen number and
 * finishes this screen.
 */
package unique.packagename.messages;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.contacts.ui.ContactsDao;
import app.contacts.list.ContactListFragment;
import app.contacts.list.ContactsListFragment;
import app.device.CommonUtils;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;

public class MessageCreateActivity extends BaseFragmentActivity
        implements ContactsListFragment.ContactIdListener, ContactsListFragment.ContactPickListener {
    public ContactsFilter filter = ContactsFilter.BUDDY;
    public boolean free = true;
    
    public static final int defaultType = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is used as an index into values(), so an out-of-range value throws; the
        // default of 0 is the first constant. Both fields are set before super.onCreate, so they
        // are in place for any getFragment call it makes.
        filter = ContactsFilter.values()[getIntent().getIntExtra("type", defaultType)];
        free = getIntent().getBooleanExtra("free", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.menu_new_msg);
    }
    
    @Override
    public Fragment getFragment() {
        // Each call builds a new fragment instance.
        if (free) {
            return ContactListFragment.newInstance(filter, ContactPickMode.PICK_CONTACT_ID, false);
        } else {
            return ContactListFragment.newInstance(filter, ContactPickMode.PICK_PHONE_NUMBER, false);
        }
    }

    @Override
    public void onContactPicked(SipUri number, boolean isSecure, Contact contact) {
        // Accepts only digits, '*', '#', '+', parentheses, spaces and hyphens, and the empty
        // string matches too. For example, "+1 (555) 010-0" passes and is rebuilt with isGsm set,
        // while "alice" shows the not-callable toast.
        if (number.getUser().matches("[0-9*#+() -]*")) {
            number = new SipUri(number.getUser(), number.domain, number.port, number.displayName, number.transport);
            number.isGsm = true;
            startActivity(MessagesFragmentActivity.createIntent(MessageCreateActivity.this, number, contact));
            finish();
        }else{
            Toast.makeText(MessageCreateActivity.this, R.string.contact_not_gsm_callable_alert, Toast.LENGTH_LONG).show();
        }        
    }

    @Override
    public void onContactSelected(long contactId, String displayName) {
        ContactsDao dao = CommonUtils.contactLookup;
        Contact contact = dao.getContactById((Long) contactId);
        
        // Uses the contact's first visible phone; if it has none, nothing happens and the picker
        // stays open.
        Phone selectedPhone = contact.getFirstVisiblePhone();
        if (selectedPhone != null) {
            startActivity(MessagesFragmentActivity.createIntent(this, selectedPhone, contact));
            finish();
        }
        
    }
}
