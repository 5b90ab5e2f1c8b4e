/*
 * Runs the app's main screen. A search box takes input from a custom on-screen keyboard and passes
 * each query to CureSearchActivity, along with whether a downloaded database should replace the
 * bundled one. The screen also applies one of nine colour themes, offers Google sign-in through
 * Firebase, asks a RemoteConfigChecker about database updates, and may open the first health-tip
 * post at start. Ad providers, preferences and the ad-alternation state are held in static fields
 * that other screens and the static ad methods read. Leaving starts with an exit interstitial or a
 * rate/thank-you screen, and the activity finishes only when that screen returns in
 * onActivityResult.
 */
package com.cyrotro.sahajaupachara;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Most shared state is public static and is overwritten each time onCreate runs, so a new instance
 * replaces the ad providers, preferences and editor that the static helpers use.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Ad selection modes. The two switch methods below handle 0 and 1 as single providers; any
     * other value, including 2, falls to their default branch, which uses both providers.
     */
    public static final int AD_SELECT_MODE_AD_PROVIDER_GOOGLE = 0;
    public static final int AD_SELECT_MODE_AD_PROVIDER_FACEBOOK = 1;
    public static final int AD_SELECT_MODE_AD_PROVIDER_BOTH = 2;

    /**
     * This starting value is replaced in onCreate by the remote-config mode and read again when
     * the exit menu item is chosen.
     */
    public static int adProviderSelectMode = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;

    /**
     * In mode 2 this records which provider goes first on the next interstitial call. It is
     * flipped before each attempt, saved by displayExitInterstitial and restored in onCreate.
     */
    public static int interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;


    /**
     * Only the sign-in dialog's checkbox ever sets this to true; onDestroy writes it to
     * preferences, and onCreate reads it back to skip the dialog.
     */
    private static boolean bSignInDialogNotRequired = false;
    /**
     * onCreate always creates admobAds, while fbAds is created only in modes 1 and 2, which is why
     * the fbAds calls are null-checked.
     */
    public static  AdmobAdProvider admobAds = null;
    public static  FacebookAdProvider fbAds = null;
    /**
     * Set at the start of onCreate. changeTheme, onDestroy and the static displayExitInterstitial
     * all write through this editor, so none of them may run before onCreate.
     */
    public static  SharedPreferences pref;
    public static  SharedPreferences.Editor editor;
    /**
     * Called by the AdMob provider once its exit ad has been shown, so the rate dialog follows the
     * ad.
     */
    public static  AdmobAdProvider.OnExitAdDisplayListner mAdmobExitAdDisplayListner = null;

    /**
     * Counterpart for FacebookAdProvider; it leads to the same displayRateDialog call.
     */
    public static  FacebookAdProvider.OnExitAdDisplayListner mFbExitAdDisplayListner = null;



    private SearchView searchView;
    private EditText searchText;

    /**
     * This path and dbDownloaded are always set as a pair by the download and remote-config
     * listeners: true with a file path, or false with null. Both go as extras to
     * CureSearchActivity.
     */
    private String downloadedDBPath = null;
    private boolean dbDownloaded = false;
    private Typeface fontOriya;
    private RelativeLayout mMainLayout;
    /**
     * Created later in onCreate; the search focus listener uses it, so it must exist before the
     * user can focus the search box.
     */
    private CustomKeyboard mCustomKeyboard;



    private CustomKeyboard.OnKeyboardStateChangedListener mKeyboardStateChangeListener;
    private CustomKeyboard.OnKeyboardReturnKeyListener mKeyboardReturnKeyListener;

    /**
     * Request codes kept distinct so onActivityResult can tell the feedback, sign-in, health-tips
     * and thank-you results apart.
     */
    private  final int FEEDBACK_ACTIVITY_CREATE = 1;
    /**
     * Request code for the batch permission request made in requestPermissions.
     */
    private final int MY_PERMISSIONS_REQUESTS = 200;

    /**
     * Request code for the Google sign-in intent; its result goes to firebaseAuthWithGoogle.
     */
    private final int RC_SIGN_IN = 9001;
    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;

    private final int HEALTH_TIPS_ACTIVITY_CREATE = 3;
    private final int THANKYOU_ACTIVITY_CREATE = 4;

    private FrameLayout adaptiveBannerContainer = null;

    private boolean bRateDialogCalled = false;
    private RemoteConfigChecker.OnDbUpdateListener mOnDbUpdateListner;
    private RemoteConfigChecker remoteCfgChecker;
    private int appDbVersion = 1;
    private FirebaseDownloader mFirebaseDownloader;
    private FirebaseDownloader.OnDownloadCompletionListner mOnDownloadCompletionListner;

    /**
     * Written on the background thread by the download task; it always ends in posts.xml under the
     * app's files directory.
     */
    private String downloadedFilePath = null;

    /**
     * Nine rows of three resource names each, in the same order as the THEME_ indices 0 to 8.
     */
    public static final String[][] themes = {{"blue_cell_normal", "daycell", "button_states"},
            {"red_cell_normal", "light_red_cell_normal", "red_button_states"},
            {"blue_cell_normal", "light_blue_cell_normal", "blue_button_states"},
            {"yellow_cell_normal", "light_yellow_cell_normal", "yellow_button_states"},
            {"grey_cell_normal", "light_grey_cell_normal", "grey_button_states"},
            {"green_cell_normal", "light_green_cell_normal", "green_button_states"},
            {"pinkpurple_cell_normal", "light_pinkpurple_cell_normal", "pinkpurple_button_states"},
            {"orange_cell_normal", "light_orange_cell_normal", "orange_button_states"},
            {"black_cell_normal", "light_black_cell_normal", "black_button_states"}};

    /**
     * Indices into the parallel theme arrays below; changeTheme uses them directly as array
     * positions.
     */
    public static final int THEME_DEFAULT =  0;
    public static final int THEME_RED     =  1;
    public static final int THEME_BLUE    =  2;
    public static final int THEME_YELLOW  =  3;
    public static final int THEME_WHITE   =  4;
    public static final int THEME_GREEN   =  5;
    public static final int THEME_PINKPURPLE = 6;
    public static final int THEME_ORANGE  =  7;
    public static final int THEME_BLACK   =  8;
    public static final int THEME_SEASONAL   =  9;


    /**
     * Background colour for each theme, in the same order as theme_font_color and
     * theme_search_box. Each array has nine entries, so a valid theme index is 0 to 8.
     */
    public static final int[] theme_backgrounds = {R.color.colorThemeBackgroundDefault,
                                             R.color.colorThemeBackgroundRed,
                                             R.color.colorThemeBackgroundBlue,
                                             R.color.colorThemeBackgroundYellow,
                                             R.color.colorThemeBackgroundWhite,
                                             R.color.colorThemeBackgroundGreen,
                                             R.color.colorThemeBackgroundPinkpurple,
                                             R.color.colorThemeBackgroundOrange,
                                             R.color.colorThemeBackgroundBlack};

    /**
     * Colour for the link title text, one per theme. Yellow uses the same dark blue as the blue
     * theme.
     */
    public static final int[] theme_font_color = {R.color.colorThemeFontDefault,
                                             R.color.colorThemeFontDarkRed,
                                             R.color.colorThemeFontDarkBlue,
                                             R.color.colorThemeFontDarkBlue,
                                             R.color.colorThemeFontBlack,
                                             R.color.colorThemeFontDarkGreen,
                                             R.color.colorThemeFontDarkPurple,
                                             R.color.colorThemeFontOrange,
                                             R.color.colorThemeFontWhite};

    /**
     * Drawable names for the search box background, looked up by name at runtime in changeTheme
     * rather than through R ids.
     */
    public static final String[] theme_search_box = {"search_rectangle", "search_rectangle_red",
                                                "search_rectangle_blue", "search_rectangle_yellow",
                                                "search_rectangle_white","search_rectangle_green",
                                                "search_rectangle_pinkpurple", "search_rectangle_orange",
                                                "search_rectangle_black"};

    /**
     * Current theme index, loaded from preferences in onCreate and replaced by the theme menu
     * items.
     */
    public static int theme = THEME_DEFAULT;


    /**
     * Preference keys; all of them are stored in the preferences file named by SHARED_PREF_NAME.
     */
    private static String SHARED_PREF_KEY_THEME = "Theme";
    public static String SHARED_PREF_NAME= "SahajaUpacharaPref";
    public static String SHARED_PREF_KEY_SIGN_IN_DIALOG_NOT_REQUIRED = "SignInDialogNotRequired";

    public static String SHARED_PREF_KEY_AD_PROVIDER = "AdProvider";
    // Setting for the posts feed's URL, read by MainActivity and PostActivity
    public static String SHARED_PREF_KEY_POSTS_URL = "PostsXmlUrl";

    /**
     * Controls almost all logging here; the line at the start of firebaseAuthWithGoogle logs
     * whether or not this is set.
     */
    public static boolean LOGGING = false;
    public static String LOGTAG = "Sahaja Upachara";
    public static  String language = "oriya";
    /**
     * Used for the opening health tip only when no feed URL is stored under
     * SHARED_PREF_KEY_POSTS_URL.
     */
    private String postsXmlUrl = "https://www.healthtips.example/health_tips_posts_odia.xml";
    private String postUrlString = null;
    /**
     * Kept so onDestroy can cancel the download and dismiss its progress dialog; it stays null
     * when no opening tip is requested.
     */
    private DownloadFileFromURLForOpeningDisplay openingDisplayTask = null;
    private String littleCureLink = "<a style='text-decoration:underline' href='https://play.google.com/store/apps/details?id=com.example.littlecure'> Little Cure </a>";

    /**
     * Builds the screen in a set order. The preferences and editor come before changeTheme, which
     * writes through the editor. The keyboard listeners come before CustomKeyboard, which receives
     * them. The remote config checker comes before the opening-tip decision and the ad mode, since
     * both are read from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mMainLayout = findViewById(R.id.main_layout);

        // Check for runtime permissions
        requestPermissions();

        // Must come before changeTheme and any other editor use below; the static fields are
        // shared with other screens.
        pref = getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        editor = pref.edit();

        getSupportActionBar().show();

        // The font comes from the app's assets and is applied only to the text field inside the
        // search view.
        fontOriya = Typeface.createFromAsset(getAssets(), "fonts/utkal.ttf");

        SearchManager searchManager =  (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchView = findViewById(R.id.search_view);

        // Ties the search view to this activity's searchable configuration, so query refinement
        // can offer recent suggestions saved through SearchSuggestionProvider.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryRefinementEnabled(true);


        // search_src_text is the internal text field of the AppCompat SearchView; the custom font
        // has to be set on it directly.
        searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTypeface(fontOriya);
        searchView.setFocusable(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent();
                intent.setClassName(getApplicationContext (), getPackageName () + ".CureSearchActivity");
                intent.putExtra("query", query);
                new SearchRecentSuggestions(MainActivity.this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE).saveRecentQuery(query, null);
                intent.putExtra("DBDownloaded", dbDownloaded);
                intent.putExtra("DownloadedDBPath", downloadedDBPath);
                startActivity (intent);
                searchView.clearFocus();
               return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing until submit; returning true marks the change as handled.
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            // Swaps the system keyboard for the custom one. Gaining focus shows the custom
            // keyboard and hides any banner; losing it hides the keyboard and shows the banners
            // again.
            public void onFocusChange(View v, boolean hasFocus) {
                // The system keyboard is hidden 50 ms after the focus change, so the hide comes
                // after the focus change has been handled.
                v.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(MainActivity.this.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                }, 50);
                if (hasFocus==true) {
                    mCustomKeyboard.showCustomKeyboard(v);
                    if(admobAds != null)
                        admobAds.hideBannerAd(adaptiveBannerContainer);
                    if(fbAds != null)
                        fbAds.hideBannerAd(adaptiveBannerContainer);
                } else {
                    mCustomKeyboard.hideCustomKeyboard();
                    if(admobAds != null)
                        admobAds.showBannerAd(adaptiveBannerContainer);
                    if(fbAds != null)
                        fbAds.showBannerAd(adaptiveBannerContainer);
                }
            }
        });

       mKeyboardStateChangeListener = new CustomKeyboard.OnKeyboardStateChangedListener() {
            public void OnDisplay(View v, KeyboardView keyboard) {
                //Take any action after it displays

            }
            public void OnHide(KeyboardView keyboard) {
                //Take any action after it hides
            }
        };

        // Return-key path of the custom keyboard. It reads the query, clears the field and then
        // its focus, which through the focus listener hides the custom keyboard and brings back
        // the banners, then starts the same search as a submit.
        mKeyboardReturnKeyListener = new CustomKeyboard.OnKeyboardReturnKeyListener() {
            public void OnReturnKey(View v, KeyboardView keyboard) {
                //Execute action for back-end key code
                EditText t = (EditText)v;
                String queryString = t.getText().toString();
                if(LOGGING)
                    Log.d(LOGTAG, "Query string:" + queryString);
                // The text is read before this clear; an empty field still starts a search with an
                // empty query.
                t.setText("");
                v.clearFocus();

                // Now search for the queryString in the db and get the results
                Intent intent = new Intent();
                intent.setClassName(getApplicationContext (), getPackageName () + ".CureSearchActivity");
                intent.putExtra("query", queryString);
                new SearchRecentSuggestions(MainActivity.this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE).saveRecentQuery(queryString, null);
                intent.putExtra("DBDownloaded", dbDownloaded);
                intent.putExtra("DownloadedDBPath", downloadedDBPath);
                startActivity (intent);
            }
        };

        // Binds the custom keyboard to the keyboardview layout element with both listeners, so
        // show, hide and return events reach the code above.
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, mKeyboardStateChangeListener, mKeyboardReturnKeyListener);

        // Keeps the system keyboard hidden for the window, so only the custom keyboard appears for
        // the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LOGGING)
                    Log.v(LOGTAG, "Search View: setOnClick");
                searchView.clearFocus();
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        v.getWindowToken(), 0);
                searchView.requestFocus();
            }
        });

        // Remove keyboard when any other view with focus is clicked
        hideKeyboardForNonSearchViews(mMainLayout);

        // Reads the saved theme, defaulting to 0. changeTheme writes it back, so the value is
        // saved again on every start.
        theme = pref.getInt(SHARED_PREF_KEY_THEME, THEME_DEFAULT);

        changeTheme(theme);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // Currently signed-in user, if any
        FirebaseUser currentUser = mAuth.getCurrentUser();


        // A sign-in prompt appears only when no Firebase user exists and the user has not ticked
        // the checkbox in an earlier dialog.
        bSignInDialogNotRequired = pref.getBoolean(SHARED_PREF_KEY_SIGN_IN_DIALOG_NOT_REQUIRED, false);
        // Loaded here so displayRateDialog can choose between ThankYouActivity and DialogActivity
        // without reading preferences itself.
        DialogActivity.bDontShowRateDialog = pref.getBoolean(DialogActivity.SHARED_PREF_KEY_DONT_SHOW_RATE_DIALOG, false);
        if (currentUser == null && !bSignInDialogNotRequired)
            showSignInDialog();

        // A finished database download switches searches to the downloaded file; a failed one
        // returns them to the bundled database.
        mOnDownloadCompletionListner = new FirebaseDownloader.OnDownloadCompletionListner() {
            @Override
            public void OnDownloadCompleted(String filePath) {
                dbDownloaded = true;
                downloadedDBPath = filePath;
            }

            @Override
            public void OnDownloadFailed() {
                dbDownloaded = false;
                downloadedDBPath = null;
            }
        };

        mFirebaseDownloader = new FirebaseDownloader(this, mOnDownloadCompletionListner);

        // RemoteConfigChecker calls this to pick the database source: a local downloaded file, or
        // the assets copy.
        mOnDbUpdateListner = new RemoteConfigChecker.OnDbUpdateListener() {
            @Override
            public void UseDbFromLocalDownloadedFile(String filePath) {
                dbDownloaded = true;
                downloadedDBPath = filePath;
            }

            @Override
            public void UseDbFromAssets() {
                dbDownloaded = false;
                downloadedDBPath = null;
            }
        };

        // Receives the downloader so an update check can start a database download, whose result
        // reaches mOnDownloadCompletionListner above.
        remoteCfgChecker = new RemoteConfigChecker(this, mOnDbUpdateListner);

        // Check for updates in remote configuration
        remoteCfgChecker.checkForUpdates(mFirebaseDownloader, currentUser, true);

        // Check if the permissions have been given by the user
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                        == android.content.pm.PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                        == android.content.pm.PackageManager.PERMISSION_GRANTED){
            // Check if we want to display health tips on opening
            if(remoteCfgChecker.displayTipsAtStart() == 1) {
                if(LOGGING)
                    Log.d(LOGTAG, "MainActivity: Display first health tip at start");
                // Now display the first health tip post
                openingDisplayTask = new DownloadFileFromURLForOpeningDisplay();
                // Uses the stored feed URL if there is one, otherwise postsXmlUrl. The task is
                // kept in a field so onDestroy can cancel it.
                openingDisplayTask.execute(pref.getString(SHARED_PREF_KEY_POSTS_URL, postsXmlUrl));
            }

        }

        // Restores which provider goes first, as saved by displayExitInterstitial. The default, 1,
        // sends the first mode-2 attempt to fbAds.
        interstitialAdProvider = pref.getInt(SHARED_PREF_KEY_AD_PROVIDER, AD_SELECT_MODE_AD_PROVIDER_FACEBOOK);

        // The remote-config mode replaces the static default and decides below which providers are
        // set up.
        MainActivity.adProviderSelectMode = remoteCfgChecker.getAdProviderMode();

        // Both exit listeners lead to displayRateDialog, so a shown exit ad is followed by the
        // rate or thank-you screen.
        mAdmobExitAdDisplayListner = new AdmobAdProvider.OnExitAdDisplayListner() {
            @Override
            public void OnExitAdDisplayed() {
                displayRateDialog();
            }
        };

        mFbExitAdDisplayListner = new FacebookAdProvider.OnExitAdDisplayListner() {
            @Override
            public void OnExitAdDisplayed() {
                displayRateDialog();
            }
        };

        adaptiveBannerContainer = findViewById(R.id.ad_container_view);
        // Always created, whatever the mode; onDestroy, onActivityResult and the consent menu item
        // call it without a null check.
        admobAds = new AdmobAdProvider(this, this);

        // Modes 0 and 2 set up AdMob interstitial and banner ads in the shared banner container.
        if(adProviderSelectMode == AD_SELECT_MODE_AD_PROVIDER_GOOGLE ||
                adProviderSelectMode == AD_SELECT_MODE_AD_PROVIDER_BOTH) {
            if(admobAds != null) {
                admobAds.initInterstitial(getResources().getString(R.string.admob_interstitial_unit_id),
                        mAdmobExitAdDisplayListner);
                admobAds.initAdaptiveBanner(adaptiveBannerContainer, getResources().getString(R.string.admob_banner_unit_id));
                admobAds.showBannerAd(adaptiveBannerContainer);
            }
        }
        // Modes 1 and 2 create and set up FacebookAdProvider; in mode 2 both providers load
        // banners into the same container.
        if(adProviderSelectMode == AD_SELECT_MODE_AD_PROVIDER_FACEBOOK ||
                adProviderSelectMode == AD_SELECT_MODE_AD_PROVIDER_BOTH) {
            fbAds = new FacebookAdProvider(this, mFbExitAdDisplayListner);

            if (fbAds != null) {
                fbAds.initInterstitial(getResources().getString(R.string.fb_interstitial_unit_id),
                        mFbExitAdDisplayListner);
                fbAds.initAdaptiveBanner(adaptiveBannerContainer, getResources().getString(R.string.fb_banner_unit_id));
                fbAds.showBannerAd(adaptiveBannerContainer);
            }
        }

    }

    /**
     * Saves the sign-in checkbox flag, releases both ad providers, stops a running opening-tip
     * download and unbinds drawables before the framework teardown in super.onDestroy.
     */
    public void onDestroy(){
        editor.putBoolean(SHARED_PREF_KEY_SIGN_IN_DIALOG_NOT_REQUIRED, bSignInDialogNotRequired);
        // commit writes synchronously, so the flag is saved before the activity goes away.
        editor.commit();
        if(fbAds != null)
            fbAds.exitAdProvider();
        admobAds.exitAdProvider();
        // A download still running must not reach this screen once it is gone
        if(openingDisplayTask != null) {
            openingDisplayTask.cancel(true);
            // The progress dialog is dismissed by hand because a cancelled AsyncTask does not run
            // onPostExecute, where it would normally be dismissed.
            openingDisplayTask.pDialog.dismiss();
        }

        if(LOGGING) {
            Log.d(LOGTAG, "Destroying View ...");
        }
        // Walks the whole main layout; see unbindDrawables.
        unbindDrawables(findViewById(R.id.main_layout));
        System.gc();
        super.onDestroy();
    }

    /**
     * Depth-first walk that clears the callback on every background drawable, so the drawables no
     * longer point back at their views. A view with no background is skipped, but its children are
     * still visited.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == FEEDBACK_ACTIVITY_CREATE) {
            if (resultCode == RESULT_OK) {
                if(LOGGING)
                    Log.v(LOGTAG, "User responded to sharing/feedback request");
            }
            if (resultCode == RESULT_CANCELED) {
                if(LOGGING)
                    Log.v(LOGTAG, "User didn't respond to sharing/feedback request");
            }
            // Ad resources are released before finish because this branch is the normal exit.
            admobAds.exitAdProvider(); // Clean up unused resources
            if(fbAds != null)
                fbAds.exitAdProvider(); // Clean up unused resources
            finish();
        }
        else if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult throws ApiException when the Google sign-in did not succeed; that
                // failure is only logged, and nothing else is retried.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                if(LOGGING)
                    Log.w(LOGTAG, "Google sign in failed", e);
            }
        } else if (requestCode == THANKYOU_ACTIVITY_CREATE) {
           finish();
        } else if (requestCode == HEALTH_TIPS_ACTIVITY_CREATE) {
            // An interstitial is offered each time the user returns from the health-tips screen,
            // using the current provider mode.
            displayInterstitial(adProviderSelectMode);
        }
        super.onActivityResult(requestCode, resultCode, intent);

    }

    /**
     * Leads to ThankYouActivity when the user has opted out of the rate prompt, otherwise to
     * DialogActivity. In both cases onActivityResult finishes this activity when the screen
     * returns.
     */
    public void displayRateDialog() {
        if(LOGGING) {
            Log.v(LOGTAG, "MainActivity: Rate Dialog invoked");
        }

        if(DialogActivity.bDontShowRateDialog)
            startActivityForResult(new Intent(this, ThankYouActivity.class), THANKYOU_ACTIVITY_CREATE);
        else
            startActivityForResult(new Intent(this, DialogActivity.class), FEEDBACK_ACTIVITY_CREATE);
        bRateDialogCalled = true;

    }

    /**
     * Returns true only if some provider reported a shown ad. Modes 0 and 1 try just their
     * provider. Other modes alternate: with interstitialAdProvider at 1, it sets the value to 0
     * and tries fbAds, then admobAds if that fails. The next call sees 0, sets it to 1 and tries
     * admobAds first. The order flips on every call, whether or not an ad is shown.
     */
    public static boolean displayInterstitial(int adSelectionMode) {
        boolean bAdDisplayed = false;
        switch (adSelectionMode) {
            case AD_SELECT_MODE_AD_PROVIDER_GOOGLE:
                // Single-provider modes also overwrite the alternation state, so a later mode-2
                // call starts from whichever provider comes after this one.
                interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_GOOGLE;
                if(admobAds != null)
                    bAdDisplayed = admobAds.displayInterstitial();
                break;
            case AD_SELECT_MODE_AD_PROVIDER_FACEBOOK:
                interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;
                if(fbAds != null)
                    bAdDisplayed = fbAds.displayInterstitial();
                break;
            default:
                // Alternate between both providers, falling back to the other one
                if(interstitialAdProvider == AD_SELECT_MODE_AD_PROVIDER_FACEBOOK) {
                    interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_GOOGLE;
                    if(fbAds != null)
                        bAdDisplayed = fbAds.displayInterstitial();
                    if(bAdDisplayed == false){
                        if(admobAds != null)
                            bAdDisplayed = admobAds.displayInterstitial();
                    }
                }
                else {
                    interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;
                    if(admobAds != null)
                        bAdDisplayed = admobAds.displayInterstitial();
                    if(bAdDisplayed == false) {
                        if(fbAds != null)
                            bAdDisplayed = fbAds.displayInterstitial();
                    }
                }
                break;
        }

        return bAdDisplayed;
    }

    /**
     * Same selection and alternation as displayInterstitial, but it uses the exit-ad calls and
     * then saves interstitialAdProvider so the next launch starts the alternation where this one
     * stopped. It writes through the static editor, so onCreate must have run first.
     */
    public static boolean displayExitInterstitial(int adSelectionMode) {
        boolean bAdDisplayed = false;
        switch (adSelectionMode) {
            case AD_SELECT_MODE_AD_PROVIDER_GOOGLE:
                interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_GOOGLE;
                if(admobAds != null)
                    bAdDisplayed = admobAds.displayExitInterstitial();
                break;
            case AD_SELECT_MODE_AD_PROVIDER_FACEBOOK:
                interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;
                if(fbAds != null)
                    bAdDisplayed = fbAds.displayExitInterstitial();
                break;
            default:
                // Alternate between both providers, falling back to the other one
                if(interstitialAdProvider == AD_SELECT_MODE_AD_PROVIDER_FACEBOOK) {
                    interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_GOOGLE;
                    if(fbAds != null)
                        bAdDisplayed = fbAds.displayExitInterstitial();
                    if(bAdDisplayed == false){
                        if(admobAds != null)
                            bAdDisplayed = admobAds.displayExitInterstitial();
                    }
                }
                else {
                    interstitialAdProvider = AD_SELECT_MODE_AD_PROVIDER_FACEBOOK;
                    if(admobAds != null)
                        bAdDisplayed = admobAds.displayExitInterstitial();
                    if(bAdDisplayed == false) {
                        if(fbAds != null)
                            bAdDisplayed = fbAds.displayExitInterstitial();
                    }
                }
                break;
        }

        // Saved on every call, including the single-provider modes, which store 0 or 1.
        editor.putInt(SHARED_PREF_KEY_AD_PROVIDER, interstitialAdProvider);
        editor.commit();

        return bAdDisplayed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The consent item is shown and enabled only when ConsentInformation reports that the
        // request location is in the EEA or unknown.
        MenuItem consentMenu = menu.findItem(R.id.update_consent_menu);
        if( ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            consentMenu.setEnabled(true);
            consentMenu.setVisible(true);
        } else {
            consentMenu.setEnabled(false);
            consentMenu.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {

            case R.id.default_theme:
                theme = THEME_DEFAULT;
                changeTheme(theme);
                return true;
            case R.id.red_theme:
                theme = THEME_RED;
                changeTheme(theme);
                return true;
            case R.id.green_theme:
                theme = THEME_GREEN;
                changeTheme(theme);
                return true;
            case R.id.blue_theme:
                theme = THEME_BLUE;
                changeTheme(theme);
                return true;
            case R.id.yellow_theme:
                theme = THEME_YELLOW;
                changeTheme(theme);
                return true;
            case R.id.white_theme:
                theme = THEME_WHITE;
                changeTheme(theme);
                return true;
            case R.id.pinkpurple_theme:
                theme = THEME_PINKPURPLE;
                changeTheme(theme);
                return true;
            case R.id.orange_theme:
                theme = THEME_ORANGE;
                changeTheme(theme);
                return true;
            case R.id.night_theme:
                theme = THEME_BLACK;
                changeTheme(theme);
                return true;
            case R.id.help_menu:
                if(LOGGING)
                    Log.w(LOGTAG, "Help menu pressed");

                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.show_all_menu:
                Intent intent = new Intent();
                intent.setClassName(getApplicationContext(), getPackageName() + ".CureSearchActivity");
                // Sends a single space as the query, with the same database extras as a normal
                // search, to open CureSearchActivity for everything.
                intent.putExtra("query", " ");
                intent.putExtra("DBDownloaded", dbDownloaded);
                intent.putExtra("DownloadedDBPath", downloadedDBPath);
                startActivity(intent);
                return true;
            case R.id.tips_menu:
                if(LOGGING)
                    Log.w(LOGTAG, "Health tips menu pressed");

                // Started for a result so that coming back triggers an interstitial through
                // onActivityResult.
                startActivityForResult(new Intent(this, PostActivity.class), HEALTH_TIPS_ACTIVITY_CREATE);
                return true;
            case R.id.exit_menu:
                // The mode is read again here rather than taken from onCreate; onBackPressed uses
                // the stored adProviderSelectMode instead.
                adProviderSelectMode = remoteCfgChecker.getAdProviderMode();
                if(LOGGING)
                    Log.v(LOGTAG, "MainActivity: Exit menu pressed, Ad provider mode: " + adProviderSelectMode);
                boolean bAdDisplayed = displayExitInterstitial(adProviderSelectMode);
                if(bAdDisplayed == false) {
                    // Show feedback pop up
                    displayRateDialog();
                }
                return true;
            case R.id.privacy_policy_menu:
                if(LOGGING)
                    Log.w(LOGTAG, "Privacy policy menu pressed");

                Intent privacyPolicyIntent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(privacyPolicyIntent);
                return true;
            case R.id.update_consent_menu:
                if(LOGGING)
                    Log.w(LOGTAG, "Consent update menu pressed");

                // Consent is collected through the AdMob provider, which exists in every mode.
                admobAds.presentConsentForm();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes an index from 0 to 8, the length of the three theme arrays. For theme 2 it sets
     * colorThemeBackgroundBlue on the layout, the drawable named search_rectangle_blue on the
     * search view and colorThemeFontDarkBlue on the link title, then saves 2 under the Theme key.
     */
    public void changeTheme(int selected_theme) {
        if(LOGGING)
            Log.v(LOGTAG, "MainActivity: changeTheme for theme " + selected_theme + " has been called");
        mMainLayout.setBackgroundResource(theme_backgrounds[selected_theme]);
        // getIdentifier resolves the drawable by name at runtime and returns 0 when no drawable
        // has that name.
        int search_box_id = getResources().getIdentifier(theme_search_box[selected_theme], "drawable",
                getPackageName());

        searchView.setBackgroundResource(search_box_id);

        TextView littleCureView = findViewById(R.id.little_cure_link_title_view);

        littleCureView.setTextColor(ContextCompat.getColor(this, theme_font_color[selected_theme]));

        // Write the current theme into shared preferences
        editor.putInt(SHARED_PREF_KEY_THEME, selected_theme);
        // commit is synchronous, so the chosen theme is on disk before the method returns.
        editor.commit();
    }


    /**
     * Does not call super.onBackPressed, so Back does not close the screen directly. It runs the
     * exit interstitial with the current mode, or the rate dialog when no ad is shown, and the
     * activity finishes later from onActivityResult.
     */
    public   void onBackPressed() {
        searchView.clearFocus();

        if(LOGGING)
            Log.v(LOGTAG, "MainActivity: onBackPressed, Ad provider mode: "+adProviderSelectMode);

        // Show exit interstitial and quit
        boolean bAdDisplayed = displayExitInterstitial(adProviderSelectMode);
        if(bAdDisplayed == false) {
            // Show feedback pop up
            displayRateDialog();
        }

        System.gc();
    }

    /**
     * Turns the Google account's ID token into a Firebase credential and signs in with it. Success
     * or failure is only logged, and nothing on the screen changes.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // This log line does not check LOGGING, so it prints the account id on every sign-in.
        Log.d(LOGTAG, "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            if(LOGGING)
                                Log.d(LOGTAG, "signInWithCredential:success");
                        } else {
                            if(LOGGING)
                                Log.w(LOGTAG, "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * The sign-in result returns through onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out of Firebase right away and of the Google client asynchronously; the completion
     * callback does nothing.
     */
    private void signOut() {
        mAuth.signOut();
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Like signOut, but revokes the app's Google access instead of only signing out of the Google
     * client.
     */
    private void revokeAccess() {
        mAuth.signOut();
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * The checkbox can only set bSignInDialogNotRequired to true; unticking it does not clear the
     * flag. The flag is saved in onDestroy, and the positive button starts the Google sign-in
     * flow.
     */
    private void showSignInDialog () {
        View checkBoxView = View.inflate(this, R.layout.dialog_checkbox, null);
        CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // If user has checked the check box that indicates that this dialog not be shown, set the shared preferences correctly.
                    bSignInDialogNotRequired = true;
                }
            }
        });

        checkBox.setText(R.string.dont_show_dialog_message);

        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.RegularDialog);
        builder.setMessage(getResources().getString(R.string.signin_dialog_message))
                .setTitle(getResources().getString(R.string.signin_dialog_title))
                .setView(checkBoxView);
        builder.setPositiveButton(getResources().getString(R.string.signin_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                signIn(); // Sign in the user.
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.signin_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing. This is equivalent to cancel

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Walks the view tree recursively. It gives every view except the SearchView and the
     * KeyboardView a touch listener that clears focus from the touched view. Returning false lets
     * the touch continue to the view's normal handling, so clicks still work.
     */
    public void hideKeyboardForNonSearchViews(View view){
        // Set up touch listener for non-search views
        if (!(view instanceof SearchView) && !(view instanceof KeyboardView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    view.clearFocus();
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                hideKeyboardForNonSearchViews(innerView);
            }
        }
    }

    /**
     * On HONEYCOMB and later, it keeps the current input type as raw input and makes the text
     * selectable. On earlier versions it sets TYPE_NULL and keeps the field focusable.
     */
    public static void disableSoftInputFromAppearing(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.setRawInputType(editText.getInputType());
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }
    }

    /**
     * Runtime permissions exist only from Android M on, so nothing is requested on older versions.
     * Only permissions not yet granted are collected, and they are asked for in a single request
     * with code MY_PERMISSIONS_REQUESTS.
     */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permission = new ArrayList<String>();

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED){
                permission.add(Manifest.permission.INTERNET);
            }

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                    != PackageManager.PERMISSION_GRANTED){
                permission.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED){
                permission.add(Manifest.permission.ACCESS_WIFI_STATE);
            }

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CHANGE_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED){
                permission.add(Manifest.permission.CHANGE_WIFI_STATE);
            }

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){
                permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }


            // Skips the request when every permission is already granted.
            if(permission.size() > 0){
                String[] permission_array = new String[permission.size()];
                permission_array = permission.toArray(permission_array);
                ActivityCompat.requestPermissions(this, permission_array, MY_PERMISSIONS_REQUESTS);
            }
        }
    }

    /**
     * Downloads the posts feed to posts.xml in the app's files directory while a progress dialog
     * is shown. It then reads the first post URL from the file and opens PostDisplayActivity with
     * it.
     */
    class DownloadFileFromURLForOpeningDisplay extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(LOGGING)
                Log.v(LOGTAG, "MainActivity:DownloadFileFromURL: Starting download");

            // The dialog cannot be cancelled, so it stays until onPostExecute or onDestroy
            // dismisses it.
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Get some hint to the directory where we can store the downloaded files.
                String dirPath = getFilesDir().toString();

                if(LOGGING)
                    Log.v(LOGTAG, "MainActivity:DownloadFileFromURL: Downloading file...");

                // Only the first argument is used as the feed URL.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);

                // Output stream
                downloadedFilePath = dirPath + "/posts.xml";
                if(LOGGING)
                    Log.v(LOGTAG, "MainActivity:DownloadFileFromURL: Download storage path = " + downloadedFilePath);
                OutputStream output = new FileOutputStream(downloadedFilePath);

                byte data[] = new byte[1024];

                // read returns -1 at end of stream; each pass writes only the count of bytes
                // actually read.
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

                return downloadedFilePath;
            } catch (Exception e) {
                if(LOGGING)
                    Log.e(LOGTAG, "MainActivity:DownloadFileFromURL: " + e.getMessage());
            }

            // Reached after any exception, which is logged only when LOGGING is set. onPostExecute
            // then gets null and skips parsing.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            if(LOGGING)
                Log.v(LOGTAG, "MainActivity:DownloadFileFromURL: Stored the downloaded file at " + file_url);
            // dismiss the dialog after the file was downloaded
            pDialog.dismiss();

            // Parse the downloaded file and display the first health tip post; a failed download
            // leaves no URL, which the post screen reports
            XmlPostFeedParser parser = new XmlPostFeedParser(getApplicationContext());
            if (file_url != null)
                postUrlString = parser.getFirstPostURL(file_url);

            // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once
            // instead of posting it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(LOGGING)
                        Log.v(LOGTAG, "MainActivity:DownloadFileFromURL: Displaying URL " + postUrlString);
                    Intent postDisplayIntent = new Intent(getApplicationContext(), PostDisplayActivity.class);
                    // The extra is whatever postUrlString holds at this point, which can be null.
                    postDisplayIntent.putExtra("url", postUrlString);
                    startActivity(postDisplayIntent);
                }
            });

        }

    }
}
