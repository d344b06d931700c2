/*
 * Shows a two-tab screen whose pages are two DataUsageFragment instances, told apart only by the
 * KEY_MODE argument (0 for the messages tab, 1 for the size tab), switched through a ViewPager and
 * a PagerSlidingTabStrip. onCreate builds the layout, then the adapter, then hands the adapter to
 * the pager and the pager to the tab strip. The adapter keeps its own list of the attached
 * fragments, and the refresh menu item uses that list to refresh the page the pager is currently
 * showing.
 */
package unique.packagename.datausage;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.datausage.DataUsageFragment;
import app.dialog2.PaintFlagSpan;

public class DataUsageActivity extends BaseActivity {

    public ViewPager viewPager;
    public PagerSlidingTabStrip tabStrip;
    public DataUsagePagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_usage);
        viewPager =  findViewById(R.id.viewpager);
        tabStrip = findViewById(R.id.tabs);
        pagerAdapter = new DataUsagePagerAdapter(getSupportFragmentManager());
        // There are only two pages, so a limit of 2 keeps both alive and neither page is rebuilt
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // The tab strip builds its tabs from the pager's adapter, so this must come after
        // setAdapter.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.data_usage_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.storage_usage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.storage_refresh:
                // The pager position doubles as an index into the adapter's fragment list;
                // instantiateItem keeps that list matching the attached fragments. Other menu
                // items only reach super.
                pagerAdapter.fragments.get(viewPager.getCurrentItem()).refresh();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Also serves as the tab strip's custom tab provider, so each tab is a view built by
     * getCustomTabView rather than plain text.
     */
    public class DataUsagePagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        public ArrayList<DataUsageFragment> fragments;
        public String[] tabTitles;

        public DataUsagePagerAdapter(FragmentManager fm) {
            super(fm);

            fragments = new ArrayList<DataUsageFragment>();
            // Title order must match the order fragments are added below: index 0 messages, index
            // 1 size.
            tabTitles = new String[]{getString(R.string.data_usage_tab_messages), getString(R.string.data_usage_tab_size)};

            Bundle messageArgs = new Bundle();
            DataUsageFragment messageDetailsFragment = new DataUsageFragment();
            // The mode int is the only difference between the two fragments; 0 goes with the
            // messages title.
            messageArgs.putInt("KEY_MODE", 0);
            messageDetailsFragment.setArguments(messageArgs);
            fragments.add(messageDetailsFragment);

            Bundle storageArgs = new Bundle();
            DataUsageFragment storageFragment = new DataUsageFragment();
            storageArgs.putInt("KEY_MODE", 1);
            storageFragment.setArguments(storageArgs);
            fragments.add(storageFragment);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the manager has no fragment for the
            // position yet, so after a restore the list entry may not be the one shown.
            return (DataUsageFragment) fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Keep the list pointing at the attached fragment, which may be one restored by the manager.
            fragments.set(position, (DataUsageFragment) item);
            return item;
        }

        @Override
        public int getCount() {
            // The count comes from the titles array (2), so fragments and tabTitles must stay the
            // same length.
            return tabTitles.length;
        }

        @Override
        public void tabSelected(View indicator) {

        }

        @Override
        public void tabUnselected(View indicator) {

        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            // Inflated against the parent for layout params but not attached, because the tab
            // strip adds the view itself.
            View v = LayoutInflater.from(DataUsageActivity.this).inflate(R.layout.tab_layout_text, parent, false);
            ((TextView) v.findViewById(R.id.tab_title)).setText(tabTitles[position]);

            return v;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            SpannableString s = new SpannableString(tabTitles[position]);
            // The span covers the whole title, from 0 to its length.
            s.setSpan(new PaintFlagSpan(), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            return s;
        }
    }

}
