/*
 * Hosts two tabs in a ViewPager, a tasks fragment and a downloads fragment, with the tab strip
 * bound to the pager. Tab titles are kept in the activity's list and are appended by the adapter's
 * addFragment, so title i always belongs to fragment i. Static fields expose the application
 * context, pager and tab layout to other code once onCreate has run.
 */
package mideno.instasave.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import mideno.instasave.R;
import mideno.instasave.fragments.DetectedVideoFragment;
import mideno.instasave.fragments.DownloadsFragment;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends AppCompatActivity {
    /**
     * These static fields stay null until the first onCreate and are overwritten by each new
     * instance.
     */
    public static Context appContext;
    public static ViewPager viewPager;
    public static TabLayout tabLayout;
    /**
     * Grows in step with the adapter's fragment list through addFragment, and the adapter reads
     * titles from it by position.
     */
    List<String> tabTitles = new ArrayList<>();

    /**
     * The order of the calls fixes the positions: 0 is TASKS and 1 is DOWNLOADS.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DetectedVideoFragment(), "TASKS");
        adapter.addFragment(new DownloadsFragment(), "DOWNLOADS");
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_downloads);
        appContext = getApplicationContext();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        SpannableString fontStyle = new SpannableString(getSupportActionBar().getTitle());
        fontStyle.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0,
                fontStyle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(fontStyle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // The adapter is set before this call because setupWithViewPager builds the tabs from the
        // adapter's count and page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Unlike SettingActivity, the menu event is also passed on to super.
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner, non-static class, so addFragment can write titles into the activity's tabTitles.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount() minus 1 and match the order in which fragments
            // were added.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            tabTitles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
