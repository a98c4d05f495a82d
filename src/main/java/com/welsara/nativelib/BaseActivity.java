/*
 * Lists videos in a screen that each app subclasses: subclasses supply the asset path, main class
 * and app id, and may override the banner type, data version, style and offer-wall interval.
 * onCreate applies the style's layout, picks a banner and loads the videos from the database,
 * re-parsing the asset file when the saved version is older than getVersion() or the database
 * returns nothing. Each search edit filters accent- and space-stripped lowercase names and
 * rebuilds the adapter. Taps, popup-menu choices and local broadcasts all work on the shared
 * mListVideoData and mAdapter; a video opens in the YouTube app when it is installed, else in the
 * in-app player.
 */
package com.welsara.nativelib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.welsara.adview.AdsLayout;
import com.welsara.adview.CustomAdsListener;
import com.welsara.checkpackagename.CheckPackageNameHelper;
import com.welsara.loadingdialog.LoadingDialog;
import com.welsara.log.Log;
import com.welsara.nativelib.db.VideoData;
import com.welsara.nativelib.db.VideoDataSource;
import com.welsara.nativelib.parser.EpisodeParser;
import com.welsara.nativelib.style.StyleOne;
import com.welsara.nativelib.style.StyleThree;
import com.welsara.nativelib.style.StyleTwo;
import com.welsara.nativelib.style.Styles;
import com.welsara.nativelibfilm.R;
import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.banner.Banner;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends BaseAdsActivity {

	/**
	 * version - get this when you upgrade json file
	 */
	public final static String PREF_LAST_VERSION = "nativelibfilm.last_version";

	private ListView mListView;
	/**
	 * Replaced on every filter and load; click, menu and broadcast handlers read positions from
	 * whichever adapter is current, so positions refer to the possibly filtered list.
	 */
	private VideoAdapter mAdapter;
	private EditText mTextSearch;

	public static enum STYLE {
		ONE, 
		TWO, 
		THREE
	}

	/**
	 * Built by getStyleClass on first call and then kept, so getStyles() decides the style once
	 * per activity.
	 */
	private Styles mStyles;

	public static enum TYPE_ADS_BANNER {
		ADMOB, 
		STARTAPP
	}

	public abstract String getAssetFilePath();

	public abstract Class getMainClassName();
	
	/**
	 * For ADMOB, setupAdsBanner shows the AdsLayout and hides the StartApp banner; any other value
	 * does the reverse.
	 */
	public TYPE_ADS_BANNER usingTypeAdsBanner() {
		return TYPE_ADS_BANNER.ADMOB;
	}

	/**
	 * Compared against the saved version, which defaults to 1 when unset, so leaving this at 1
	 * never clears the database; raising it to 2 makes the next load wipe the table and re-parse
	 * the asset.
	 */
	public int getVersion() {
		return 1;
	}

	public STYLE getStyles() {
		return STYLE.TWO;
	}

	/**
	 * Maps getStyles() to StyleOne, StyleTwo or StyleThree; if getStyles() returns null, nothing
	 * is built and null is returned.
	 */
	public final Styles getStyleClass() {
		if (mStyles == null) {
			STYLE style = getStyles();
			if (style == STYLE.ONE) {
				mStyles = new StyleOne();
			} else if (style == STYLE.TWO) {
				mStyles = new StyleTwo();
			} else if (style == STYLE.THREE) {
				mStyles = new StyleThree();
			}
		}
		return mStyles;
	}

	private AsyncYoutubeThumbLoader mThumbLoader;

	/**
	 * One thumbnail loader for the screen, built on first use and shared by every adapter that a
	 * search or reload makes, so its memory cache and YouTube loader outlive each of them.
	 */
	final AsyncYoutubeThumbLoader getThumbLoader() {
		if (mThumbLoader == null) {
			mThumbLoader = new AsyncYoutubeThumbLoader(new YouTubeThumbnailView(this),
					new AsyncYoutubeThumbLoader.AsyncYoutubeThumbLoaderListner() {

						@Override
						public void onThumbLoaded(String videoId, String cacheFile, Bitmap bitmap) {
							// Each finished thumbnail redraws the current adapter so rows that
							// were waiting for it show it.
							mAdapter.notifyDataSetChanged();
						}
					});
		}
		return mThumbLoader;
	}

	/**
	 * Zero or a negative value turns the offer wall off; a positive n shows it on every n-th
	 * tapped item, see mOnItemClicked.
	 */
	public int getNumberShowOfferWall() {
		return -1;
	}

	/**
	 * getPreferences is private to this activity class; an unset value counts as version 1.
	 */
	private boolean isUpgradeJsonFile() {
		SharedPreferences prefers = getPreferences(Context.MODE_PRIVATE);
		int versionCache = prefers.getInt(PREF_LAST_VERSION, 1);
		return versionCache < getVersion();
	}

	/**
	 * Search relies on java.text.Normalizer, available from API 9; below that the search layout is
	 * hidden and mTextSearch stays null.
	 */
	protected boolean supportSearch() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	protected abstract long getAppId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check package name
		CheckPackageNameHelper appCheck = new CheckPackageNameHelper(getAppId());
		appCheck.startCheck(this);

		// Fixes the media cache folder before any thumbnail is read or written; later calls keep
		// the first folder.
		Cache.initCache(this);
		Styles styles = getStyleClass();

		// Must run before setupAdsBanner() and every findViewById below, which read views from
		// this layout.
		setContentView(styles.mainLayoutResId);
		// shows a custom search box directly from your activity
		StartAppSearch.showSearchBox(this, true);

		setupAdsBanner();

		// setup list
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(mOnItemClicked);

		// Fills mListVideoData and sets the first adapter before search is wired, so filtering
		// always has a list to work on.
		loadVideoDataFromDB();

		if (!supportSearch()) {
			findViewById(R.id.layoutSearch).setVisibility(View.GONE);
		} else {

			mTextSearch = (EditText) findViewById(R.id.textSearch);
			mTextSearch.clearFocus();
			mTextSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					String textFilter = s.toString();
					// Each edit filters the full list again, so deleting characters widens the
					// result back out.
					filter(textFilter);
				}
			});
		}
		// Gives focus to the list rather than the search box at start-up.
		mListView.requestFocus();
	}

	/**
	 * For ADMOB a non-cancelable loading dialog stays up until the AdsLayout reports a shown ad;
	 * in both branches only one of the two banners stays visible.
	 */
	private void setupAdsBanner() {
		TYPE_ADS_BANNER typeAds = usingTypeAdsBanner();
		if (typeAds == TYPE_ADS_BANNER.ADMOB) {
			final LoadingDialog loadingDialog = LoadingDialog
					.createAndShow(this);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);

			AdsLayout adsLayout = (AdsLayout)findViewById(R.id.adsLayout);
			adsLayout.setAdsListener(new CustomAdsListener() {

				@Override
				public void onShowAds() {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			});
			adsLayout.setVisibility(View.VISIBLE);

			Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner);
			startAppBanner.hideBanner();
		} else {
			findViewById(R.id.adsLayout).setVisibility(View.GONE);
			Banner startAppBanner = (Banner) findViewById(R.id.startAppBanner);
			startAppBanner.showBanner();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Hides the soft keyboard for the view's window and drops the view's focus.
	 */
	private void hideKeyboard(final EditText v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		v.clearFocus();
	}

	/**
	 * Does nothing when no videos are loaded. An empty filter shows the full list itself;
	 * otherwise a video matches when its normalized name contains the normalized query, e.g. "Tom
	 * J" becomes "tomj" and matches "Tom Jones" as "tomjones".
	 */
	private void filter(String textFilter) {
		if (mListVideoData == null || mListVideoData.isEmpty())
			return;
		List<VideoData> listVideoFiltered = new ArrayList<VideoData>();
		if (textFilter == null || textFilter.length() == 0) {
			listVideoFiltered = mListVideoData;
		} else {
			String filterKey = removeAccentAndSpace(textFilter);
			for (VideoData videoData : mListVideoData) {
				String name = removeAccentAndSpace(videoData.name);
				if (name.contains(filterKey))
					listVideoFiltered.add(videoData);
			}
		}
		mAdapter = new VideoAdapter(this, listVideoFiltered);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * NFD splits an accented letter into a base letter plus a combining mark, and the non-ASCII
	 * filter drops the mark: "Écran" gives "Ecran" and then "ecran". Letters with no ASCII base
	 * are dropped entirely. Locale.US keeps lowercasing the same on every device locale.
	 */
	@SuppressLint("DefaultLocale")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private String removeAccentAndSpace(String input) {
		String withoutAccents = Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
		String withoutSpaces = withoutAccents.replace(" ", "");
		return withoutSpaces.toLowerCase(Locale.US);
	}

	/**
	 * Full, unfiltered list; filter, delete and the update broadcast work on it, while mAdapter
	 * may hold a filtered subset.
	 */
	private List<VideoData> mListVideoData;

	/**
	 * 1) First load old video in Database 2) First call or refresh we parser
	 * videos form json file asset
	 */
	private void loadVideoDataFromDB() {
		VideoDataSource datasource = new VideoDataSource(this);
		datasource.open();
		// On an upgrade the new version is saved first and the table emptied, so the asset is
		// parsed below whenever the list is still empty.
		if (isUpgradeJsonFile()) {
			SharedPreferences prefers = getPreferences(Context.MODE_PRIVATE);
			prefers.edit().putInt(PREF_LAST_VERSION, getVersion()).commit();
			datasource.deleteAllData();
		} else {
			mListVideoData = datasource.getAllVideoData();
		}

		datasource.close();
		// we call parser with first time
		if (mListVideoData == null || mListVideoData.size() == 0) {
			Log.i("call parser");
			EpisodeParser parser = new EpisodeParser(this, getAssetFilePath());
			mListVideoData = parser.parse();
			// Parsed videos are written to the database so later loads read them from there.
			parser.commitListDataToDB(mListVideoData);
		}
		Log.i("NativeLibFilm", "list video data : " + mListVideoData.toString());
		onLoadedVideoFromDB();
	}

	/**
	 * Runs at the end of every load, including RELOAD_DATA broadcasts, and sets the full list
	 * without reapplying any search text.
	 */
	protected void onLoadedVideoFromDB() {
		mAdapter = new VideoAdapter(this, mListVideoData);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The counter lives in this one listener, so it counts taps across filters and reloads; with n
	 * = 3, taps one and two open directly, and the third resets the count and opens the video only
	 * after the offer wall is hidden.
	 */
	private OnItemClickListener mOnItemClicked = new OnItemClickListener() {

		private int countItemClicked = 0;

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {

			countItemClicked++;
			int numOfferWallShow = getNumberShowOfferWall();
			if (numOfferWallShow > 0 && countItemClicked >= numOfferWallShow) {
				countItemClicked = 0;
				showOfferWall(new AdDisplayListener() {

					@Override
					public void adHidden(Ad ad) {
						itemClicked(position, false);
					}

					@Override
					public void adDisplayed(Ad ad) {

					}
				});
			} else {
				itemClicked(position, false);
			}
		}
	};

	/**
	 * Takes a row position in the current adapter; PopupMenu exists from API 11, so older devices
	 * fall back to the view's long-click handling.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onContextPopupMenu(View v, final int position) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			v.performLongClick();
		} else {
			PopupMenu menu = new PopupMenu(this, v);
			MenuInflater inflater = menu.getMenuInflater();
			inflater.inflate(R.menu.video_list, menu.getMenu());
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return handleContextItemSelected(item, position);
				}
			});
			menu.show();
		}
	}

	/**
	 * Returns true for the four menu ids it handles and false otherwise; "play" resumes, while
	 * "play from start" zeroes lastSeek first.
	 */
	private boolean handleContextItemSelected(MenuItem menuItem,
			final int position) {
		boolean rs = true;
		int itemId = menuItem.getItemId();
		if (itemId == R.id.video_list_play) {
			itemClicked(position, false);

		} else if (itemId == R.id.video_list_play_from_start) {
			itemClicked(position, true);

		} else if (itemId == R.id.video_list_delete) {
			// Taken before the dialog opens, so the confirmation deletes this exact video even if
			// positions change meanwhile.
			final VideoData video = mAdapter.getItem(position);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.confirm_delete,
							video.name))
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Removed from both lists because, while a filter is active,
									// the adapter holds a separate list from mListVideoData.
									mListVideoData.remove(video);
									mAdapter.remove(video);
									mAdapter.notifyDataSetChanged();

									VideoDataSource datasource = new VideoDataSource(
											BaseActivity.this);
									datasource.open();
									datasource.deleteVideoData(video);
									datasource.close();
								}
							}).setNegativeButton(R.string.cancel, null)
					.create().show();

		} else if (itemId == R.id.video_list_open_from_youtube_app) {
			// Opens in the YouTube app directly, without counting toward the offer wall as a tap
			// does.
			VideoData videoData = mAdapter.getItem(position);
			if (YouTubeIntents.isYouTubeInstalled(BaseActivity.this)) {
				Intent intent = YouTubeIntents
						.createPlayVideoIntentWithOptions(BaseActivity.this,
								videoData.videoId, true, true);
				startActivity(intent);
			} else {
				Toast.makeText(BaseActivity.this,
						R.string.error_not_installed_youtube_app,
						Toast.LENGTH_LONG).show();
			}

		} else {
			rs = false;
		}
		return rs;
	}

	/**
	 * Back first clears a non-empty search and restores the full list; only an empty or absent box
	 * passes back to BaseAdsActivity.
	 */
	@Override
	public void onBackPressed() {
		// the search box only exists when search is supported
		String textSearch = mTextSearch == null ? null : mTextSearch.getText().toString();
		if (textSearch == null || textSearch.length() <= 0) {
			super.onBackPressed();
		} else {
			mTextSearch.setText("");
			filter("");
		}
	}

	/**
	 * UPDATE_VIDEO_DATA merges the sent video into the entry that equals it and redraws;
	 * RELOAD_DATA reruns the whole database load. LocalBroadcastManager delivers both on the main
	 * thread.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null)
				return;

			if (intent.getAction().equals("com.welsara.youbox.UPDATE_VIDEO_DATA")) {
				VideoData videoUpdate = (VideoData) intent
						.getSerializableExtra("com.welsara.youbox.VIDEO_DATA");

				for (VideoData objVideoData : mListVideoData) {
					if (objVideoData.equals(videoUpdate)) {
						// Copies into the existing object rather than replacing it, so the
						// adapter, built from these same objects, shows the new values.
						objVideoData.copyData(videoUpdate);
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
						break;
					}
				}

			} else if (intent.getAction().equals("com.welsara.youbox.RELOAD_DATA")) {
				loadVideoDataFromDB();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistered here rather than in onPause, so updates sent while another screen is in
		// front still reach this list.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		if (mAdapter != null)
			mAdapter.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered once however often the screen resumes; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		IntentFilter filter = new IntentFilter("com.welsara.youbox.UPDATE_VIDEO_DATA");
		filter.addAction("com.welsara.youbox.RELOAD_DATA");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,
				filter);
	}

	/**
	 * With the YouTube app the video plays there full screen and returns when it ends; otherwise
	 * lastWatching is stamped and the player activity gets the video and the main class name, with
	 * CLEAR_TOP and SINGLE_TOP reusing a running player.
	 */
	private void openVideo(final VideoData videoData) {
		
		if (YouTubeIntents.isYouTubeInstalled(this)) {
			Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(this,
					videoData.videoId, true, true);
			startActivity(intent);
		}else {
			videoData.lastWatching = new Date(System.currentTimeMillis());

			Intent i = new Intent(this, YoutubePlayerAcitivity.class);
			i.putExtra("com.welsara.youbox.VIDEO_DATA", videoData);
			i.putExtra("com.welsara.nativelib.MAIN_CLASS_NAME", getMainClassName().getName());
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		
	}

	/**
	 * Positions come from the current adapter, so taps stay correct while a filter is active;
	 * replay zeroes lastSeek on the shared object before it is sent.
	 */
	private void itemClicked(int position, boolean replay) {
		VideoData videoData = mAdapter.getItem(position);
		if (replay) {
			videoData.lastSeek = 0;
		}
		openVideo(videoData);
	}
}
