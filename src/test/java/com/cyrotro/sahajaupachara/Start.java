/*
 * Launches the app as the launcher would and saves a picture of its first screen, a runnable start
 * rather than a check. It grants every permission the manifest requests, stores a posts-feed URL
 * when one is given, and finds the launcher activity through the package's launch intent instead
 * of naming a class. Once the activity is set up, made visible and the main looper drained, its
 * whole window is drawn into a bitmap and written out as a PNG.
 */
package com.cyrotro.sahajaupachara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README): launches the manifest's launcher activity as Android would, with the
 * manifest's permissions granted, and saves what its window shows as target/main-screen.png.
 * -Dposts.url=URL sets the posts feed's URL first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // requestedPermissions is filled only because GET_PERMISSIONS is asked for, so the grant
        // covers exactly what the manifest lists.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String postsUrl = System.getProperty("posts.url");
        // Stored before the activity is built, so the setting is in place when the activity reads
        // it.
        if (postsUrl != null)
            app.getSharedPreferences(MainActivity.SHARED_PREF_NAME, 0).edit()
                    .putString(MainActivity.SHARED_PREF_KEY_POSTS_URL, postsUrl).commit();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        // Resolved at run time from the launch intent, so this follows the manifest's launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the decor view is laid out at the configured screen
        // size and has a width and height to draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View v = activity.getWindow().getDecorView();
        // At w360dp-h640dp and xhdpi, density 2, the bitmap is 720 by 1280 pixels.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Made absolute so the printed path can be opened as it stands.
        File png = new File("target", "main-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png);
    }
}
