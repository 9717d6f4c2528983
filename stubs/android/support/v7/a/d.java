// Stand-in for the support library's AppCompatActivity (shortened name d): a support-v4 r7
// FragmentActivity whose action bar is reached through a wrapper.
package android.support.v7.a;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class d extends FragmentActivity {

    // Like the support library, the window's action bar shows the activity's title from the start.
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (getActionBar() != null) {
            getActionBar().setTitle(getTitle());
        }
    }

    // setSupportActionBar: the theme must have no window action bar.
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    // getSupportActionBar: null when the activity has no action bar.
    public a f() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }
}
