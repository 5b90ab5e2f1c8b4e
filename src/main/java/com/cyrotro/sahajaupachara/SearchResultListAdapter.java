/*
 * Adapts a list of strings to list-view rows, converting each string to Unicode Oriya, rendering
 * it as HTML and styling the row with the font and the current theme colours from MainActivity.
 * The font is loaded once in the constructor, and getView reuses a recycled row when one is passed
 * in.
 */
package com.cyrotro.sahajaupachara;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class SearchResultListAdapter extends ArrayAdapter {
    // the items shown in the list
    private List<String> items;
    // context used for inflating views and loading assets
    private Context mContext;
    // layout resource id of a list row
    private int id;
    private Typeface fontOriya;

    public SearchResultListAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        // assigning the variable values with the ones passed in the constructor
        mContext = context;
        id = textViewResourceId;
        items = objects;
        // From KitKat on, the OpenType Odia font is used; older versions get the utkal font.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            fontOriya = Typeface.createFromAsset(mContext.getAssets(), "fonts/ODIA-OT-V2.TTF");
        else
            fontOriya = Typeface.createFromAsset(mContext.getAssets(), "fonts/utkal.ttf");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are inflated only when no recycled view is given; the layout must contain
            // listTextView, search_list_adapter and list_horizontal_bar_view, which are looked up
            // below.
            convertView = inflater.inflate(id, null);
        }
        TextView textView = convertView.findViewById(R.id.listTextView);
        textView.setTypeface(fontOriya,Typeface.BOLD);
        if(items.get(position) != null) {
            // Converting the text to Unicode Oriya
            String outString = OriyaTransliterator.convertToUnicodeOriya(items.get(position));
            textView.setText(Html.fromHtml(outString));
        }
        LinearLayout parentlayout = convertView.findViewById(R.id.search_list_adapter);
        View horizontalBar = convertView.findViewById(R.id.list_horizontal_bar_view);
        // Theme background and colours are set on every call because a recycled row may carry
        // styling from an earlier theme.
        parentlayout.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
        textView.setBackgroundResource(MainActivity.theme_backgrounds[MainActivity.theme]);
        textView.setTextColor(ContextCompat.getColor(mContext,MainActivity.theme_font_color[MainActivity.theme]));
        horizontalBar.setBackgroundColor(ContextCompat.getColor(mContext,MainActivity.theme_font_color[MainActivity.theme]));
        return convertView;
    }
}
