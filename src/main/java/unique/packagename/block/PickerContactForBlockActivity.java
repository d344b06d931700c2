/*
 * Lets the user pick a contact, then blocks it on the server and, if that succeeds, in the local
 * contact data. getFragment supplies the picker list, and the picker reports the choice through
 * onContactSelected. That method does the network and database work on a new thread and then
 * finishes the activity on the UI thread.
 */
package unique.packagename.block;

import androidx.fragment.app.Fragment;

import com.jalvatra.contacts.Contact;

import app.base.BaseFragmentActivity;
import app.contacts.sync2.BatchOperation;
import app.contacts.list.ContactListFragment;
import app.contacts.list.ContactsListFragment;
import app.contacts.sync.ContactOperations;
import app.http.BlockHttpAction;
import app.device.CommonUtils;

import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.http.HttpActionResponse;

/**
 * 阻止联系人界面的Activity
 */
public class PickerContactForBlockActivity extends BaseFragmentActivity
        implements ContactsListFragment.ContactIdListener {

    @Override
    public Fragment getFragment() {
        // Only BUDDY contacts are listed, and a pick reports a contact id.
        return ContactListFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.PICK_CONTACT_ID, false);
    }

    @Override
    public void onContactSelected(final long contactId, String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Contact c = CommonUtils.contactLookup.getContactById(contactId);
                // Only the contact's first visible phone is sent, in its normalized form.
                HttpActionResponse result = CommonUtils.executeHttpActions(PickerContactForBlockActivity.this, new BlockHttpAction(true, c.getFirstVisiblePhone().normalizedNumber));
                // The local blocked flag is written only on an OK status, so a failed request
                // leaves local data unchanged. The batch is applied once, after the update has
                // been queued.
                if (result.getStatus() == HttpActionResponse.Status.OK) {
                    BatchOperation batchOperation = new BatchOperation(PickerContactForBlockActivity.this, getContentResolver());
                    ContactOperations contactOperations = new ContactOperations(c.revision, batchOperation);
                    contactOperations.updateBlocked(c.getFirstVisiblePhone(), true, c);
                    batchOperation.apply();
                }
                // The activity closes whether or not the block succeeded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       finish();
                    }
                });              
            }
        }).start();
    }
      
}
