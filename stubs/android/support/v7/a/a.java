// Stand-in for the support library's ActionBar (shortened name a): wraps the framework ActionBar.
package android.support.v7.a;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    public a(ActionBar bar) {
        this.bar = bar;
    }

    // getTitle
    public CharSequence a() {
        return bar.getTitle();
    }

    // setTitle
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    // setDisplayHomeAsUpEnabled
    public void b(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    // setHomeAsUpIndicator
    public void a(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }
}
