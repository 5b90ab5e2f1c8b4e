/*
 * Checks that a submitted search comes back as a recent-search suggestion, and that the help and
 * privacy policy pages show their own text in the green theme and close from their exit item.
 * Suggestions are read straight from SearchSuggestionProvider through the content resolver, with
 * no search UI involved. checkPage runs the same steps for either page: it picks the green theme
 * on MainActivity, opens the page from its menu item, compares text, font colour and background,
 * and then uses the exit item.
 */
package com.cyrotro.sahajaupachara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** Recent searches, help and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void submittedQueriesAreOfferedAsSuggestions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("ଜ୍ୱର", true);
        String offered = null;
        for (int i = 0; i < 100 && offered == null; i++) {
            Thread.sleep(20);
            Cursor c = main.getContentResolver().query(Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/"
                    + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] {""}, null);
            if (c.moveToFirst()) offered = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
            c.close();
        }
        assertEquals("ଜ୍ୱର", offered);
    }

    private static void checkPage(int menuId, Class<? extends HelpActivity> page, int textId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The green theme is picked before the page opens, since the page reads the theme only
        // when it is created.
        main.onOptionsItemSelected(menu.findItem(R.id.green_theme));
        main.onOptionsItemSelected(menu.findItem(menuId));
        HelpActivity shown = Robolectric.buildActivity(page, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView text = shown.findViewById(R.id.help_text);
        assertEquals(main.getString(textId), text.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.colorThemeFontDarkGreen), text.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.colorThemeBackgroundGreen),
                ((ColorDrawable) shown.findViewById(R.id.help_layout).getBackground()).getColor());
        RoboMenu pageMenu = new RoboMenu(shown);
        shown.onCreateOptionsMenu(pageMenu);
        shown.onOptionsItemSelected(pageMenu.findItem(R.id.exit_menu));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void helpShowsItsTextInTheThemeAndExits() {
        checkPage(R.id.help_menu, HelpActivity.class, R.string.help_text);
    }

    @Test
    public void privacyPolicyShowsItsTextInTheThemeAndExits() {
        checkPage(R.id.privacy_policy_menu, PrivacyPolicyActivity.class, R.string.privacy_policy_text);
    }
}
