/*
 * Shows the static guide layout on how to save posts; the screen keeps no state and has no other
 * behavior.
 */
package mideno.instasave.activities;

import android.app.Activity;
import android.os.Bundle;

import mideno.instasave.R;

/**
 * The guide: how to save posts.
 */
public class DemoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
    }
}
