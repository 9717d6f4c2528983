/*
 * Opens the site URL in a JavaScript-enabled WebView and watches every resource its pages load.
 * URLs containing ".mp4" go into a static list, and the button label shows how many there are. The
 * list outlives this screen, so VideoListActivity can read it and the count is still there when
 * the screen reopens.
 */
package mideno.instasave.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import mideno.instasave.R;

import java.util.ArrayList;

/**
 * Browses the web site and collects the videos its pages load; the button opens them in
 * VideoListActivity.
 */
public class WebviewActivity extends Activity {
    public static ArrayList<String> detectedVideos = new ArrayList<>();
    TextView videosButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        videosButton = (TextView) findViewById(R.id.TVVideos);
        // Runs before any page loads, so the label starts from whatever the static list already
        // holds.
        showCount();
        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WebviewActivity.this, VideoListActivity.class));
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Matching a substring also catches an .mp4 URL that carries a query string; the
                // contains check keeps each URL only once.
                if (url.contains(".mp4") && !detectedVideos.contains(url)) {
                    detectedVideos.add(url);
                    showCount();
                }
            }
        });
        webView.loadUrl(getString(R.string.site_url));
    }

    private void showCount() {
        videosButton.setText("VIDEOS (" + detectedVideos.size() + ")");
    }
}
