// Stand-in for the support library's AppCompatActivity: a support-v4 r7 FragmentActivity whose
// action bar is reached through a wrapper.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    // Like the support library, the window's action bar shows the activity's title from the start.
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (getActionBar() != null) {
            getActionBar().setTitle(getTitle());
        }
    }

    // The theme must have no window action bar.
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // null when the activity has no action bar.
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // A new wrapper is made on each call, unlike the support library, which returns the same
        // action bar object each time.
        return bar == null ? null : new ActionBar(bar);
    }
}
