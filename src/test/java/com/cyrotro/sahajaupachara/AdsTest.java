/*
 * Drives MainActivity under Robolectric through exit and the rate dialog, the interstitial turn
 * after health tips, the consent menu and the banner. Each test builds activities through start,
 * which runs the whole lifecycle and then drains the main looper. menu fills a RoboMenu the way
 * the framework would, and exit picks the exit item and returns the screen it started for a
 * result. Later screens are built by hand from the intents the shadows record. The steps share the
 * application's SharedPreferences and MainActivity's static ad fields, so a value set in one step
 * carries into the next start within the test.
 */
package com.cyrotro.sahajaupachara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Exit, rate dialog, interstitials, ad consent and banners, with the ad stand-ins answering no fill. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE, the same preferences file that MainActivity and
     * DialogActivity use.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREF_NAME, 0);
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Draining the looper runs whatever setup posted, so the activity is settled before the
        // test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static RoboMenu menu(MainActivity main) {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // onPrepareOptionsMenu decides which items are visible; the consent tests rely on it for
        // update_consent_menu.
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static IntentForResult exit(MainActivity main) {
        main.onOptionsItemSelected(menu(main).findItem(R.id.exit_menu));
        // Exit is expected to start its next screen for a result; the shadow hands back that
        // intent, or null if nothing was started.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void exitWithNoAdOpensRateDialogOrThankYouThenCloses() {
        MainActivity main = start();
        IntentForResult rate = exit(main);
        assertEquals(DialogActivity.class.getName(), rate.intent.getComponent().getClassName());
        // A cancelled result from the rate dialog is expected to finish MainActivity.
        shadowOf(main).receiveResult(rate.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());

        // With the don't-show flag already saved, exit skips the rate dialog and is expected to
        // open ThankYouActivity instead.
        prefs().edit().putBoolean(DialogActivity.SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG, true).commit();
        main = start();
        // The mode is set after start, so only the back press below sees mode BOTH.
        MainActivity.adProviderSelectMode = MainActivity.AD_SELECT_MODE_AD_PROVIDER_BOTH;
        main.onBackPressed();
        IntentForResult thanks = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ThankYouActivity.class.getName(), thanks.intent.getComponent().getClassName());
        Activity thankYou = Robolectric.buildActivity(ThankYouActivity.class, thanks.intent).setup().get();
        // Advancing the looper clock by one second lets ThankYouActivity's delayed work run; the
        // screen is expected to have finished by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(thankYou.isFinishing());
        shadowOf(main).receiveResult(thanks.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateDialogRatesSharesAndSavesTheBox() {
        Intent rate = exit(start()).intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, rate).setup().get();
        dialog.findViewById(R.id.btn_rate).performClick();
        // Rate first tries a market: link to the app's package and returns RESULT_OK.
        assertEquals(Uri.parse("market://details?id=com.cyrotro.sahajaupachara"), shadowOf(dialog).getNextStartedActivity().getData());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());

        dialog = Robolectric.buildActivity(DialogActivity.class, rate).setup().get();
        dialog.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Please try this app - https://play.google.com/store/apps/details?id=com.cyrotro.sahajaupachara",
                share.getStringExtra(Intent.EXTRA_TEXT));

        ActivityController<DialogActivity> noThanks = Robolectric.buildActivity(DialogActivity.class, rate).setup();
        ((CheckBox) noThanks.get().findViewById(R.id.checkbox)).setChecked(true);
        noThanks.get().findViewById(R.id.btn_no_thanks).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noThanks.get()).getResultCode());
        assertTrue(noThanks.get().isFinishing());
        // The preference is checked only after destroy, the point by which the ticked box is
        // expected to be saved.
        noThanks.destroy();
        assertTrue(prefs().getBoolean(DialogActivity.SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG, false));

        // Nothing handles market: links, a browser the store's page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that nothing resolves fails, so only this
        // browser entry for the https store page can open; rate is expected to fall back to it.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyrotro.sahajaupachara"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(page, browser);
        dialog = Robolectric.buildActivity(DialogActivity.class, rate).setup().get();
        dialog.findViewById(R.id.btn_rate).performClick();
        assertEquals(page.getData(), shadowOf(dialog).getNextStartedActivity().getData());
    }

    @Test
    public void interstitialAfterHealthTipsFollowsTheAdMode() {
        MainActivity main = start();
        main.onOptionsItemSelected(menu(main).findItem(R.id.tips_menu));
        // Each RESULT_OK from the tips screen picks the provider for the next interstitial.
        Intent tips = shadowOf(main).getNextStartedActivityForResult().intent;

        MainActivity.adProviderSelectMode = MainActivity.AD_SELECT_MODE_AD_PROVIDER_GOOGLE;
        shadowOf(main).receiveResult(tips, Activity.RESULT_OK, null);
        assertEquals(MainActivity.AD_SELECT_MODE_AD_PROVIDER_GOOGLE, MainActivity.interstitialAdProvider);

        MainActivity.adProviderSelectMode = MainActivity.AD_SELECT_MODE_AD_PROVIDER_BOTH;
        shadowOf(main).receiveResult(tips, Activity.RESULT_OK, null);
        // In mode BOTH the provider alternates, Facebook and then Google on the next result; in
        // mode GOOGLE it stays Google.
        assertEquals(MainActivity.AD_SELECT_MODE_AD_PROVIDER_FACEBOOK, MainActivity.interstitialAdProvider);
        shadowOf(main).receiveResult(tips, Activity.RESULT_OK, null);
        assertEquals(MainActivity.AD_SELECT_MODE_AD_PROVIDER_GOOGLE, MainActivity.interstitialAdProvider);
        assertFalse(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void consentMenuInTheEeaPresentsTheForm() {
        MainActivity main = start();
        RoboMenu menu = menu(main);
        assertTrue(menu.findItem(R.id.update_consent_menu).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.update_consent_menu));
        // The form loads asynchronously and shows itself only once loaded, so the looper is
        // drained before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals("Ad consent", shadowOf(form).getTitle().toString());
    }

    @Test
    public void consentMenuHiddenOutsideTheEea() {
        // Under the default qualifiers the same item is expected to be hidden.
        assertFalse(menu(start()).findItem(R.id.update_consent_menu).isVisible());
    }

    @Test
    public void bannerHidesWhileTheKeyboardIsUp() {
        MainActivity main = start();
        View banner = main.findViewById(R.id.ad_container_view);
        View keyboard = main.findViewById(R.id.keyboardview);
        View search = main.findViewById(R.id.search_src_text);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // In the default ad mode the container's first child is a Facebook AdView.
        assertTrue(((android.view.ViewGroup) banner).getChildAt(0) instanceof com.facebook.ads.AdView);

        // Focusing the search text is expected to bring up the app's own keyboard view and hide
        // the banner; clearing focus reverses both.
        assertTrue(search.requestFocus());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        search.clearFocus();
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
