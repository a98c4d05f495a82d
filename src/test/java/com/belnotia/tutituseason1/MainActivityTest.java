/*
 * Robolectric tests that drive MainActivity, a BaseActivity, through the list screen. They cover
 * loading the asset, rereading it on a raised version, search, the player or the YouTube app, the
 * row menu, saved positions, broadcasts, banners and the update check. The helpers read what the
 * user sees from the adapter, what was stored from a fresh VideoDataSource, and what was opened
 * from the shadow's queue of started intents.
 */
package com.belnotia.tutituseason1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;
import com.welsara.loadingdialog.LoadingDialog;
import com.welsara.nativelib.BaseActivity;
import com.welsara.nativelib.Common;
import com.welsara.nativelib.YoutubePlayerAcitivity;
import com.welsara.nativelib.db.VideoData;
import com.welsara.nativelib.db.VideoDataSource;
import com.welsara.nativelibfilm.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Expected videoIds in asset order; tests compare both the list and the table against it.
	 */
	static final String[] ASSET_IDS = { "epMorning01", "epGarden002", "epCafeCor03",
			"epRainyDy04", "epHeleneK05", "epNightSk06" };

	/**
	 * setup runs create through visible, and idle then drains whatever startup posted to the main
	 * looper.
	 */
	static <T extends BaseActivity> T start(Class<T> activityClass) {
		T activity = Robolectric.buildActivity(activityClass).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(BaseActivity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	/**
	 * Reads the adapter, so the result reflects search filtering and removals rather than the
	 * table.
	 */
	static List<String> ids(BaseActivity activity) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			ids.add(((VideoData) list(activity).getAdapter().getItem(i)).videoId);
		}
		return ids;
	}

	/**
	 * A separate connection on the application context reaches the same database file that the
	 * activity writes.
	 */
	static List<String> dbIds() {
		VideoDataSource datasource = new VideoDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
		List<String> ids = new ArrayList<String>();
		for (VideoData videoData : datasource.getAllVideoData()) {
			ids.add(videoData.videoId);
		}
		datasource.close();
		return ids;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so consecutive calls check consecutive
	 * starts; a start that is not the player fails here.
	 */
	static VideoData openedVideo(BaseActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(YoutubePlayerAcitivity.class.getName(), intent.getComponent().getClassName());
		return (VideoData) intent.getSerializableExtra("com.welsara.youbox.VIDEO_DATA");
	}

	static void click(BaseActivity activity, int position) {
		// The position doubles as the row id, as VideoAdapter's getItemId returns positions.
		list(activity).performItemClick(null, position, position);
	}

	static void menu(BaseActivity activity, int position, int itemId) {
		// getChildAt counts laid-out rows, so the row must be on screen; its more button opens the
		// activity's popup, whose listener is then called directly with the chosen item.
		list(activity).getChildAt(position).findViewById(R.id.buttonMore).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
	}

	static void confirmDelete(BaseActivity activity, int position) {
		menu(activity, position, R.id.video_list_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void installYouTube() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.youtube";
		// Registering a package with this name is how these tests make the YouTube app look
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static List<String> asList(String... ids) {
		return new ArrayList<String>(java.util.Arrays.asList(ids));
	}

	@Test
	public void startListsTheAssetAndDismissesLoadingDialogWhenTheBannerAnswers() {
		// Only create has run here, so the loading dialog and the no-title feature are checked
		// before start and resume.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		assertTrue(controller.get().getWindow().hasFeature(android.view.Window.FEATURE_NO_TITLE));
		controller.start().resume().visible();
		idle();
		// After resume and idle the dialog is gone, and both the list and the table hold the asset
		// in order.
		assertFalse(loading.isShowing());
		assertEquals(asList(ASSET_IDS), ids(controller.get()));
		assertEquals(asList(ASSET_IDS), dbIds());
		assertTrue(list(controller.get()).getChildCount() > 0);
	}

	public static class MainActivityV2 extends MainActivity {
		@Override
		public int getVersion() {
			// Raising the version makes the next start reread the asset.
			return 2;
		}
	}

	@Test
	public void laterStartsReadTheDatabaseAndARaisedVersionRereadsTheAssetOnce() {
		MainActivity first = start(MainActivity.class);
		// Starting again after deleting row 0 shows the deletion persisted: with an unchanged
		// version the list comes from the table.
		confirmDelete(first, 0);
		List<String> remaining = asList(ASSET_IDS);
		remaining.remove(0);
		assertEquals(remaining, ids(start(MainActivity.class)));

		// The first start at version 2 brings all six back from the asset; the delete and restart
		// after it show the reread happens once per raised version.
		assertEquals(asList(ASSET_IDS), ids(start(MainActivityV2.class)));
		MainActivityV2 upgraded = start(MainActivityV2.class);
		confirmDelete(upgraded, 1);
		remaining = asList(ASSET_IDS);
		remaining.remove(1);
		assertEquals(remaining, ids(start(MainActivityV2.class)));
	}

	@Test
	public void searchIgnoresAccentsSpacesAndCaseAndBackClearsIt() {
		MainActivity activity = start(MainActivity.class);
		android.widget.EditText search = (android.widget.EditText) activity.findViewById(R.id.textSearch);
		// Case, accents and spaces are ignored, so this query finds one id and "café CO" finds
		// epCafeCor03; a field of only spaces lists everything.
		search.setText("HELENE 's");
		assertEquals(asList("epHeleneK05"), ids(activity));
		search.setText("café CO");
		assertEquals(asList("epCafeCor03"), ids(activity));
		search.setText("   ");
		assertEquals(asList(ASSET_IDS), ids(activity));
		search.setText("sky");
		// The first back press with text present clears it and restores the list without
		// finishing; the second back press finishes.
		activity.onBackPressed();
		assertEquals("", search.getText().toString());
		assertEquals(asList(ASSET_IDS), ids(activity));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clickOpensThePlayerScreenOrTheYouTubeApp() {
		MainActivity activity = start(MainActivity.class);
		click(activity, 2);
		// Without the YouTube app the click starts the player with the MAIN_CLASS_NAME extra; peek
		// leaves the intent for openedVideo to take.
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		assertEquals(MainActivity.class.getName(),
				intent.getStringExtra("com.welsara.nativelib.MAIN_CLASS_NAME"));
		assertEquals("epCafeCor03", openedVideo(activity).videoId);

		// Once the package is installed, a click sends ACTION_VIEW to that package with the
		// videoId at the end of the data.
		installYouTube();
		click(activity, 1);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("com.google.android.youtube", intent.getPackage());
		assertTrue(intent.getDataString().endsWith("epGarden002"));
	}

	@Test
	public void everySeventhClickShowsTheOfferWallFirst() {
		MainActivity activity = start(MainActivity.class);
		// Two rounds show the count starts over: six clicks open at once, and the seventh starts
		// nothing until the looper is idled, then opens the clicked video.
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < 6; i++) {
				click(activity, i);
				assertEquals(ASSET_IDS[i], openedVideo(activity).videoId);
			}
			click(activity, 5);
			assertNull(shadowOf(activity).getNextStartedActivity());
			idle();
			assertEquals(ASSET_IDS[5], openedVideo(activity).videoId);
		}
	}

	@Test
	public void rowMenuPlaysRestartsDeletesAndOpensInYouTube() {
		MainActivity activity = start(MainActivity.class);
		((VideoData) list(activity).getAdapter().getItem(1)).lastSeek = 42000;
		menu(activity, 1, R.id.video_list_play);
		assertEquals(42000, openedVideo(activity).lastSeek);
		menu(activity, 1, R.id.video_list_play_from_start);
		assertEquals(0, openedVideo(activity).lastSeek);

		// Without the YouTube app this item only shows an error toast.
		menu(activity, 0, R.id.video_list_open_from_youtube_app);
		assertEquals(activity.getString(R.string.error_not_installed_youtube_app),
				ShadowToast.getTextOfLatestToast());
		installYouTube();
		menu(activity, 0, R.id.video_list_open_from_youtube_app);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("epMorning01"));

		menu(activity, 2, R.id.video_list_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm message names the row; cancelling keeps all six rows, and confirming removes
		// the row from the adapter and the table.
		assertTrue(shadowOf(confirm).getMessage().toString().contains("Episode 3 - Café Corner"));
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(6, ids(activity).size());
		confirmDelete(activity, 2);
		assertFalse(ids(activity).contains("epCafeCor03"));
		assertFalse(dbIds().contains("epCafeCor03"));
	}

	@Test
	public void leavingThePlayerStoresThePositionAndBackReturnsToTheList() {
		MainActivity activity = start(MainActivity.class);
		click(activity, 0);
		Intent toPlayer = shadowOf(activity).getNextStartedActivity();
		ActivityController<YoutubePlayerAcitivity> player = Robolectric
				.buildActivity(YoutubePlayerAcitivity.class, toPlayer).setup();
		// Advances the looper clock 90 seconds; the assertion below expects the player position to
		// land between 90000 and 91000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		// pause makes the player store and broadcast its position, and idle delivers the broadcast
		// to the list.
		player.pause();
		idle();

		View row = list(activity).getChildAt(0);
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertTrue(progress.getProgress() >= 90000 && progress.getProgress() < 91000);
		assertEquals(View.VISIBLE, row.findViewById(R.id.lastWatching).getVisibility());
		assertEquals(View.GONE, list(activity).getChildAt(1).findViewById(R.id.progressbar).getVisibility());
		// A fresh MainActivity reads the same lastSeek back from the table.
		assertEquals(progress.getProgress(), ((VideoData) list(start(MainActivity.class)).getAdapter().getItem(0)).lastSeek);

		player.get().onBackPressed();
		Intent back = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(Common.ACTION_OPEN_MAIN_ACTIVITY, back.getAction());
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(player.get().isFinishing());
	}

	@Test
	public void broadcastsUpdateARowInPlaceOrReloadTheList() {
		MainActivity activity = start(MainActivity.class);
		// The update carries only a videoId and player fields, yet the row keeps its name, so only
		// those fields are merged into the existing object.
		VideoData update = new VideoData();
		update.videoId = "epGarden002";
		update.lastSeek = 60000;
		update.lastWatching = new Date();
		Intent intent = new Intent("com.welsara.youbox.UPDATE_VIDEO_DATA");
		intent.putExtra("com.welsara.youbox.VIDEO_DATA", update);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		idle();
		VideoData row = (VideoData) list(activity).getAdapter().getItem(1);
		assertEquals(60000, row.lastSeek);
		assertEquals("Episode 2 - The Garden", row.name);
		assertEquals(View.VISIBLE, list(activity).getChildAt(1).findViewById(R.id.lastWatching).getVisibility());

		VideoDataSource datasource = new VideoDataSource(activity);
		datasource.open();
		datasource.deleteVideoData(row);
		datasource.close();
		// The row is deleted without telling the activity; RELOAD_DATA makes the list reread the
		// table, leaving five rows.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.welsara.youbox.RELOAD_DATA"));
		idle();
		assertFalse(ids(activity).contains("epGarden002"));
		assertEquals(5, ids(activity).size());
	}

	/** An app of the library's own, as MainActivity is: StartApp banner, style ONE. */
	public static class StartAppStyleOneActivity extends MainActivity {
		@Override
		public TYPE_ADS_BANNER usingTypeAdsBanner() {
			return TYPE_ADS_BANNER.STARTAPP;
		}

		@Override
		public STYLE getStyles() {
			return STYLE.ONE;
		}
	}

	public static class StyleTwoActivity extends MainActivity {
		@Override
		public STYLE getStyles() {
			return STYLE.TWO;
		}
	}

	/**
	 * Counts lines logged under the library tag whose text starts with "refresh ad".
	 */
	private static long refreshes() {
		return org.robolectric.shadows.ShadowLog.getLogsForTag("welsara").stream()
				.filter(log -> log.msg.startsWith("refresh ad")).count();
	}

	private static int background(View view) {
		// The cast fails unless the row background is a ColorDrawable.
		return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void bannersCloseRefreshAndFollowTheTypeAndStyle() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		android.view.ViewGroup ads = (android.view.ViewGroup) activity.findViewById(R.id.adsLayout);
		assertEquals(View.GONE, activity.findViewById(R.id.startAppBanner).getVisibility());
		// There is one refresh after setup and one more for each pause and resume.
		assertEquals(1, refreshes());
		controller.pause().resume();
		assertEquals(2, refreshes());
		ads.findViewById(R.id.buttonCloseAd).performClick();
		assertEquals(0, ads.getChildCount());

		// Reset here, so a null latest dialog later proves the next activity showed none.
		ShadowDialog.reset();
		StartAppStyleOneActivity startApp = start(StartAppStyleOneActivity.class);
		assertEquals(View.GONE, startApp.findViewById(R.id.adsLayout).getVisibility());
		assertEquals(View.VISIBLE, startApp.findViewById(R.id.startAppBanner).getVisibility());
		assertNull(ShadowDialog.getLatestDialog());
		// Style ONE, style TWO and the default each give rows their own background color.
		assertEquals(0xFFE3F2FD, background(list(startApp).getChildAt(0)));
		assertEquals(0xFFFFF8E1, background(list(start(StyleTwoActivity.class)).getChildAt(0)));
		assertEquals(0xFFFFFFFF, background(list(activity).getChildAt(0)));
	}

	@Test
	public void requiredUpdateAsksForTheNamedPackageOnly() throws Exception {
		// No dialog appears when the entry names this app's own package, letter case aside, or
		// when its id differs; a matching id that names another package asks for that package.
		assertNull(updateDialogFor("{\"id\": 1389626887, \"name\": \"x\", \"package\": \"COM.Belnotia.TutituSeason1\"}"));
		assertNull(updateDialogFor("{\"id\": 42, \"name\": \"x\", \"package\": \"com.other\"}"));
		AlertDialog dialog = updateDialogFor("{\"id\": 1389626887, \"name\": \"x\", \"package\": \"com.belnotia.season2\"}");
		assertTrue(dialog.isShowing());
		// The dialog cannot be cancelled, and its positive button opens the market page of the
		// named package.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Update required", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.belnotia.season2", market.getDataString());
	}

	private static AlertDialog updateDialogFor(String entry) throws Exception {
		// Builds the file the server serves under filemanager/, holding a one-entry JSON array.
		File folder = Files.createTempDirectory("updates").toFile();
		new File(folder, "filemanager").mkdirs();
		Files.write(new File(folder, "filemanager/a_check_package_name.txt").toPath(),
				("[" + entry + "]").getBytes("UTF-8"));
		// Port 0 lets the system choose a port; http.proxyPort is then pointed at it so the app's
		// update request reaches this server.
		HttpServer server = updateserver.UpdateListServer.start(folder, 0);
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			ShadowAlertDialog.reset();
			start(MainActivity.class);
			// Waits for the update check and runs what it posted before the latest dialog is read;
			// the finally stops the server even if start throws.
			Start.finishUpdateCheck();
			return ShadowAlertDialog.getLatestAlertDialog();
		} finally {
			server.stop(0);
			System.setProperty("http.proxyPort", "9");
		}
	}
}
