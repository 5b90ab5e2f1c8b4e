/*
 * Shows a rate-or-share prompt as its own activity and reports the user's choice through its
 * result code: OK after Rate or Share, canceled after No Thanks, with each click finishing the
 * activity. onCreate wires the three buttons, sizes them to half the screen width, applies the
 * app's current theme from MainActivity's tables, and loads the don't-show flag from shared
 * preferences. The check box updates that static flag while the screen is up, and onDestroy writes
 * it back, so the stored value is whatever the flag holds when the activity is torn down.
 */
package com.cyrotro.sahajaupachara;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class DialogActivity extends Activity {

    int width;
    /**
     * Static, so other classes can read it without holding this activity; it is loaded in
     * onCreate, changed by the check box and saved in onDestroy.
     */
    public static Boolean bDontShowRateDialog = false;

    public static String SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG     = "DontShowRateDialog";

    /**
     * Both are set in onCreate and used in onDestroy to persist the flag.
     */
    private SharedPreferences          pref = null;
    private SharedPreferences.Editor editor = null;

    Button  btnRate;
    Button  btnShare;
    Button  btnNoThanks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        RelativeLayout layout = findViewById(R.id.rate_layout);
        TextView tvCaption = findViewById(R.id.tv_rate_caption);
        if (MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "RateDialog:Default text view font size = " + tvCaption.getTextSize());

        btnRate = findViewById(R.id.btn_rate);
        btnRate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "RateDialog: Clicked RATE IT button " );
                // Opens the store listing before finishing, so the result is set whichever app
                // handled the view intent.
                rateTheApp();
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        btnShare = findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "RateDialog: Clicked SHARE button " );
                // The chooser lets the user pick the target app each time; the activity finishes
                // right after starting it, without waiting for the share to complete.
                startActivity(Intent.createChooser(prepareShareIntent(), "Share the app"));
                Intent returnIntent = new Intent();
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });

        btnNoThanks = findViewById(R.id.btn_no_thanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "RateDialog: Clicked NO THANKS button " );
                Intent returnIntent = new Intent();
                // RESULT_CANCELED here, against RESULT_OK for the other two buttons, is how the
                // caller tells a refusal apart from an accepted prompt.
                setResult(RESULT_CANCELED,returnIntent);
                finish();
            }
        });


        Display display = getWindowManager().getDefaultDisplay();
        // Width in pixels of the default display; each button gets half, so on a 1080-pixel-wide
        // screen each button is 540 pixels wide.
        width = display.getWidth();
        btnRate.setWidth(width/2);
        btnShare.setWidth(width/2);
        btnNoThanks.setWidth(width/2);

        // The default theme keeps the layout's own look. Any other index is used in theme_backgrounds,
        // theme_font_color and themes, so it must be valid in all three.
        if (MainActivity.theme != MainActivity.THEME_DEFAULT) {
            layout.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
            tvCaption.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
            tvCaption.setTextColor(ContextCompat.getColor(this, MainActivity.theme_font_color[MainActivity.theme]));

            // Get the button drawable ID
            int button_drawable_id = getResources().getIdentifier(MainActivity.themes[MainActivity.theme][2], "drawable", getPackageName());

            btnRate.setBackgroundResource(button_drawable_id);
            btnShare.setBackgroundResource(button_drawable_id);
            btnNoThanks.setBackgroundResource(button_drawable_id);

            btnRate.setTextColor(ContextCompat.getColor(this, MainActivity.theme_font_color[MainActivity.theme]));
            btnShare.setTextColor(ContextCompat.getColor(this, MainActivity.theme_font_color[MainActivity.theme]));
            btnNoThanks.setTextColor(ContextCompat.getColor(this, MainActivity.theme_font_color[MainActivity.theme]));
        }

        CheckBox cb = findViewById(R.id.checkbox);
        // The flag follows the box.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                bDontShowRateDialog = isChecked;
            }
        });
        cb.setText(R.string.dont_show_dialog_message);

        pref = getApplicationContext().getSharedPreferences(MainActivity.SHARED_PREF_NAME, MODE_PRIVATE);
        editor = pref.edit();
        // Loads the saved flag, defaulting to false when the key has never been written; onDestroy
        // saves it back under the same key.
        bDontShowRateDialog = pref.getBoolean(SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG, false);

    }


    /**
     * Opens the app's listing through the market: scheme, or as a web page where nothing handles
     * that scheme.
     */
    void rateTheApp () {
        String url = "market://details?id=com.cyrotro.sahajaupachara";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyrotro.sahajaupachara")));
        }
    }

    /**
     * Builds a plain-text send intent carrying the store link; FLAG_ACTIVITY_NEW_DOCUMENT opens
     * the receiving activity as a separate document in the recents list.
     */
    private Intent prepareShareIntent() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Please try this app - https://play.google.com/store/apps/details?id=com.cyrotro.sahajaupachara");
        return sendIntent;
    }


    /**
     * Derives a text size in sp as screen width in pixels divided by 32 and then by the scaled
     * density, truncated: a 1080-pixel width with scaledDensity 3.0 gives 1080/32 = 33.75, then
     * 33.75/3 = 11.25, returned as 11. The width comes from the resources' metrics and the density
     * from the default display's metrics.
     */
    public int getFontSize (Activity activity) {
        int font_size = 0; //sp
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float widthPixels = displayMetrics.widthPixels;
        font_size = (int)(widthPixels/32/metrics.scaledDensity);
        if (MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "Display Metrices: widthPixels " + widthPixels + ", scaledDensity " + metrics.scaledDensity);

        return font_size;
    }

    @Override
    public void onDestroy () {
        // commit writes synchronously, so the flag is stored before the activity is gone; this
        // runs on every destroy, including after a button press.
        editor.putBoolean(SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG, bDontShowRateDialog);
        editor.commit();
        super.onDestroy();
    }


}
