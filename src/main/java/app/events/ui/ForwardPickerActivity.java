/*
 * Abstract forwarding picker that shows recent threads, group chats and buddy contacts as three
 * multi-select tabs and passes the chosen targets to a subclass. onCreate builds the sources list
 * of page fragments and hands it to TabsAdapter, which swaps in the live fragment instances as the
 * pages are created. refresh and ShareClickListener both read the selections through that same
 * list. The share button shows only while at least one item is checked, and its click ends in
 * shareTo, which each subclass implements.
 */
package app.events.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.cloudphone.xwebphone.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalvatra.sip.SipFormattedUri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.base.BaseActivity;
import app.base.TitleProvider;
import app.contacts.list.ContactListFragment;
import app.groupchat.callback.Refreshable;
import app.dialog2.PaintFlagSpan;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.messages.model.MsgThreadsFilter;
import unique.packagename.messages.model.MsgThreadsPickMode;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class ForwardPickerActivity extends BaseActivity implements Refreshable {

    public List<TitleProvider> sources;
    public FloatingActionButton shareButton;

    /**
     * A forward destination: a SIP URI plus a type code; ShareClickListener uses 3 for contact
     * phones and the event's own type for threads.
     */
    public class ForwardTarget {
        public SipFormattedUri uri;
        public int type;

        public ForwardTarget(SipFormattedUri sipUri, int type) {
            this.uri = sipUri;
            this.type = type;
        }
    }

    public class TabsAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
        /**
         * titles and icons are indexed by page position and must follow the order in which
         * onCreate adds the sources.
         */
        public int[] titles = {R.string.forward_tab_recent, R.string.forward_tab_gc, R.string.forward_tab_contact};
        public int[] icons = {R.drawable.ic_recents_selected, R.drawable.tab_messages, R.drawable.tab_contacts};
        public List<TitleProvider> pages;

        public TabsAdapter(FragmentManager fm, List<TitleProvider> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getPageIconResId(int position) {
            return this.icons[position];
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SpannableString sb = new SpannableString(ForwardPickerActivity.this.getString(this.titles[position]));
            // The span covers the whole title text and is inclusive at both ends.
            sb.setSpan(new PaintFlagSpan(), 0, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return sb;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.pages.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may return a fragment already held by the FragmentManager, for example
            // after re-creation; storing it back keeps sources pointing at the fragments actually
            // shown.
            Object item = super.instantiateItem(container, position);
            this.pages.set(position, (TitleProvider) item);
            return item;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_picker);
        ViewPager forwardPager = (ViewPager) findViewById(R.id.viewpager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        getSupportActionBar().setElevation(0.0F);
        sources = new ArrayList<>();
        sources.add(MsgThreadsFragment.newInstance(MsgThreadsFilter.RECENT, MsgThreadsPickMode.MULTIPLE, false));
        sources.add(MsgThreadsFragment.newInstance(MsgThreadsFilter.GROUP_CHAT, MsgThreadsPickMode.MULTIPLE, false));
        sources.add(ContactListFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER, false));
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager(), sources);
        // With three pages the limit is 2, so every tab stays attached and its list view and
        // selection stay readable by refresh and the share click.
        forwardPager.setOffscreenPageLimit(sources.size() - 1);
        forwardPager.setAdapter(adapter);
        tabs.setViewPager(forwardPager);
        shareButton = (FloatingActionButton) findViewById(R.id.share_fab);
        shareButton.setOnClickListener(new ShareClickListener(this));
    }

    @Override
    public void refresh() {
        // Sums the checked rows across the thread and contact tabs; a source of any other type
        // adds nothing.
        int total = 0;
        for (TitleProvider src : sources) {
            if (src instanceof ContactListFragment) {
                ContactListFragment fragment = (ContactListFragment) src;
                total += fragment.getListView().getCheckedItemCount();
            } else if (src instanceof MsgThreadsFragment) {
                MsgThreadsFragment f = (MsgThreadsFragment) src;
                total += f.getListView().getCheckedItemCount();
            }
        }
        // GONE, so the button takes no space, whenever the total is zero.
        shareButton.setVisibility(total <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.forward_contact_pick_title);
    }

    /**
     * Receives targets already deduplicated by number.
     */
    public abstract void shareTo(Collection<ForwardTarget> collection);
}
