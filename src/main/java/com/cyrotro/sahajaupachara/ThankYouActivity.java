/*
 * Shows a thank-you message, transliterated to Unicode Oriya and rendered as HTML in the utkal
 * font with the current theme colours, then closes itself one second later.
 */
package com.cyrotro.sahajaupachara;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class ThankYouActivity extends AppCompatActivity {
    private Typeface fontOriya;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thankyou);
        RelativeLayout parentLayout = findViewById(R.id.thank_you_layout);
        TextView textView = findViewById(R.id.thank_you);
        String outString = OriyaTransliterator.convertToUnicodeOriya(getResources().getString(R.string.thankyou_message));
        textView.setText(Html.fromHtml(outString));
        fontOriya = Typeface.createFromAsset(getAssets(), "fonts/utkal.ttf");
        textView.setTypeface(fontOriya,Typeface.BOLD);
        parentLayout.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
        textView.setTextColor(ContextCompat.getColor(this,MainActivity.theme_font_color[MainActivity.theme]));

        // The Handler is created on the UI thread in onCreate, so finish runs on that thread after
        // 1000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 1000);
    }
}
