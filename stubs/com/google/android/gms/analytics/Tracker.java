// Stand-in for Play Services' analytics Tracker: keeps the screen name, sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    public Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    // hits go nowhere
    public void send(Map<String, String> hit) {
    }
}
