/*
 * Shows one post in a web view by loading the URL passed in the "url" intent extra, then fills an
 * ad container with a banner. A missing or empty URL shows a short message and closes the screen.
 */
package com.cyrotro.sahajaupachara;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PostDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_display);

        String url = getIntent().getStringExtra("url");

        // Give error message if no url is passed
        if(TextUtils.isEmpty(url)) {
            Toast.makeText(getApplicationContext(), "URL not found", Toast.LENGTH_SHORT).show();
            // finish() only asks for the activity to close; onCreate keeps running after it, so
            // the web view and ad setup below still execute.
            finish();
        }

        WebView webView = findViewById(R.id.post_web_view);

        if(url != null)
            webView.loadUrl(url);

        FrameLayout adContainerView = findViewById(R.id.ad_container_view_post);
        // The provider gets a null second argument. initAdaptiveBanner is called with the banner
        // unit id before showBannerAd, and both calls use the same container.
        FacebookAdProvider adProvider =
                new FacebookAdProvider(this, null);
        adProvider.initAdaptiveBanner(adContainerView, getResources().getString(R.string.fb_banner_unit_id));
        adProvider.showBannerAd(adContainerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar.
        getMenuInflater().inflate(R.menu.activity_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle action bar item clicks here.

        if (item.getItemId() == R.id.exit_menu) {

            // The exit press is logged only when MainActivity.LOGGING is set.
            if (MainActivity.LOGGING)
                Log.w(MainActivity.LOGTAG, "PostDisplayActivity: Exit menu pressed");
            // finish from current activity
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
