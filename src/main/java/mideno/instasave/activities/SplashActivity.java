/*
 * Splash screen that colours the status bar, hides the navigation bar and makes sure storage write
 * permission has been requested before MainActivity opens. If the permission is already granted,
 * MainActivity starts after a 4 second delay, followed by the interstitial. Otherwise
 * onRequestPermissionsResult opens MainActivity once permission is granted, or once the system
 * stops offering the prompt after a denial. The interstitial is shown only on the already-granted
 * path.
 */
package mideno.instasave.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import mideno.instasave.R;

public class SplashActivity extends Activity {
    /**
     * The storage permission request, answered in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 143;
    /**
     * Stays false until the first denial in this activity instance, after which the warning toast
     * is suppressed.
     */
    boolean permissionWarningShown;

    /**
     * The annotation only silences the API-level lint check for setStatusBarColor; the SDK check
     * below is the actual guard at runtime.
     */
    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0xff6b3da7);
        }
        findViewById(R.id.imageView1).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Both branches below send the same request, so whether a rationale should be shown does
        // not change what happens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);

            }
        } else {
            // After 4000 ms MainActivity starts and the splash finishes, so pressing back in
            // MainActivity does not return here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                    MyApplication.getInstance().showInterstitialAd();

                }
            }, 4000);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // An empty result array, as when the request is interrupted, is handled the same
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } else {
                    // The toast appears once per activity instance, and permission is requested
                    // again after every denial while the system still asks the user. After "don't
                    // ask again" each request would be denied at once, so the app opens without it.
                    if (!permissionWarningShown) {
                        Toast.makeText(getApplicationContext(), "Without write permission app will not work properly", Toast.LENGTH_LONG).show();
                        permissionWarningShown = true;
                    }
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    } else {
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Only calls through to the platform.
        super.onResume();
    }
}
