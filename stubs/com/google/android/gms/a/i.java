// Stand-in for Play Services' analytics Tracker (shortened name i): keeps the screen name, sends nothing.
package com.google.android.gms.a;

import java.util.Map;

public class i {
    private String screenName;

    public i() {
    }

    // setScreenName
    public void a(String screenName) {
        this.screenName = screenName;
    }

    // send: hits go nowhere
    public void a(Map<String, String> hit) {
    }
}
