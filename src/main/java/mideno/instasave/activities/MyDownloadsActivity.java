/*
 * Sets up the downloads screen: a toolbar with an up arrow, and a two-tab pager whose PICTURES and
 * VIDEOS pages are fragments built once in onCreate. The screen publishes itself through a static
 * field. onItemOpened passes the request on to the application, which shows an interstitial if one
 * has loaded.
 */
package mideno.instasave.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import mideno.instasave.R;
import mideno.instasave.fragments.SavedPicturesFragment;
import mideno.instasave.fragments.VideosFragment;

/**
 * My downloads: the pictures and videos tabs, whose menus show in this screen's action bar.
 */
public class MyDownloadsActivity extends AppCompatActivity {
    public static MyDownloadsActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_downloads);
        // The static field keeps the most recently created instance, reachable from other classes
        // without holding a reference.
        instance = this;
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        // Pages and titles are matched by index: position 0 is pictures and position 1 is videos,
        // so reordering one array means reordering the other.
        final Fragment[] pages = {new SavedPicturesFragment(), new VideosFragment()};
        final String[] titles = {"PICTURES", "VIDEOS"};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    /** A picture or video was opened. */
    public void onItemOpened() {
        MyApplication.getInstance().showInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back button, and returning true marks the item as
            // handled.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
