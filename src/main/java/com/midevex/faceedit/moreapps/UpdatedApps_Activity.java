/*
 * Shows a grid of apps from the shared AppCache.updatedApps list, leaving out any whose name
 * equals the label of an installed non-system app. onCreate posts updateRunnable after one second,
 * and the runnable then polls once a second until the list is non-empty. At that point it filters
 * the list in place, builds a GridAdapter over it and shows the grid. After 15 empty polls it
 * shows an error and retry view but keeps polling. The adapter reads the shared list by position
 * on every bind, and each cell's install button opens that app's URL.
 */
package com.midevex.faceedit.moreapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midevex.faceedit.R;
import com.midevex.faceedit.SplashScreen;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class UpdatedApps_Activity extends AppCompatActivity {
	/**
	 * Set to this activity in onCreate; the adapter uses it to inflate cells and to start Glide
	 * loads.
	 */
	public static Context appContext;
	GridView gridView;
	public GridAdapter adapter;
	public static int lastPosition = -1;
	public static boolean isLoaded;
	Toolbar toolbar;

	/**
	 * Static, so the count of empty polls carries over between instances of this screen.
	 */
	public static int retryCount;
	Handler handler = new Handler();

	// internet connectivity
	ConnectionDetector connectionDetector;

	boolean isOnline;

	ArrayList<String> installedAppNames = new ArrayList<>();
	/**
	 * Keeps one cell's views in the cell's tag, so a recycled cell skips the findViewById lookups.
	 */
	private class GridItemHolder {
		ImageView icon;
		TextView nameView;
		TextView labelView;
		RelativeLayout textLayout;
		CardView cardView;
		Button installButton;

	}

	int screenWidth;
	int screenHeight;

	private ProgressBar progressBar;
	TextView errorText;
	RelativeLayout retryLayout;


	/**
	 * Runs on the main thread through handler, so it can touch views directly.
	 */
	private final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			if (AppCache.updatedApps.size() > 0) {
				ArrayList<AppInfo> finalList = new ArrayList<>();

				progressBar.setVisibility(View.GONE);

				// Rebuilt on each successful poll, so apps installed since the last visit are
				// excluded too.
				installedAppNames = getNonSystemAppLabels();
				for (int j = 0; j < AppCache.updatedApps.size(); j++) {
					String appName = AppCache.updatedApps.get(j).getAppName();
					// The match is exact and case-sensitive, so "Face Edit" and "face edit" count
					// as different names.
					if (!installedAppNames.contains(appName)) {
						finalList.add(AppCache.updatedApps.get(j));
					}
				}

				// The shared list is replaced in place, so the adapter (which reads AppCache
				// directly) sees the filtered entries, and later visits start from this filtered
				// list.
				AppCache.updatedApps.clear();
				AppCache.updatedApps.addAll(finalList);

				Log.e("  Size  ", "   Utils.updatedAppsList.size()   " + AppCache.updatedApps.size());
				adapter = new GridAdapter();
				gridView.setAdapter(adapter);
				gridView.setVisibility(View.VISIBLE);
				errorText.setVisibility(View.GONE);

				retryLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				// The success branch does not repost, so polling stops here.
				handler.removeCallbacks(updateRunnable);
			} else {
				++retryCount;
				// Reached after 15 empty polls at one-second spacing, about 15 seconds; the
				// counter resets so the next error shows after another 15.
				if (retryCount == 15) {
					retryCount = 0;
					progressBar.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
					retryLayout.setVisibility(View.VISIBLE);
					handler.removeCallbacks(updateRunnable);
				}
				// Reposts on every empty poll, including right after the error view appears, so a
				// list that fills later still replaces the error with the grid.
				handler.postDelayed(updateRunnable, 1000);
			}
		}
	};

	/**
	 * An app counts as a system app when the FLAG_SYSTEM bit is set in its application flags.
	 */
	private boolean isSystemApp(PackageInfo packageInfo) {
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	/**
	 * Loads each non-system package's label, icon, package name and source path, but only the
	 * label goes into the result, in the order getInstalledPackages returns them.
	 */
	private ArrayList<String> getNonSystemAppLabels() { //returns String ArrayList of the labels of installed non-system apps
		Bitmap icon = null;
		ArrayList<String> labels = new ArrayList<String>();
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < packages.size(); i++) {
			PackageInfo p = packages.get(i);

			if (!isSystemApp(p)) {
				String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
				Drawable iconDrawable = p.applicationInfo.loadIcon(getPackageManager());
				icon = iconDrawable instanceof BitmapDrawable ? ((BitmapDrawable) iconDrawable).getBitmap() : null;
				String packageName = p.packageName;
				String fpath = p.applicationInfo.publicSourceDir;
				Log.e("       PackageName   ", " info  " + packageName);
				labels.add(appName);
			}
		}
		return labels;
	}

	private void loadBannerAd() {
		try {
			RelativeLayout mainbannerplace = findViewById(R.id.mainbannerplace);
			ViewGroup.LayoutParams bannerPlaceParams = mainbannerplace.getLayoutParams();
			// The banner container's height is set to SplashScreen.dpToPx(5).
			bannerPlaceParams.height = SplashScreen.dpToPx(5);

			AdView mAdView = new AdView(UpdatedApps_Activity.this);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId(getResources().getString(R.string.Banner_Ad_id));
			FrameLayout bannerplace = findViewById(R.id.banner1);
			// Clearing the slot first keeps a single ad view when onResume runs more than once.
			bannerplace.removeAllViews();
			bannerplace.addView(mAdView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} catch (Exception e) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("onCreate", "onCreate");
		setContentView(R.layout.image_layout1);
		toolbar = findViewById(R.id.toolbar);
		connectionDetector = new ConnectionDetector(this);
		// Connectivity is checked once here; onResume relies on this stored value and does not
		// check again.
		isOnline = connectionDetector.isConnectingToInternet();
		// Must be set before the first poll, because the adapter inflates cells with this context.
		appContext = this;
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdatedApps_Activity.this.finish();
			}
		});

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		gridView = findViewById(R.id.gridView1);
		gridView.setVisibility(View.GONE);
		errorText =  findViewById(R.id.net_error);

		progressBar = findViewById(R.id.progressBar1);
		// The spinner shows only when no apps are cached yet.
		if (AppCache.updatedApps.size() > 0) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
		errorText.setVisibility(View.GONE);

		retryLayout =  findViewById(R.id.retry);

		ViewGroup.LayoutParams popupParams = retryLayout.getLayoutParams();
		// On a 1080x1920 screen this gives 540 - 135 = 405 px wide and 1920 / 12 = 160 px high.
		popupParams.width = screenWidth / 2 - screenWidth / 8;
		popupParams.height = screenHeight / 12;

		retryLayout.setVisibility(View.GONE);

		retryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry only swaps the visible views; the handler is still polling and decides
				// what is shown next.
				errorText.setVisibility(View.GONE);
				retryLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		// The first poll comes one second after creation even when the list is already filled.
		handler.postDelayed(updateRunnable, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isOnline) {
			loadBannerAd();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending poll so it cannot touch the views of a destroyed activity.
		handler.removeCallbacks(updateRunnable);
	}


	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the shared list's current size, so the grid reflects whatever
			// AppCache.updatedApps holds when it lays out.
			return AppCache.updatedApps.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the AppInfo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;
			// Cells are sized once at inflation; recycled cells keep these sizes.
			if (convertView == null) {
				convertView = View.inflate(appContext, R.layout.appmanagergriditms, null);
				holder = new UpdatedApps_Activity.GridItemHolder();

				holder.cardView = convertView.findViewById(R.id.cardapp);
				ViewGroup.LayoutParams cardlayoutParams = holder.cardView.getLayoutParams();
				cardlayoutParams.width = screenWidth;
				// On a 1920 px tall screen the card is (int)(1920 / 7.7) = 249 px high.
				cardlayoutParams.height = (int) (screenHeight / 7.7);

				holder.textLayout = convertView.findViewById(R.id.appstextrelative);
				holder.textLayout.getLayoutParams().width = screenWidth;

				holder.icon = convertView.findViewById(R.id.iv_cache_icon);
				ViewGroup.LayoutParams iconParams = holder.icon.getLayoutParams();
				// On a 1080 px wide screen the icon is (int)(1080 / 3.2) = 337 px square, and the
				// install button below gets 1080 / 8 = 135 px width.
				iconParams.width = (int) (screenWidth / 3.2);
				iconParams.height = (int) (screenWidth / 3.2);

				holder.nameView = convertView.findViewById(R.id.tv_cache_name);
				holder.nameView.setTextColor(Color.BLACK);

				holder.installButton = convertView.findViewById(R.id.installtext);
				holder.installButton.getLayoutParams().width = screenWidth / 8;

				holder.labelView = convertView.findViewById(R.id.labelText);

				convertView.setTag(holder);

			} else {
				holder = (GridItemHolder) convertView.getTag();
			}

			// Each entry needs a non-null image URL here; Glide shows the stub while loading and
			// the launcher icon if the load fails.
			Glide.with(appContext).load(AppCache.updatedApps.get(position).getImgUrl().toString())
					.placeholder(R.drawable.ic_stub)
					.error(R.mipmap.ic_launcher)
					.into(holder.icon);
			holder.nameView.setText(AppCache.updatedApps.get(position).getAppName());
			holder.labelView.setText(AppCache.updatedApps.get(position).getLabel());
			// The listener is set on every bind because the cell may be recycled from another
			// position; it captures this position.
			holder.installButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppCache.updatedApps.get(position).getAppUrl()));
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
}
