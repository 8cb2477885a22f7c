/*
 * Runs SplashScreen under Robolectric against a local HttpServer bound to the host and port of
 * more_apps_url, then checks that the splash hands over to UpdatedApps_Activity and that AppCache
 * receives every feed entry in order. A second test starts no server, so the read fails and only
 * the error path is seen. launch waits for the background thread by sleeping and draining the main
 * looper, since the cache is filled by a post to that looper.
 */
package com.midevex.faceedit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.midevex.faceedit.moreapps.AppCache;
import com.midevex.faceedit.moreapps.AppInfo;
import com.midevex.faceedit.moreapps.UpdatedApps_Activity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Starts the app as its host does, with the feed of stubs/feed served on the more_apps_url setting. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static Intent launch() throws InterruptedException {
        // The cache is static and outlives each test, so it is emptied before each launch.
        AppCache.updatedApps.clear();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // setup runs onCreate, which finishes the splash straight away.
        assertTrue(splash.isFinishing());
        // Waits at most 100 x 50 ms = 5 s, stopping as soon as the cache fills or the splash logs
        // an error; idling the main looper runs the posted addAll, without which the cache would
        // stay empty.
        for (int i = 0; i < 100 && AppCache.updatedApps.isEmpty() && ShadowLog.getLogsForTag("SplashScreen").isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashLoadsTheFeedAndOpensMoreApps() throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.more_apps_url));
        // Binding to the exact host and port of the resource is what lets the app's fixed URL
        // reach this server.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request path is looked up under stubs/feed; the checks below read
                // stubs/feed/apps.json, so they assume the resource URL names that file.
                byte[] body = Files.readAllBytes(Paths.get("stubs/feed", exchange.getRequestURI().getPath()));
                // The exact body length is sent so the client reads to a clean end of stream.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            Intent next = launch();
            assertEquals(UpdatedApps_Activity.class.getName(), next.getComponent().getClassName());
            JSONArray feed = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/feed/apps.json")), "UTF-8"));
            assertEquals(feed.length(), AppCache.updatedApps.size());
            for (int i = 0; i < feed.length(); i++) {
                AppInfo app = AppCache.updatedApps.get(i);
                assertEquals(feed.getJSONObject(i).getString("appName"), app.getAppName());
                assertEquals(feed.getJSONObject(i).getString("appUrl"), app.getAppUrl());
                assertEquals(feed.getJSONObject(i).getString("imgUrl"), app.getImgUrl());
            }
            // Builds the next screen from the splash's intent, and one second of looper time lets
            // its poll find the filled cache.
            UpdatedApps_Activity screen = Robolectric.buildActivity(UpdatedApps_Activity.class, next).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(feed.length(), ((GridView) screen.findViewById(R.id.gridView1)).getAdapter().getCount());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void unreadableFeedLeavesTheListEmpty() throws Exception {
        // No server is listening here, so the feed read fails, yet the list screen is still
        // opened.
        assertEquals(UpdatedApps_Activity.class.getName(), launch().getComponent().getClassName());
        assertTrue(AppCache.updatedApps.isEmpty());
        // Exactly one entry, from the catch in SplashScreen.
        assertEquals(1, ShadowLog.getLogsForTag("SplashScreen").size());
    }
}
