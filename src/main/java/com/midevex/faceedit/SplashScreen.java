/*
 * Starts a background thread that downloads a JSON array from the more_apps_url string resource,
 * turns each entry into an AppInfo, and posts the finished list to the main thread, where it is
 * appended to AppCache.updatedApps. The activity does not wait for this thread: it opens
 * UpdatedApps_Activity and finishes itself at once, so the list can fill after that screen is
 * already showing. A failed read logs one error under the tag SplashScreen and leaves the cache as
 * it was.
 */
package com.midevex.faceedit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.midevex.faceedit.moreapps.AppCache;
import com.midevex.faceedit.moreapps.AppInfo;
import com.midevex.faceedit.moreapps.UpdatedApps_Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

public class SplashScreen extends Activity {
	/**
	 * Made while the activity is built on the main thread, so this handler runs posted work on the
	 * main looper.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String feedUrl = getString(R.string.more_apps_url);
		// Loads the more-apps feed in the background; UpdatedApps_Activity polls AppCache for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<AppInfo> apps = new ArrayList<>();
				try (InputStream in = new URL(feedUrl).openStream()) {
					// The "\\A" delimiter makes next() return the whole stream as one token, while
					// an empty body throws and lands in the catch below.
					JSONArray feed = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					for (int i = 0; i < feed.length(); i++) {
						JSONObject item = feed.getJSONObject(i);
						AppInfo info = new AppInfo();
						// A missing key throws for that entry, and the catch then drops the whole
						// feed, not just that entry.
						info.setAppName(item.getString("appName"));
						info.setAppUrl(item.getString("appUrl"));
						info.setImgUrl(item.getString("imgUrl"));
						apps.add(info);
					}
				} catch (Exception e) {
					Log.e("SplashScreen", "more apps feed not read: " + e);
					// Returning here skips the post, so entries parsed before the failure never
					// reach the cache.
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, so the shared list is only changed there.
						AppCache.updatedApps.addAll(apps);
					}
				});
			}
		}).start();
		startActivity(new Intent(this, UpdatedApps_Activity.class));
		finish();
	}

	/**
	 * Uses the system display density and truncates, e.g. 5 dp at density 2.0 gives 10 px, and 3
	 * dp at 1.5 gives 4 px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
