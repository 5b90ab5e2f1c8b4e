/*
 * Loads Firebase Remote Config values and acts on them: the constructor registers local defaults,
 * and checkForUpdates fetches and activates remote values. It then caches several of them in
 * string fields, picks the database source through OnDbUpdateListener and, when asked, offers an
 * app-update dialog that opens the store link. The getters parse cached or live config strings
 * into ints, so they return defaults until a fetch has been activated. The listener and context
 * are captured in the constructor, and all results of checkForUpdates arrive asynchronously in its
 * completion callback.
 */
package com.cyrotro.sahajaupachara;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigChecker {

    /**
     * Remote Config parameter names; each one gets a default in the constructor, so getString
     * returns a usable value even before any fetch.
     */
    public static final String KEY_CURRENT_VERSION = "sahaja_upachara_latest_version";
    public static final String KEY_UPDATE_URL = "sahaja_upachara_url";
    public static final String KEY_AD_PROVIDER_MODE = "sahaja_upachara_ad_provider_mode";
    public static final String KEY_DB_VERSION = "sahaja_upachara_db_version";
    public static final String KEY_UPDATE_REQUIRED = "sahaja_upachara_update_required";
    public static final String KEY_NUM_NATIVE_ADS = "num_native_ads";
    public static final String KEY_NATIVE_AD_REFRESH_INTERVAL = "native_ad_refresh_interval";
    public static final String KEY_DISPLAY_HEALTH_TIP_AT_START = "display_health_tip_at_start";



    /**
     * Ad provider codes: 0 Google, 1 Facebook, 2 both; the Facebook code becomes the default mode
     * string "1" below.
     */
    private final int AD_SELECT_MODE_AD_PROVIDER_GOOGLE = 0x00;
    private final int AD_SELECT_MODE_AD_PROVIDER_FACEBOOK = 0x01;
    private final int AD_SELECT_MODE_AD_PROVIDER_BOTH =0x02;


    private String PLAYSTORE_APP_URL = "https://play.google.com/store/apps/details?id=com.cyrotro.sahajaupachara";
    private String PLAYSTORE_APP_VERSION = "1.0";
    private String APP_DB_VERSION = "1";
    private String AD_PROVIDER_MODE = String.valueOf(AD_SELECT_MODE_AD_PROVIDER_FACEBOOK);

    Context _context;
    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    private OnDbUpdateListener mOnDbUpdateListener;

    /**
     * Cached copies of config strings. They start at the same values as the defaults and are
     * overwritten only after a successful fetch and activate. The int getters parse them, so a
     * non-numeric remote value makes Integer.valueOf throw NumberFormatException.
     */
    private String adProviderMode = AD_PROVIDER_MODE;
    private String dbVersion = APP_DB_VERSION;
    private String numNativeAds = "3";
    private String nativeAdRefreshInterval = "45";
    private String displayHealthTipAtStart = "1";

    public interface OnDbUpdateListener {
        public void UseDbFromAssets();
        public void UseDbFromLocalDownloadedFile(String downloadDBFilePath);
    }


    /**
     * Builds the default map from the installed version name, the store URL and fixed values, and
     * hands it to setDefaultsAsync without waiting. Because the default for the latest-version key
     * is the installed version, a config with no remote value for it never triggers the update
     * dialog.
     */
    public RemoteConfigChecker(Context context, OnDbUpdateListener mOnDbUpdateListener) {
        _context = context;

            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            Map<String, Object> defaultConfigMap = new HashMap<>();
            defaultConfigMap.put(KEY_UPDATE_REQUIRED, false);
            defaultConfigMap.put(KEY_CURRENT_VERSION, getAppVersion(_context));
            defaultConfigMap.put(KEY_UPDATE_URL, PLAYSTORE_APP_URL);
            defaultConfigMap.put(KEY_DB_VERSION, APP_DB_VERSION);
            defaultConfigMap.put(KEY_AD_PROVIDER_MODE, AD_PROVIDER_MODE);
            defaultConfigMap.put(KEY_NUM_NATIVE_ADS, "3");
            defaultConfigMap.put(KEY_NATIVE_AD_REFRESH_INTERVAL, "45");
            defaultConfigMap.put(KEY_DISPLAY_HEALTH_TIP_AT_START, "1");
            mFirebaseRemoteConfig.setDefaultsAsync(defaultConfigMap);

        this.mOnDbUpdateListener = mOnDbUpdateListener;
    }

    /**
     * Fetches with a 60-second minimum interval, activates, then reads the values in the
     * completion callback. If fetch or activate fails, the task is unsuccessful: nothing is
     * cached, no listener call is made and no dialog is shown. The listener is called only when
     * firebaseDownloader is non-null, and the dialog is shown only when bCheckForAppVersion is
     * true.
     */
    public void checkForUpdates(final FirebaseDownloader firebaseDownloader, final FirebaseUser firebaseUser, final boolean bCheckForAppVersion) {
        if(mFirebaseRemoteConfig == null) return;
        mFirebaseRemoteConfig.fetch(60) // fetch every minutes
                .onSuccessTask(new SuccessContinuation<Void, Boolean>() {
                    @NonNull
                    @Override
                    public Task<Boolean> then(Void unused) {
                        // Fetched values apply only once they are activated
                        return mFirebaseRemoteConfig.activate();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            if(MainActivity.LOGGING) Log.v(MainActivity.LOGTAG,"RemoteConfigChecker: Remote config is fetched.");
                            // This second fetch is not awaited; the values read below come from
                            // the configuration activated above.
                            mFirebaseRemoteConfig.fetch();
                            final String remoteVersion = mFirebaseRemoteConfig.getString(KEY_CURRENT_VERSION);
                            final String appVersion = getAppVersion(_context);
                            final String updateUrl = mFirebaseRemoteConfig.getString(KEY_UPDATE_URL);
                            adProviderMode = mFirebaseRemoteConfig.getString(KEY_AD_PROVIDER_MODE);
                            dbVersion = mFirebaseRemoteConfig.getString(KEY_DB_VERSION);
                            numNativeAds = mFirebaseRemoteConfig.getString(KEY_NUM_NATIVE_ADS);
                            nativeAdRefreshInterval = mFirebaseRemoteConfig.getString(KEY_NATIVE_AD_REFRESH_INTERVAL);
                            displayHealthTipAtStart = mFirebaseRemoteConfig.getString(KEY_DISPLAY_HEALTH_TIP_AT_START);
                            if(MainActivity.LOGGING) Log.v(MainActivity.LOGTAG,
                                    "RemoteConfigChecker:"
                                            + "\n" + KEY_CURRENT_VERSION + "=" + remoteVersion
                                            + "\n" + KEY_UPDATE_URL + "=" + updateUrl
                                            + "\n" + KEY_AD_PROVIDER_MODE + "=" + adProviderMode
                                            + "\n" + KEY_DB_VERSION + "="+ dbVersion
                                            + "\n" + KEY_NUM_NATIVE_ADS + "=" + numNativeAds
                                            + "\n" + KEY_NATIVE_AD_REFRESH_INTERVAL + "=" + nativeAdRefreshInterval
                                            + "\n" + KEY_DISPLAY_HEALTH_TIP_AT_START + "=" +displayHealthTipAtStart
                                            + "\n"
                            );
                            if(firebaseDownloader != null){
                                // A null path asks for the version of the database bundled in
                                // assets, as the log below labels it; the downloaded file's
                                // version is read from the downloader's download path.
                                int assetDbVersion =  firebaseDownloader.getLocalFileDBVersion(null);
                                String downloadDBFilePath = firebaseDownloader.getDownloadDBFilePath();
                                int localDWDBVersion = firebaseDownloader.getLocalFileDBVersion(downloadDBFilePath);
                                int remoteDbVersion = getDbVersion();
                                if(MainActivity.LOGGING) Log.v(MainActivity.LOGTAG,"RemoteConfigChecker: DB Versions: \nRemote Config DB Version = " + remoteDbVersion + "\n Asset DB Version = " + assetDbVersion + "\n Already Downloaded DB Version = " + localDWDBVersion);
                                // Source choice, in order: no signed-in user uses assets; a remote
                                // version newer than the assets uses the downloaded file,
                                // downloading first if the local copy is older; otherwise assets.
                                // Example: remote 3, asset 2, downloaded 2 starts a download, then
                                // points to the download path; remote 3, downloaded 3 skips the
                                // download; remote 2, asset 2 uses assets.
                                if(firebaseUser == null){
                                    // User is not logged in, so should not download, directly use asset DB
                                    mOnDbUpdateListener.UseDbFromAssets();
                                    }
                                else if(remoteDbVersion > assetDbVersion){
                                    if(remoteDbVersion > localDWDBVersion){
                                        firebaseDownloader.downloadDbFile(MainActivity.language);
                                        mOnDbUpdateListener.UseDbFromLocalDownloadedFile(downloadDBFilePath);
                                    }else{
                                        mOnDbUpdateListener.UseDbFromLocalDownloadedFile(downloadDBFilePath);
                                    }
                                }
                                else{
                                    mOnDbUpdateListener.UseDbFromAssets();
                                }
                            }
                            // Any difference between the stripped installed version and the remote
                            // string shows the dialog, whether the remote is newer or older. For
                            // example, installed "1.2-beta" becomes "1.2", so remote "1.2" shows
                            // nothing and remote "1.3" shows the dialog.
                            if (bCheckForAppVersion && !TextUtils.equals(appVersion, remoteVersion)){
                                showAppUpdateDialog(updateUrl);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the dialog on _context, so the context given to the constructor must be able to show
     * a window, such as an Activity. The positive button opens updateUrl; the negative one only
     * dismisses.
     */
    private void showAppUpdateDialog(final String updateUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_context,R.style.RegularDialog);
        builder.setMessage(_context.getResources().getString(R.string.rcfg_dialog_message))
                .setTitle(_context.getResources().getString(R.string.rcfg_dialog_title));
        builder.setPositiveButton(_context.getResources().getString(R.string.rcfg_dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                redirectStore(updateUrl);
            }
        });
        builder.setNegativeButton(_context.getResources().getString(R.string.rcfg_dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // NEW_TASK lets startActivity succeed even when _context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(intent);
    }

    /**
     * Returns the installed versionName with letters and hyphens removed, or an empty string if
     * the package lookup fails.
     */
    private String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            // strip letters and hyphens from the version name
            version = version.replaceAll("[a-zA-Z]|-","");
        } catch (PackageManager.NameNotFoundException e) {
            if(MainActivity.LOGGING) Log.e(MainActivity.LOGTAG,e.getMessage());
        }
        if(MainActivity.LOGGING) Log.v(MainActivity.LOGTAG,"RemoteConfigChecker: App Version = " + version);
        return version;
    }

    /**
     * Reads the live config rather than the cached adProviderMode field, so it returns the
     * registered default before activation.
     */
    public int getAdProviderMode() {
        return Integer.valueOf(mFirebaseRemoteConfig.getString(KEY_AD_PROVIDER_MODE));
    }

    /**
     * Parses the cached string; before a successful fetch this is the default "1".
     */
    public int getDbVersion() {
        return Integer.valueOf(dbVersion);
    }

    public int getNumNativeAds() {
        return Integer.valueOf(numNativeAds);
    }

    public int getNativeAdRefreshInterval() {return Integer.valueOf(nativeAdRefreshInterval);}

    /**
     * Like getAdProviderMode, this reads the live config value, so the default "1" is returned
     * until a remote value is activated.
     */
    public int displayTipsAtStart() {return Integer.valueOf(mFirebaseRemoteConfig.getString(KEY_DISPLAY_HEALTH_TIP_AT_START));}
}
