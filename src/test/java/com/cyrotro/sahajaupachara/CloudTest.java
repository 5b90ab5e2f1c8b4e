/*
 * Checks the features that rest on Firebase sign-in, the realtime database, storage and remote
 * config: like counts on cure rows, the sign-in dialog, remote values that set the ad mode, the
 * start-up tip and the update offer, and the download of a newer database. Remote config and
 * storage read files written into a TemporaryFolder, located through system properties. tearDown
 * activates an empty config, clears the storage setting and signs out, so no test inherits
 * another's state. The helpers follow the user's path: showAll starts MainActivity and opens the
 * Show all list, and firstCure opens a details screen and returns the first cure's row.
 */
package com.cyrotro.sahajaupachara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * What rests on the sign-in, realtime database, storage and remote-config stand-ins.
 * Their settings are the system properties firebase.remoteconfig.file,
 * firebase.storage.dir and firebase.database.file.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        // The TemporaryFolder rule wraps the @After methods, so tmp still exists here for the
        // reset file.
        resetRemoteConfig(tmp);
        System.clearProperty("firebase.storage.dir");
        // Signing out keeps a user signed in by one test from changing what the next one sees.
        FirebaseAuth.getInstance().signOut();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** Starts the app, lets the remote-config answer in and lists every ailment (Show all). */
    private static CureSearchActivity showAll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        menu(main, R.id.show_all_menu);
        // Robolectric only records the intent that Show all started; the list screen is built from
        // it here.
        return Robolectric.buildActivity(CureSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Points the remote-config stand-in at a new file holding these values (ScreenTest uses it too). */
    static void remoteConfig(TemporaryFolder tmp, String values) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), values.getBytes(StandardCharsets.UTF_8));
        // Tests write one key=value per line; the property is read at the next fetch.
        System.setProperty("firebase.remoteconfig.file", file.getPath());
    }

    /** The stand-in keeps the last activated fetch: activate an empty file so later tests see the defaults. */
    static void resetRemoteConfig(TemporaryFolder tmp) throws Exception {
        remoteConfig(tmp, "");
        // Fetch and then activate: only activation makes the empty values the ones read.
        FirebaseRemoteConfig.getInstance().fetch();
        FirebaseRemoteConfig.getInstance().activate();
        System.clearProperty("firebase.remoteconfig.file");
    }

    /** The first cure's row on a new details screen. */
    private static View firstCure(Intent details) {
        ShowDetailsActivity activity = Robolectric.buildActivity(ShowDetailsActivity.class, details).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Positions before NUM_COMMON_TEXT hold the ailment's common text, so this position is the
        // first cure's row.
        return list.findViewHolderForAdapterPosition(ShowDetailsActivity.NUM_COMMON_TEXT).itemView;
    }

    @Test
    public void likeAddsOneToTheStoredCountOncePerRow() {
        // The counts come from the server's data, the file that the build names in firebase.database.file
        CureSearchActivity results = showAll();
        // Position 0 of the Show all list is the first ailment.
        results.getListView().performItemClick(null, 0, 0);
        Intent details = shadowOf(results).getNextStartedActivity();

        View cure = firstCure(details);
        TextView count = cure.findViewById(R.id.like_count);
        // The count is shown as "(n)": one like moves "(0)" to "(1)", and a second like on the
        // same row leaves it at "(1)".
        assertEquals("(0)", count.getText().toString());
        cure.findViewById(R.id.like).performClick();
        idle();
        assertEquals("(1)", count.getText().toString());
        cure.findViewById(R.id.like).performClick();
        idle();
        assertEquals("(1)", count.getText().toString());

        // A new details screen for the same ailment reads "(1)" back, so the count was stored and
        // not only drawn.
        assertEquals("(1)", ((TextView) firstCure(details).findViewById(R.id.like_count)).getText().toString());
    }

    @Test
    public void aReboundCureRowHearsOnlyItsNewRowsCount() {
        DatabaseReference cough = FirebaseDatabase.getInstance().getReference("cough");
        cough.child("3").setValue(null); // a cure with no stored count yet
        try {
            CureSearchActivity results = showAll();
            results.getListView().performItemClick(null, 1, 1);
            ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, shadowOf(results).getNextStartedActivity()).setup().get();
            RecyclerView list = details.findViewById(R.id.recycler_view);
            RecyclerView.Adapter adapter = list.getAdapter();
            int firstCure = ShowDetailsActivity.NUM_COMMON_TEXT;
            // A holder is made and bound by hand so that the same holder can be rebound to another
            // position, as recycling during a scroll does.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(firstCure));
            adapter.bindViewHolder(holder, firstCure);
            idle();
            // The same holder is rebound three cures further on.
            adapter.bindViewHolder(holder, firstCure + 3);
            idle();
            // A change to the first cure's count after the rebind must not reach the holder, which
            // should now hear only its new row.
            cough.child("0").setValue(5L);
            idle();
            assertNotEquals("(5)", ((TextView) holder.itemView.findViewById(R.id.like_count)).getText().toString());
        } finally {
            // Both counts go back to 0, since likeAddsOneToTheStoredCountOncePerRow expects to
            // start from "(0)".
            cough.child("0").setValue(0L);
            cough.child("3").setValue(0L);
        }
    }

    @Test
    public void signInDialogSignsInAndSavesDontShow() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Starting with nobody signed in shows the sign-in dialog, the latest dialog here.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        shadowOf(main).clearNextStartedActivities(); // the permission request
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();

        // A cancelled result leaves nobody signed in; RESULT_OK with the id and idToken extras
        // signs the user in.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "user1").putExtra("idToken", "token1"));
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // The don't-show choice is expected to be saved by the time the activity is destroyed.
        controller.destroy();
        assertTrue(main.getSharedPreferences(MainActivity.SHARED_PREF_NAME, 0)
                .getBoolean(MainActivity.SHARED_PREF_KEY_SIGN_IN_DIALOG_NOT_REQUIRED, false));
    }

    @Test
    public void remoteConfigSetsAdModeAndTipAtStartAndOffersNewerApp() throws Exception {
        // Mode 0 is expected to give only Google ads: a Google banner and a Google interstitial
        // after tips. A tip value of 0 turns off the tip at start, and a latest version of 2.0
        // triggers the update offer.
        remoteConfig(tmp, "sahaja_upachara_ad_provider_mode=0\ndisplay_health_tip_at_start=0\nsahaja_upachara_latest_version=2.0\n");
        // Fetched values are activated once the fetch is in, so the ones read at start apply from the next start
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        TipsTest.grantNetwork();
        int closedPort;
        // Binding port 0 and closing the socket leaves a local port with nothing listening, so a
        // fetch from it fails at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A tip at start would fail at once on this feed and still open the post screen
        TipsTest.setFeed("http://127.0.0.1:" + closedPort + "/feed.xml");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For about half a second (20 rounds of 25 ms) no screen but the permission request may
        // start, which shows the tip at start is off.
        for (int i = 0; i < 20; i++) {
            idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertTrue(next == null || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
            Thread.sleep(25);
        }
        ViewGroup banner = main.findViewById(R.id.ad_container_view);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The update link is not in the file: the default
        assertEquals("https://play.google.com/store/apps/details?id=com.cyrotro.sahajaupachara", store.getDataString());

        menu(main, R.id.tips_menu);
        Intent tips = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(tips, Activity.RESULT_OK, null);
        assertEquals(MainActivity.AD_SELECT_MODE_AD_PROVIDER_GOOGLE, MainActivity.interstitialAdProvider);
    }

    @Test
    public void newerDatabaseIsFetchedOnlyWhenSignedIn() throws Exception {
        File bucket = tmp.newFolder();
        // The path under the storage folder where the newer file is expected to be fetched from.
        File newer = new File(bucket, "sahajaupachara/database/sahaja_upachara_oriya.db");
        newer.getParentFile().mkdirs();
        // The shipped copy gets version 2 and one added row, so a list from this file is exactly
        // one longer and contains jwara.
        SQLiteDatabase db = SearchTest.shippedCopy(newer);
        db.execSQL("UPDATE db_version SET version = ?", new Object[] {2});
        db.execSQL("INSERT INTO oriya (ailment, roga) VALUES (?, ?)", new Object[] {"fever", "jwara"});
        db.close();
        System.setProperty("firebase.storage.dir", bucket.getPath());
        // Remote config announces version 2, newer than the copy in the file, so the app wants the
        // download.
        remoteConfig(tmp, "sahaja_upachara_db_version=2\n");

        // Not yet signed in, so the list comes from the shipped database.
        List<String> shipped = showAll().searchResultTobeDisplayed;
        assertFalse(shipped.contains("jwara"));

        // Once signed in, the same remote version leads to the download, and the list gains
        // exactly the added row.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token1", null));
        List<String> fetched = showAll().searchResultTobeDisplayed;
        assertTrue(fetched.contains("jwara"));
        assertEquals(shipped.size() + 1, fetched.size());
    }
}
