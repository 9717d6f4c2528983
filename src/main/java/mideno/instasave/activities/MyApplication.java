/*
 * Holds process-wide singletons. The Application stores itself in a static field when created and
 * builds one interstitial ad. It builds the analytics tracker lazily, on the first request for it.
 */
package mideno.instasave.activities;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The application: holds the analytics tracker and the interstitial ad.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private Tracker tracker;
    private InterstitialAd interstitialAd;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run, so no caller may use it before the
        // Application is created.
        instance = this;
        interstitialAd = new InterstitialAd(this);
    }

    public synchronized Tracker getTracker() {
        // synchronized makes concurrent first calls share a single Tracker instead of each
        // building one.
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    /** Shows the interstitial when one has loaded. */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
