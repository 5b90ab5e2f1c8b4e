/*
 * Shows one string resource as a full-screen text page, coloured by the theme index that
 * MainActivity holds, and closes from its exit menu item. onCreate asks getTextId for the text, so
 * a subclass changes the page by overriding only that method. The background and font colour are
 * read from MainActivity's theme arrays once, at creation, so a theme picked later shows only on
 * the next page opened.
 */
package com.cyrotro.sahajaupachara;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Shows a text screen in the current theme. PrivacyPolicyActivity reuses it with its own text.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        RelativeLayout parentLayout = findViewById(R.id.help_layout);
        TextView textView = findViewById(R.id.help_text);
        textView.setText(getTextId());
        // MainActivity.theme indexes both arrays here, so it must stay within the bounds of each.
        parentLayout.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
        textView.setTextColor(ContextCompat.getColor(this, MainActivity.theme_font_color[MainActivity.theme]));
    }

    protected int getTextId() {
        return R.string.help_text;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.exit_menu) {
            if (MainActivity.LOGGING) Log.w(MainActivity.LOGTAG, getLocalClassName() + ": Exit menu pressed");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
