/*
 * Shows the contacts the server reports as blocked, lets the user unblock one, and opens a picker
 * to block another. Each resume starts a BlockListLoader on a new thread with this activity.
 * loadBlockedNumbers fetches the numbers and caches the raw reply. showBlockedContacts maps the
 * numbers to known contacts, installs a new adapter and posts a BlockListUpdater to the UI thread.
 * Row taps read contactAdapter, so they rely on that adapter having been installed first.
 */
package unique.packagename.block;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.block.list.BlockListLoader;
import core.app.block.BlockListUpdater;
import app.block.list.ContactListAdapter;
import app.block.list.UnblockClickListener;
import app.http.BlockHttpAction;
import app.device.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.http.HttpActionResponse;

/**
 * 被阻止联系人列表界面的activity
 */
public class BlockListActivity extends BaseActivity {

    /**
     * showBlockedContacts replaces this as a whole; the row positions of taps index into its
     * contacts list.
     */
    public ContactListAdapter contactAdapter;
    public ListView listView;
    public LinearLayout messageView;

	@SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.blocked_list_activity);

      // List
      listView = (ListView) findViewById(R.id.list);
      // Message
      messageView = (LinearLayout) findViewById(com.facebook.share.R.id.message);
      
      invalidateOptionsMenu();
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
        	 final BlockListActivity activity = BlockListActivity.this;
        	 // The position maps straight onto contactAdapter.contacts, which is the list the
        	 // adapter was built from.
        	 Contact c = contactAdapter.contacts.get(position);     
             LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             View muteView = li.inflate(R.layout.blocked_contact_dialog, null);
             TextView tv = (TextView) muteView.findViewById(R.id.unblock);
             // The contact name is shown upper-cased inside the block_unblock string.
             tv.setText(getString(R.string.block_unblock, c.name.toUpperCase()));

             AlertDialog.Builder builder = new AlertDialog.Builder(activity);         
             builder.setView(muteView);
             
             final AlertDialog unblockDialog = builder.create();
             // The listener gets the contact, its row position and the dialog it was opened from.
             tv.setOnClickListener(new UnblockClickListener(activity, c, position, unblockDialog));
             unblockDialog.show();
    	     
         }
      });   
      
    }
        
    /**
     * Fetches the block list, reads the JSON array under "in" as strings, then overwrites the
     * private file vblocklist with the raw reply. For {"in":["48123","48456"]} it returns [48123,
     * 48456]. A malformed reply throws JSONException before anything is cached. A failed file
     * write is only printed, and the parsed list is still returned.
     */
    public static ArrayList<String> loadBlockedNumbers(final BlockListActivity ctx) throws JSONException {
        
        HttpActionResponse result = CommonUtils.executeHttpActions(ctx, new BlockHttpAction(true, null));

        String response = (String) result.getData();

        JSONObject json = new JSONObject(response);
        JSONArray numbers = json.getJSONArray("in");
        ArrayList<String> blocked = new ArrayList<String>();
        for (int i = 0; i < numbers.length(); i++) {
            blocked.add(numbers.getString(i));
        }

        // Add to cache
        try {
            // MODE_PRIVATE replaces any earlier cache content rather than appending to it.
            FileOutputStream fos = ctx.openFileOutput("vblocklist", Context.MODE_PRIVATE);
            try {
                fos.write(((String) result.getData()).getBytes());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
         
        return blocked;
    }

	/**
	 * Numbers with no matching contact are dropped, so the result can be shorter than blockList.
	 * The new adapter is assigned directly, but the view update is posted to the UI thread, so a
	 * background loader can call this.
	 */
	public static void showBlockedContacts(BlockListActivity ctx, List<String> blockList) {
        ArrayList<Contact> blockedContacts = new ArrayList<Contact>();
	     for (String number : blockList) {
		     // The server's numbers have no "+" (48123), so they are looked up as phone numbers, not
		     // against the app rows' "+48123" or login.
		     Contact c = CommonUtils.contactLookup.findContact(number, false);
		     if(c != null)
		    	 blockedContacts.add(c);
	     }
	 	 ctx.contactAdapter = new ContactListAdapter(ctx, blockedContacts);
	 	 ctx.runOnUiThread(new BlockListUpdater(ctx));
	}
    
	 @Override
	    public boolean onContextItemSelected(MenuItem item) {
		  // Returns true for any item, which consumes it without taking any action.
		  return true;
	    }	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.blocked_list, menu);
        return (super.onCreateOptionsMenu(menu));
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        	
    	// Both handled items still fall through to the superclass call below.
    	switch(item.getItemId())
    	{
    		case R.id.action_block_contact:
    		{   
	    		Intent i = new Intent(this, PickerContactForBlockActivity.class);
	    		startActivity(i);
    			break;
    		}
    		case android.R.id.home: {
    			finish();
                break;
            }

    	}

        return (super.onOptionsItemSelected(item));
    }
	
    @Override
    public void onResume() {
        // The list is reloaded off the UI thread on every resume, which also refreshes it after
        // the user returns from the picker.
        new Thread(new BlockListLoader(this)).start();
        super.onResume();
      }

	@Override
	public String getTitleText() {
		return getResources().getString(R.string.block_list_tittle);
	}

}
