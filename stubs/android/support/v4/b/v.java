// Stand-in for the support library's FragmentPagerAdapter (shortened name v): a support-v4 r7
// FragmentPagerAdapter whose getItem / getCount / getPageTitle are handed on to a / b / c.
package android.support.v4.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class v extends FragmentPagerAdapter {

    public v(r fm) {
        super(fm.manager);
    }

    // getItem
    public abstract m a(int position);

    // getCount
    public abstract int b();

    // getPageTitle
    public CharSequence c(int position) {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    @Override
    public int getCount() {
        return b();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return c(position);
    }
}
