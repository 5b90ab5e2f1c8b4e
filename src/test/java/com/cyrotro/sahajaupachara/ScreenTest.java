/*
 * Robolectric tests of the main screen's search box and custom keyboard, and of how a stored or
 * menu-chosen theme colours every screen. Each test builds MainActivity through start, which also
 * drains the main looper so that work posted during start-up has run before anything is checked.
 * Colours are compared by drawing a drawable into a one-pixel bitmap and reading that pixel back,
 * so a theme check holds whatever kind of drawable a view uses. MainActivity.theme is a static
 * field that outlives each activity, so tearDown resets it, along with the remote config, after
 * every test.
 */
package com.cyrotro.sahajaupachara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen, the custom keyboard and the themes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest {

    /**
     * Holds the remote-config files that CloudTest writes; JUnit deletes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        // Both values live outside any activity, so without this reset a theme or config set by
        // one test would carry into the next.
        CloudTest.resetRemoteConfig(tmp);
        MainActivity.theme = MainActivity.THEME_DEFAULT;
    }

    /**
     * setup() runs create, start and resume; idling the main looper afterwards runs what those
     * steps posted, such as the dialog checked in startShowsTheMainScreen.
     */
    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Resolves the colour resource against the application's current configuration, the value a
     * themed view is expected to show.
     */
    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /** The colour a drawable paints, in the given state. */
    private static int pixel(Drawable d, int... state) {
        // A 1x1 bitmap is enough because only the drawable's colour matters. The state is set
        // before drawing so a selector picks the matching item, and bounds are set because a
        // drawable with empty bounds covers no pixel.
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        d.setState(state);
        d.setBounds(0, 0, 1, 1);
        d.draw(new Canvas(b));
        return b.getPixel(0, 0);
    }

    /**
     * The reference colour: a resource drawable drawn in its default, empty state.
     */
    private static int pixel(int drawableId) {
        return pixel(RuntimeEnvironment.getApplication().getDrawable(drawableId));
    }

    /** Presses the key with this label on the keyboard now shown, as KeyboardView reports it. */
    private static void press(KeyboardView view, String label) {
        // Only keys of the layout now shown are searched, so a label on another page is not found
        // until a press switches to it; the first match wins.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (label.contentEquals(key.label)) {
                // KeyboardView keeps this getter protected, so it is called by reflection; calling
                // onKey with the key's first code imitates a tap without any touch events.
                KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
                // The codes array holds the primary code, then -1 in the unused slot, the form
                // KeyboardView itself passes.
                keys.onKey(key.codes[0], new int[] {key.codes[0], -1});
                return;
            }
        }
        // Reached when no key on the current page carries the label, for example a key on a page
        // not yet switched to.
        fail("No key " + label);
    }

    @Test
    public void startShowsTheMainScreen() throws Exception {
        // The green theme and a remote config announcing version 9.0 are stored before start, so
        // the activity reads both while it is being created.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREF_NAME, 0).edit()
                .putInt("Theme", MainActivity.THEME_GREEN).commit();
        CloudTest.remoteConfig(tmp, "sahaja_upachara_latest_version=9.0\n");
        MainActivity main = start();

        EditText box = main.findViewById(R.id.search_src_text);
        // Compared by identity: the box uses the very typeface object held in the activity's
        // private fontOriya field.
        assertSame(ReflectionHelpers.getField(main, "fontOriya"), box.getTypeface());
        KeyboardView keyboard = main.findViewById(R.id.keyboardview);
        // The keyboard stays hidden until the box takes focus, but its first page is already the
        // Odia one.
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals("କ", keyboard.getKeyboard().getKeys().get(0).label.toString());
        assertEquals(MainActivity.THEME_GREEN, MainActivity.theme);
        assertEquals(color(R.color.colorThemeBackgroundGreen), pixel(main.findViewById(R.id.main_layout).getBackground()));
        assertEquals(color(R.color.colorThemeFontDarkGreen),
                ((TextView) main.findViewById(R.id.little_cure_link_title_view)).getCurrentTextColor());
        // After start the banner container is visible and holds at least one child view.
        ViewGroup banner = main.findViewById(R.id.ad_container_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildCount() > 0);
        // The remote-config check found a newer version and offers the update
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.rcfg_dialog_message), message.getText().toString());
    }

    @Test
    public void keyboardSwitchesLayoutsAndEdits() {
        // Traces the pages: କ on the consonant page, ା after ଅଆ୧, q after କଖ then ABC, ୧ after ଅଆ୧
        // again, giving "କାq୧", since each press adds at the cursor.
        MainActivity main = start();
        EditText box = main.findViewById(R.id.search_src_text);
        KeyboardView keyboard = main.findViewById(R.id.keyboardview);
        // Taking focus is what shows the keyboard.
        assertTrue(box.requestFocus());
        assertEquals(View.VISIBLE, keyboard.getVisibility());

        press(keyboard, "କ");
        press(keyboard, "ଅଆ୧");
        press(keyboard, "ା");
        press(keyboard, "କଖ");
        press(keyboard, "ABC");
        press(keyboard, "q");
        press(keyboard, "ଅଆ୧");
        press(keyboard, "୧");
        assertEquals("କାq୧", box.getText().toString());
        // Shift toggles: one press sets the shifted state, the next clears it.
        press(keyboard, "Shift");
        assertTrue(keyboard.isShifted());
        press(keyboard, "Shift");
        assertFalse(keyboard.isShifted());
        // Del removes one character before the cursor, here the digit ୧, leaving "କାq".
        press(keyboard, "Del");
        assertEquals("କାq", box.getText().toString());
        // ABC then କଖ bring back the consonant page, where Clear is found; it empties the whole
        // box.
        press(keyboard, "ABC");
        press(keyboard, "କଖ");
        press(keyboard, "Clear");
        assertEquals("", box.getText().toString());
        press(keyboard, "Hide");
        assertEquals(View.GONE, keyboard.getVisibility());

        // Focus is dropped and taken again so the keyboard shows a second time after Hide.
        box.clearFocus();
        assertTrue(box.requestFocus());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        // The cancel code has no labelled key to press, so it is sent straight to the listener; it
        // hides the keyboard just as Hide did.
        keys.onKey(CustomKeyboard.CodeCancel, new int[] {CustomKeyboard.CodeCancel, -1});
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void menuThemeStylesEveryScreenAndSurvivesRestart() {
        // The night theme chosen from the menu must be stored, so a fresh activity after the
        // static theme is reset still paints the main, rate, result-list and details screens black
        // with white text.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        RoboMenu menu = new RoboMenu(first.get());
        first.get().onCreateOptionsMenu(menu);
        first.get().onOptionsItemSelected(menu.findItem(R.id.night_theme));
        // The first activity is torn down completely before the second starts, so only stored
        // settings can carry the theme over.
        first.pause().stop().destroy();
        MainActivity.theme = MainActivity.THEME_DEFAULT; // as in a new process

        MainActivity main = start();
        int black = color(R.color.colorThemeBackgroundBlack);
        int white = color(R.color.colorThemeFontWhite);
        assertEquals(black, pixel(main.findViewById(R.id.main_layout).getBackground()));
        assertEquals(white, ((TextView) main.findViewById(R.id.little_cure_link_title_view)).getCurrentTextColor());
        // The search view's background must draw the same colour as the black search rectangle
        // drawable.
        assertEquals(pixel(R.drawable.search_rectangle_black), pixel(main.findViewById(R.id.search_view).getBackground()));

        Activity rate = Robolectric.buildActivity(DialogActivity.class).setup().get();
        Button button = rate.findViewById(R.id.btn_rate);
        assertEquals(black, pixel(rate.findViewById(R.id.rate_layout).getBackground()));
        assertEquals(white, button.getCurrentTextColor());
        // At rest the rate button shows the light black cell and when pressed the black one; the
        // final check proves those two colours differ, so the pressed check means something.
        assertEquals(pixel(R.drawable.light_black_cell_normal), pixel(button.getBackground()));
        assertEquals(pixel(R.drawable.black_cell_normal), pixel(button.getBackground(), android.R.attr.state_pressed));
        assertNotEquals(pixel(R.drawable.light_black_cell_normal), pixel(R.drawable.black_cell_normal));

        // The item is looked up by id in the menu made for the first activity; the new activity
        // handles it by that id.
        main.onOptionsItemSelected(menu.findItem(R.id.show_all_menu));
        // Each following screen is built from the intent the previous one started, as Android
        // would launch it.
        CureSearchActivity results = Robolectric.buildActivity(CureSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The adapter builds row 0 directly, so its colours are checked without laying out the
        // list.
        View row = results.getListAdapter().getView(0, null, results.getListView());
        assertEquals(black, pixel(row.getBackground()));
        assertEquals(white, ((TextView) row.findViewById(R.id.listTextView)).getCurrentTextColor());
        // Clicking that row starts the details screen, whose recycler view is checked last.
        results.getListView().performItemClick(row, 0, 0);
        Activity details = Robolectric.buildActivity(ShowDetailsActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
        assertEquals(black, pixel(details.findViewById(R.id.recycler_view).getBackground()));
    }
}
