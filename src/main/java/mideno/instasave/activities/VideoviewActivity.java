/*
 * Full-screen player for the URI passed in the "url" extra. A spinner shows until the video is
 * prepared, the activity finishes when playback completes, and a toast reports an error. Returning
 * false from onError leaves the error to VideoView's default handling.
 */
package mideno.instasave.activities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import mideno.instasave.R;

public class VideoviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        // The "url" extra must be present, because it is parsed into a Uri below without a check.
        final String url = getIntent().getStringExtra("url");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On Lollipop and newer, the status bar is drawn opaque black so it blends with the
            // player.
            window.setStatusBarColor(Color.parseColor("#000000"));
        }
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        final VideoView videoView = (VideoView) findViewById(R.id.videoView);
        final Uri video = Uri.parse(url);
        videoView.setVideoURI(video);
        // The MediaController gives the user playback controls over the VideoView.
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoviewActivity.this, "Error in connection", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        // VideoView holds the start request until the media is prepared, so calling start right
        // after setVideoURI begins playback as soon as it can.
        videoView.start();
    }
}
