/*
 * Robolectric tests of the health tips: the tips list, opening a post, the tip shown at start, and
 * what happens when the feed fails or its screens are left early. Before each test a JDK
 * HttpServer on a free loopback port serves files from stubs/feed, and the posts-feed setting is
 * pointed at it; the server stops after the test. The feed is fetched off the main thread, so
 * tests alternate short sleeps with draining the main looper until a result appears or a bound
 * runs out. Network permissions are granted only in tests that need the tip at start.
 */
package com.cyrotro.sahajaupachara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Health tips, with stubs/feed served on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {
    /**
     * Replaced in every test, since each one gets a new server.
     */
    private HttpServer server;

    @Before
    public void serveFeed() throws Exception {
        // Port 0 lets the system choose a free port; the port actually bound is read back when the
        // feed URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under stubs/feed, so /health_tips_posts_odia.xml maps
            // to stubs/feed/health_tips_posts_odia.xml.
            File f = new File("stubs/feed", exchange.getRequestURI().getPath());
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A missing file answers 404; a length of -1 tells HttpServer there is no body, since
            // 0 would mean a chunked one.
            exchange.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response so the client's read completes.
            exchange.close();
        });
        server.start();
        // Every test starts with the feed served normally; tests that need a failure point it
        // elsewhere afterwards.
        setFeed("http://localhost:" + server.getAddress().getPort() + "/health_tips_posts_odia.xml");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Points the posts-feed setting at this URL (CloudTest uses it too). */
    static void setFeed(String url) {
        // commit writes before returning, so the next activity built already reads the new URL.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARED_PREF_NAME, 0).edit()
                .putString(MainActivity.SHARED_PREF_KEY_POSTS_URL, url).commit();
    }

    /** Grants the network permissions that MainActivity checks before the tip at start (CloudTest uses it too). */
    static void grantNetwork() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /** Idles the main looper until the activity starts another one (an AsyncTask ends on the main looper). */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, give the background download time to
        // finish and post its result.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // MainActivity's permission request is skipped, so only an activity started by the
            // finished download is returned.
            if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) return next;
            Thread.sleep(25);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void tipsMenuListsTheFeedAndOpensAPost() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.tips_menu));
        Intent tips = shadowOf(main).getNextStartedActivity();
        PostActivity posts = Robolectric.buildActivity(PostActivity.class, tips).setup().get();
        ListView list = posts.getListView();
        // The adapter is set only after the feed has been fetched and parsed, so the loop waits up
        // to about five seconds for it.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The served feed holds three posts; row 1 is the second.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("ସକାଳେ ଚାଲନ୍ତୁ", ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent post = shadowOf(posts).getNextStartedActivity();
        // The link comes from the feed file's contents, not from the test server's address, which
        // is why it names port 8000.
        assertEquals("http://localhost:8000/tip2.html", post.getStringExtra("url"));
        PostDisplayActivity display = Robolectric.buildActivity(PostDisplayActivity.class, post).setup().get();
        // The display screen loads that URL into its WebView and shows its banner with one child
        // view.
        assertEquals("http://localhost:8000/tip2.html", shadowOf((android.webkit.WebView) display.findViewById(R.id.post_web_view)).getLastLoadedUrl());
        FrameLayout banner = display.findViewById(R.id.ad_container_view_post);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void firstTipOpensAtStartOnlyWithPermissions() throws Exception {
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without network permissions the start only asks for them; the second read being null
        // shows no tip screen follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(denied).getNextStartedActivity().getAction());
        assertNull(shadowOf(denied).getNextStartedActivity());

        grantNetwork();
        // Once granted, a fresh start downloads the feed and opens its first post directly.
        Intent first = awaitStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(PostDisplayActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("http://localhost:8000/tip1.html", first.getStringExtra("url"));

        // The feed can't be had: the post screen says so and closes
        setFeed("http://localhost:" + server.getAddress().getPort() + "/missing.xml");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent none = awaitStarted(main);
        // Here the feed can't be fetched, yet a display screen is still started, only with no url
        // extra.
        assertNull(none.getStringExtra("url"));
        PostDisplayActivity display = Robolectric.buildActivity(PostDisplayActivity.class, none).setup().get();
        assertEquals("URL not found", ShadowToast.getTextOfLatestToast());
        assertTrue(display.isFinishing());
        // Only the post screen closes; the main screen stays open.
        assertTrue(!main.isFinishing());
    }

    @Test
    public void failedOrLeftDownloadsListAndOpenNothing() throws Exception {
        // The feed can't be had: the list says so
        setFeed("http://localhost:" + server.getAddress().getPort() + "/missing.xml");
        PostActivity posts = Robolectric.buildActivity(PostActivity.class).setup().get();
        // The failure shows up as a toast, so the loop waits for one; the list never gets an
        // adapter.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Health tips could not be downloaded", ShadowToast.getTextOfLatestToast());
        assertNull(posts.getListAdapter());

        // Both screens are left while the feed is still on its way
        CountDownLatch release = new CountDownLatch(1);
        // HttpServer picks the longest matching context, so /held.xml overrides the catch-all;
        // each request waits for the latch or ten seconds, keeping the download in progress while
        // both screens are destroyed.
        server.createContext("/held.xml", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = Files.readAllBytes(new File("stubs/feed/health_tips_posts_odia.xml").toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        setFeed("http://localhost:" + server.getAddress().getPort() + "/held.xml");
        grantNetwork();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the permission request so the later null check concerns only what the held
        // download might start.
        shadowOf(main.get()).clearNextStartedActivities(); // the permission request
        ActivityController<PostActivity> list = Robolectric.buildActivity(PostActivity.class).setup();
        main.destroy();
        list.destroy();
        // No progress dialog may still be showing once its screens are destroyed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(!(d instanceof ProgressDialog) || !d.isShowing());
        }
        // Releasing the latch lets the held response finish; the loop then gives its result about
        // one second, 40 rounds of 25 ms, to arrive.
        release.countDown();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The late result must neither start a post screen from the destroyed main activity nor
        // fill the destroyed list.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertNull(list.get().getListAdapter());
    }
}
