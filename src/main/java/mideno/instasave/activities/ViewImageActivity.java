/*
 * Displays one picture from the shared saved list through Glide. In play mode it moves through the
 * later pictures on a timer, reposting a Runnable on a Handler until the list ends.
 */
package mideno.instasave.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import mideno.instasave.R;
import mideno.instasave.fragments.SavedPicturesFragment;

/**
 * Shows the saved picture at extra "position", or with extra "play" steps through all of them.
 */
public class ViewImageActivity extends Activity {
    /**
     * Milliseconds between pictures in play mode.
     */
    private static final int PLAY_INTERVAL = 3000;
    ImageView imageView;
    int position;
    Handler handler = new Handler();
    Runnable nextPicture = new Runnable() {
        @Override
        public void run() {
            // Starting at position 1 in a list of 3: after 3 s it shows index 2, and after 6 s
            // position becomes 3, so the activity finishes.
            if (++position < SavedPicturesFragment.savedItems.size()) {
                showPicture();
                handler.postDelayed(this, PLAY_INTERVAL);
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        imageView = (ImageView) findViewById(R.id.ivImage);
        position = getIntent().getIntExtra("position", 0);
        showPicture();
        if (getIntent().getBooleanExtra("play", false)) {
            handler.postDelayed(nextPicture, PLAY_INTERVAL);
        }
    }

    private void showPicture() {
        Glide.with(this).load(SavedPicturesFragment.savedItems.get(position).path).into(imageView);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback keeps the timer from loading pictures into a destroyed
        // activity.
        handler.removeCallbacks(nextPicture);
        super.onDestroy();
    }
}
