/*
 * Drives UpdatedApps_Activity under Robolectric by filling the static AppCache directly and
 * advancing the main looper by whole seconds. The tests cover hiding installed apps, the install
 * link, the spinner, error and retry states, stopping the poll on destroy, the toolbar back button
 * and the online-only banner. Cache and retry counter are static, so they are reset before every
 * test.
 */
package com.midevex.faceedit.moreapps;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.midevex.faceedit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdatedAppsTest {
    /**
     * Without this, entries or a retry count left by an earlier test would change what the next
     * screen shows.
     */
    @Before
    public void reset() {
        AppCache.updatedApps.clear();
        UpdatedApps_Activity.retryCount = 0;
    }

    /**
     * Each name gets a market link ending in that name, so a click can be traced back to its row,
     * and all share one image URL.
     */
    static void offer(String... names) {
        for (String name : names) {
            AppInfo app = new AppInfo();
            app.setAppName(name);
            app.setAppUrl("market://details?id=" + name);
            app.setImgUrl("http://127.0.0.1:8642/icon.png");
            AppCache.updatedApps.add(app);
        }
    }

    static UpdatedApps_Activity open() {
        return Robolectric.buildActivity(UpdatedApps_Activity.class).setup().get();
    }

    /**
     * Advances the looper clock and runs every delayed post that falls due within that many
     * seconds.
     */
    static void poll(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Builds a fresh row from the adapter, so the check does not depend on the grid having laid
     * out its children.
     */
    static View row(UpdatedApps_Activity screen, int position) {
        GridView grid = screen.findViewById(R.id.gridView1);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void listHidesInstalledAppsByLabel() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.notes";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.nonLocalizedLabel = "Notes";
        // The package name differs from the label "Notes", so hiding the entry shows the match is
        // made on the label.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        offer("Sketch", "Notes", "Frames");
        UpdatedApps_Activity screen = open();
        poll(1);
        GridView grid = screen.findViewById(R.id.gridView1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
        // Three offered minus the installed "Notes" leaves 2, and the checks below show the
        // remaining order is kept.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Sketch", ((TextView) row(screen, 0).findViewById(R.id.tv_cache_name)).getText().toString());
        assertEquals("Frames", ((TextView) row(screen, 1).findViewById(R.id.tv_cache_name)).getText().toString());
    }

    @Test
    public void installOpensTheAppsUrl() {
        offer("Sketch", "Frames");
        UpdatedApps_Activity screen = open();
        poll(1);
        // Clicking install on row 1 must start a VIEW intent carrying that row's market link.
        row(screen, 1).findViewById(R.id.installtext).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=Frames", intent.getDataString());
    }

    @Test
    public void emptyListShowsRetryAfterFifteenPollsAndGridOnceFilled() {
        UpdatedApps_Activity screen = open();
        View spinner = screen.findViewById(R.id.progressBar1), error = screen.findViewById(R.id.net_error);
        View retry = screen.findViewById(R.id.retry), grid = screen.findViewById(R.id.gridView1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // After 14 s the error is still hidden and it appears at the 15th second, so the screen
        // gives up after exactly 15 empty one-second polls.
        poll(14);
        assertEquals(View.GONE, error.getVisibility());
        poll(1);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        // Retry hides the error and shows the spinner again, and the poll resumes, so an entry
        // added afterwards shows the grid within a second.
        retry.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        offer("Sketch");
        poll(1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void closingWhileEmptyStopsThePoll() {
        // Destroyed while the list is empty; five seconds later the counter is still 0, so no poll
        // ran after destroy.
        Robolectric.buildActivity(UpdatedApps_Activity.class).setup().destroy();
        poll(5);
        assertEquals(0, UpdatedApps_Activity.retryCount);
    }

    @Test
    public void backArrowFinishes() {
        UpdatedApps_Activity screen = open();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Clicks every toolbar child instead of looking the navigation button up by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            toolbar.getChildAt(i).performClick();
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerOnlyWhenOnline() {
        UpdatedApps_Activity screen = open();
        FrameLayout banner = screen.findViewById(R.id.banner1);
        assertEquals(screen.getString(R.string.Banner_Ad_id), ((AdView) banner.getChildAt(0)).getAdUnitId());
        // The banner place is 5 dp high, e.g. 5 px at density 1.0 and 10 px at density 2.0.
        assertEquals((int) (5 * screen.getResources().getDisplayMetrics().density),
                screen.findViewById(R.id.mainbannerplace).getLayoutParams().height);
        Context app = RuntimeEnvironment.getApplication();
        // With no active network ConnectionDetector reports offline, so a screen opened afterwards
        // adds no AdView.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        banner = open().findViewById(R.id.banner1);
        assertEquals(0, banner.getChildCount());
    }
}
