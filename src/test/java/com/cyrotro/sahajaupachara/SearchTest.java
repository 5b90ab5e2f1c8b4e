/*
 * Robolectric tests that follow an ailment search from the main screen through the result list to
 * the details screen, over the database shipped in the app's assets. Each step builds the next
 * activity from the intent the previous one started, so a test walks the same path a user's taps
 * take. Expected details are written in Latin form and turned into Odia through
 * OriyaTransliterator. shippedCopy gives tests a writable copy of the shipped database, so rows
 * can be added or its version raised, and CloudTest shares it.
 */
package com.cyrotro.sahajaupachara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.KeyboardView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search, show all and details over the shipped sahaja_upachara.db, from the
 * main screen on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Rebuilt before every test, so no test sees another's started intents.
     */
    private MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity that the given one started last. */
    private <T extends Activity> T next(Activity from, Class<T> c) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // built only once this way.
        return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The names the result list shows. */
    private List<String> names(CureSearchActivity list) {
        // Rows are made by the adapter with no recycled view and read from listTextView, so the
        // list holds exactly what the screen shows, in adapter order.
        List<String> shown = new ArrayList<>();
        ListAdapter a = list.getListAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            shown.add(((TextView) a.getView(i, null, list.getListView()).findViewById(R.id.listTextView)).getText().toString());
        }
        return shown;
    }

    /** The shipped database copied to this file, open for writing (CloudTest uses it too). */
    static SQLiteDatabase shippedCopy(File file) throws Exception {
        // The asset is copied over any existing file so each call starts from the shipped
        // contents; the stream is closed before the database is opened.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("sahaja_upachara.db")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The caller closes this connection after writing, as each test does before the app reads
        // the file.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Test
    public void typedOrSubmittedQueryListsMatchingAilmentsInOdia() {
        // Focus shows the custom keyboard; its listener is read from KeyboardView's private field.
        main.findViewById(R.id.search_src_text).requestFocus();
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.getField(main.findViewById(R.id.keyboardview), "mKeyboardActionListener");
        // Odia keys, then Return
        for (char c : "ବିନ୍ଧା\n".toCharArray()) {
            keys.onKey(c, new int[] {c, -1});
        }
        // Exactly two names contain the typed word, listed in this order.
        assertEquals(Arrays.asList("ମୁଣ୍ଡ ବିନ୍ଧା", "ପେଟ ବିନ୍ଧା"), names(next(main, CureSearchActivity.class)));

        ((SearchView) main.findViewById(R.id.search_view)).setQuery("ଜ୍ଵର", true);
        // A query with no match still starts the result screen, which toasts and then finishes
        // itself.
        CureSearchActivity none = next(main, CureSearchActivity.class);
        assertEquals("No result found", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void showAllListsEveryAilment() {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.show_all_menu));
        // All four shipped rows are listed, in this order.
        assertEquals(Arrays.asList("ଥଣ୍ଡା", "କାଶି", "ମୁଣ୍ଡ ବିନ୍ଧା", "ପେଟ ବିନ୍ଧା"), names(next(main, CureSearchActivity.class)));
    }

    @Test
    public void tappedResultShowsItsDetailsInOdia() {
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("ଥଣ୍ଡା", true);
        CureSearchActivity list = next(main, CureSearchActivity.class);
        // Position 0 is clicked with no view passed, so the click handler works from the position
        // alone.
        list.getListView().performItemClick(null, 0, 0);
        RecyclerView rows = next(list, ShowDetailsActivity.class).findViewById(R.id.recycler_view);
        RecyclerView.Adapter a = rows.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            // Each row is created and bound by the adapter itself; the first NUM_COMMON_TEXT rows
            // carry their text in common_text_view and the rest in cure_view.
            RecyclerView.ViewHolder h = a.createViewHolder(rows, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(i < ShowDetailsActivity.NUM_COMMON_TEXT ? R.id.common_text_view : R.id.cure_view);
            shown.add(t.getText().toString());
        }
        List<String> expected = new ArrayList<>();
        // Seven rows are expected, each written in Latin form and converted, so the check follows
        // whatever the transliterator produces.
        for (String s : new String[] {"thaNDA", "nAkaru pANi bohibA, Ci~Gka, gaLA Kasakasa lAgibA",
                "thaNDA pANi piantu nAhi~M, garama lugA pindhantu", "upAya", "uShuma pANire luNa pakAi kuLuLi karantu",
                "adA rasa o madhu misAi KAantu", "tuLasI patra pakAi cA piantu"}) {
            expected.add(OriyaTransliterator.convertToUnicodeOriya(s));
        }
        // Two spot checks pin the conversion itself: row 0 must come out as ଥଣ୍ଡା and row 3 as
        // ଉପାୟ.
        assertEquals("ଥଣ୍ଡା", expected.get(0));
        assertEquals("ଉପାୟ", expected.get(3));
        assertEquals(expected, shown);
    }

    /** A downloaded database may leave any column empty; each field keeps its place, and a missing file finds nothing. */
    @Test
    public void downloadedRowsKeepEachFieldInPlaceAndAMissingFileFindsNothing() throws Exception {
        // One added row lacks symptoms and second cure; the other has only roga and symptoms.
        File file = new File(main.getCacheDir(), "rows.db");
        SQLiteDatabase db = shippedCopy(file);
        db.execSQL("INSERT INTO oriya (ailment, roga, precautions, cure1) VALUES (?, ?, ?, ?)", new Object[] {"fever", "jvara", "bisrAma", "pANi"});
        db.execSQL("INSERT INTO oriya (roga, symptoms) VALUES (?, ?)", new Object[] {"jvara bhAba", "gA garama"});
        db.close();
        ((SearchView) main.findViewById(R.id.search_view)).setQuery("ଜ୍ଵର", true);
        // The search intent the main screen started is reused with DBDownloaded set, so the result
        // screen reads the file whose path is added next.
        Intent search = shadowOf(main).getNextStartedActivity().putExtra("DBDownloaded", true);

        // new Intent(search) copies the intent, so each run below carries its own path extra.
        CureSearchActivity list = Robolectric.buildActivity(CureSearchActivity.class, new Intent(search).putExtra("DownloadedDBPath", file.getPath())).setup().get();
        // In this file only the two added rows match, so position 0 is the first of them; its
        // missing columns must arrive as empty strings, not null.
        list.getListView().performItemClick(null, 0, 0);
        Intent fever = shadowOf(list).getNextStartedActivity();
        assertEquals(Arrays.asList("fever", "jvara", "", "bisrAma", "pANi", ""), Arrays.asList(fever.getStringExtra("Ailment"),
                fever.getStringExtra("Roga"), fever.getStringExtra("Symptoms"), fever.getStringExtra("Precautions"), fever.getStringExtra("Cure1"), fever.getStringExtra("Cure2")));
        // Position 1, the row with no ailment name, still keeps roga and symptoms in their own
        // extras.
        list.getListView().performItemClick(null, 1, 1);
        Intent unnamed = shadowOf(list).getNextStartedActivity();
        assertEquals(Arrays.asList("", "jvara bhAba", "gA garama", "", ""), Arrays.asList(unnamed.getStringExtra("Ailment"),
                unnamed.getStringExtra("Roga"), unnamed.getStringExtra("Symptoms"), unnamed.getStringExtra("Precautions"), unnamed.getStringExtra("Cure1")));

        // A path to a file that doesn't exist gives the same toast and finish as a query with no
        // match.
        CureSearchActivity none = Robolectric.buildActivity(CureSearchActivity.class,
                new Intent(search).putExtra("DownloadedDBPath", new File(main.getCacheDir(), "missing.db").getPath())).setup().get();
        assertEquals("No result found", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    /** The query's Latin form: a nukta is "z", as convertToUnicodeOriya reads it, with no inherent vowel before it. */
    @Test
    public void nuktaInAQueryBecomesZ() {
        // ବ gives "ba", while ଡ followed by the nukta gives "D" then "z", so the query reads
        // "baDz".
        assertEquals("baDz", OriyaTransliterator.convertFromUnicodeOriya("ବଡ\u0b3c"));
    }

    /** RemoteConfigChecker opens the shipped file, then a downloaded one, at every start. */
    @Test
    public void shippedThenDownloadedThenShippedDatabaseOpens() throws Exception {
        // The copy is written at the path the downloader itself reports, so passing that path
        // reads this copy.
        FirebaseDownloader downloader = new FirebaseDownloader(main, null);
        File downloaded = new File(downloader.getDownloadDBFilePath());
        SQLiteDatabase db = shippedCopy(downloaded);
        // Raising the copy's version to 2 lets the reads tell the two files apart, since the
        // shipped one stays at 1.
        db.execSQL("UPDATE db_version SET version = 2");
        db.close();
        // A null path reads the shipped file; reading it again after the downloaded one shows that
        // opening one file does not leave the other in effect.
        assertEquals(1, downloader.getLocalFileDBVersion(null));
        assertEquals(2, downloader.getLocalFileDBVersion(downloaded.getPath()));
        assertEquals(1, downloader.getLocalFileDBVersion(null));
    }
}
