/*
 * Shows two tabs, contact search and contact creation, in a pager with swiping turned off. Tapping
 * the second tab does not show its page. Instead it starts an insert intent with request code 11
 * and keeps that ContactIntentBuilder in contactPicker. onActivityResult uses the same builder: a
 * successful result for code 10 opens an edit intent under code 12, and a successful result for
 * code 11 or 12 may request a contact sync. onStart always returns the pager to the first tab.
 */
package unique.packagename.contacts.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.base.TitleProvider;
import app.contacts.invite.ContactIntentBuilder;
import app.contacts.invite.CreateContactTab;
import app.search.SearchContactFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cloudphone.xwebphone.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import unique.packagename.widget.MotorTrackerViewPager;

/**
 * Activity for adding new contacts. Tabs - one for searching registered users and another one
 * for creating new custom contacts.
 */

public class AddContactActivity extends BaseActivity {

	/**
	 * Page index selected on every onStart; 0 is the search page, the first fragment the adapter
	 * adds.
	 */
	public static final int DEFAULT_TAB = 0;

    /**
     * Set by the create-tab click and read in onActivityResult, so results are handled by the
     * builder that started the request.
     */
    public ContactIntentBuilder contactPicker;

    public MotorTrackerViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact_activity);

		getSupportActionBar().setElevation(0f);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.add_contact_tabs);
		
		ContactPagerAdapter contactPagerAdapter = new ContactPagerAdapter(getSupportFragmentManager());
				
		viewPager = (MotorTrackerViewPager) findViewById(R.id.add_contact_pager);
		// With swiping off, the create page cannot be reached by dragging; only tab clicks change
		// pages.
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(contactPagerAdapter);
		
		tabLayout.setupWithViewPager(viewPager);
		
		// Assumes the TabLayout's first child is the strip holding one view per tab; index 1 is
		// the create tab, matching the adapter's order.
		LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
		View tabView = tabStrip.getChildAt(1);
		// Replacing the tab view's click listener means selecting this tab starts the editor
		// rather than switching pages.
		tabView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "create" tab opens the system contact editor (request 11)
				ContactIntentBuilder picker = new ContactIntentBuilder(null);
                startActivityForResult(picker.createInsertIntent(), 11);
				contactPicker = picker;
			}
		});

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Also runs when the editor activity returns, putting the search tab back on screen.
		viewPager.setCurrentItem(DEFAULT_TAB);
	}

	public class ContactPagerAdapter extends FragmentPagerAdapter {

		public ArrayList<TitleProvider> fragments;

		public String [] tabTitles;

		public ContactPagerAdapter(FragmentManager fm) {
			super(fm);

			fragments = new ArrayList<>();
			
			// Titles are index-aligned with the fragments added below, since getPageTitle reads
			// this array by the same position.
			tabTitles = new String [] {getString(R.string.add_contact_search_tab), getString(R.string.add_contact_create_tab)};

			fragments.add(new SearchContactFragment());
			fragments.add(new CreateContactTab());
		}

		// Number of pages
		@Override
		public int getCount() {
			return fragments.size();
		}
		
		// Title of the page at the given position
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		// Fragment of the page at the given position
		@Override
		public Fragment getItem(int position) {
			return (Fragment) fragments.get(position);
		}
		
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 10:
                // Continue in the contact editor (request 12)
                startActivityForResult(contactPicker.createEditIntent(data.getData()), 12);
                break;

            case 11:
            case 12:
                // A sync is requested only when the builder recognises the returned URI.
                if (contactPicker.hasMatchingContact(this, data.getData())) {
                	contactPicker.requestContactSync(this);
                }
                break;
            }
        }
    }

	@Override
	public String getTitleText() {
		return getString(R.string.add_contact_title);
	}
	
}
