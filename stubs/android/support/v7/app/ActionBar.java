// Stand-in for the support library's ActionBar: wraps the framework ActionBar.
package android.support.v7.app;

/**
 * Unlike the support library's abstract ActionBar, this is a concrete wrapper built directly
 * around a framework ActionBar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public CharSequence getTitle() {
        return bar.getTitle();
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeAsUpIndicator(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }
}
