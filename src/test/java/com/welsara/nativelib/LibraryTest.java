/*
 * Robolectric tests of library parts without an activity: the YouTube thumbnail loader and its
 * caches, AsyncBitmapLoader against a local HTTP server that serves a generated PNG, and
 * VideoDataSource. NATIVE graphics mode gives bitmaps real pixels, so decoded and scaled sizes can
 * be checked. Background loads post their results to the main looper, which await idles while it
 * polls.
 */
package com.welsara.nativelib;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.sun.net.httpserver.HttpServer;
import com.welsara.nativelib.db.VideoData;
import com.welsara.nativelib.db.VideoDataSource;
import com.welsara.nativelibfilm.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Polls up to 250 times, 20 ms apart, about 5 seconds in all, idling the main looper each time
	 * so results posted from worker threads arrive; the final assert fails on timeout.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static boolean isPlaceholder(ImageView view) {
		// Each getDrawable call returns a new object, so the placeholder is recognised by its
		// shared constant state.
		return view.getDrawable().getConstantState()
				== view.getResources().getDrawable(R.drawable.youtube, null).getConstantState();
	}

	private static Bitmap shown(ImageView view) {
		Drawable drawable = view.getDrawable();
		// Gives null when the view shows nothing or shows a drawable that is not a BitmapDrawable.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void thumbnailsComeFromTheLoaderThenTheMemoryAndFileCaches() {
		// The file cache is set up before any loader writes or reads cached thumbnails.
		Cache.initCache(app);
		final List<String> cacheFiles = new ArrayList<String>();
		AsyncYoutubeThumbLoader loader = new AsyncYoutubeThumbLoader(new YouTubeThumbnailView(app),
				new AsyncYoutubeThumbLoader.AsyncYoutubeThumbLoaderListner() {
					@Override
					public void onThumbLoaded(String videoId, String cacheFile, Bitmap bitmap) {
						cacheFiles.add(cacheFile);
					}
				});
		ImageView row = new ImageView(app);
		loader.loadThumbWithVideoId("thumbVid001", row);
		// The row shows the placeholder until the load finishes; idle then lets the listener
		// receive the cache file path, which must exist.
		assertTrue(isPlaceholder(row));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(cacheFiles.get(0)).isFile());

		Bitmap cached = loader.getBimapFromCache("thumbVid001");
		// A second load of the same id shows the very Bitmap object that getBimapFromCache
		// returned.
		loader.loadThumbWithVideoId("thumbVid001", row);
		assertSame(cached, shown(row));

		// no thumbnail view, so no loader: only the caches answer
		AsyncYoutubeThumbLoader fileOnly = new AsyncYoutubeThumbLoader(null, null);
		ImageView recycled = new ImageView(app);
		fileOnly.loadThumbWithVideoId("thumbVid001", recycled);
		// A loader with no thumbnail view still shows the stored thumbnail, 120 pixels wide; an
		// unknown id or an empty one sets the placeholder over whatever the view held.
		assertEquals(120, shown(recycled).getWidth());
		fileOnly.loadThumbWithVideoId("otherVid002", recycled);
		assertTrue(isPlaceholder(recycled));
		recycled.setImageBitmap(cached);
		fileOnly.loadThumbWithVideoId("", recycled);
		assertTrue(isPlaceholder(recycled));
	}

	@Test
	public void thumbnailMemoryCacheEvictsByBytes() {
		AsyncYoutubeThumbLoader loader = new AsyncYoutubeThumbLoader(null, null);
		// Each 2048 by 2048 ARGB_8888 bitmap takes 2048 * 2048 * 4 = 16777216 bytes; adding the
		// second evicts the first, so the limit holds one such bitmap but not two.
		loader.addToMemCache("first", Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888));
		loader.addToMemCache("second", Bitmap.createBitmap(2048, 2048, Bitmap.Config.ARGB_8888));
		assertNull(loader.getBimapFromCache("first"));
		assertNotNull(loader.getBimapFromCache("second"));
	}

	@Test
	public void asyncBitmapLoaderLoadsCachesPausesStopsAndScales() throws Exception {
		// A 40 by 30 PNG is served for every path, and requests counts the hits so cache answers
		// can be told apart from downloads.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] body = png.toByteArray();
		final AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			Cache.initCache(app);
			AsyncBitmapLoader loader = new AsyncBitmapLoader(app.getResources(), 1);
			final Bitmap[] loaded = new Bitmap[1];
			ImageView wide = new ImageView(app);
			wide.layout(0, 0, 200, 100);
			// SCALE_FIT_WIDTH into a 200 by 100 view: the callback gets the decoded 40-wide
			// bitmap, while the view shows it at width 200 and height 30 * 200 / 40 = 150.
			loader.loadBitmap(base + "a.png", wide, bitmap -> loaded[0] = bitmap, 0, null,
					AsyncBitmapLoader.SCALE_FIT_WIDTH);
			await(() -> loaded[0] != null);
			assertEquals(40, loaded[0].getWidth());
			assertEquals(200, shown(wide).getWidth());
			assertEquals(150, shown(wide).getHeight());
			assertTrue(Cache.isCachedMedia(base + "a.png"));

			ImageView tall = new ImageView(app);
			tall.layout(0, 0, 200, 90);
			// SCALE_FIT_HEIGHT into a view 90 high gives a width of 40 * 90 / 30 = 120.
			loader.loadBitmap(base + "b.png", tall, null, 0, null, AsyncBitmapLoader.SCALE_FIT_HEIGHT);
			await(() -> shown(tall) != null && shown(tall).getHeight() == 90);
			assertEquals(120, shown(tall).getWidth());
			// After two downloads the test expects one bitmap counted in memory.
			assertEquals(1, loader.getCachedBitmapsCountInMemory());
			assertEquals(2, requests.get());

			// from the memory cache at once, then from the file cache of another loader
			ImageView again = new ImageView(app);
			loader.loadBitmap(base + "b.png", again);
			// No await here: the memory hit is shown before loadBitmap returns.
			assertNotNull(shown(again));
			// A second loader finds a.png in the file cache and shows it unscaled, as no scale
			// mode is given; the request count stays at 2.
			new AsyncBitmapLoader(app.getResources(), 4).loadBitmap(base + "a.png", again);
			await(() -> shown(again) != null && shown(again).getWidth() == 40);
			assertEquals(2, requests.get());
			ImageView unsized = new ImageView(app);
			// A view with no size is not scaled, so the bitmap keeps its width of 40.
			loader.loadBitmap(base + "a.png", unsized, null, 0, null, AsyncBitmapLoader.SCALE_FIT_WIDTH);
			await(() -> shown(unsized) != null);
			assertEquals(40, shown(unsized).getWidth());

			Bitmap fallback = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			// A blank URL shows the fallback bitmap at once, with no request.
			loader.loadBitmap("  ", again, 0, fallback);
			assertSame(fallback, shown(again));

			// While paused, a new load does not reach the server; resuming lets it finish, making
			// three requests.
			loader.pauseAllLoadingTasks();
			ImageView paused = new ImageView(app);
			loader.loadBitmap(base + "c.png", paused);
			Thread.sleep(300);
			assertEquals(2, requests.get());
			loader.resumeAllLoadingTasks();
			await(() -> shown(paused) != null);

			loader.pauseAllLoadingTasks();
			ImageView stopped = new ImageView(app);
			loader.loadBitmap(base + "d.png", stopped);
			// Stopping while paused cancels the pending load: there is no fourth request and
			// nothing is shown, even after idling.
			loader.stopAllLoadingTasks();
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(3, requests.get());
			assertNull(shown(stopped));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void videoTableKeepsOrderAndMatchesRowsByVideoId() {
		VideoDataSource datasource = new VideoDataSource(app);
		datasource.open();
		// The apostrophe in an id goes through the bound selection arguments intact.
		String[] ids = { "it's-one", "two", "three" };
		for (String id : ids) {
			VideoData videoData = new VideoData();
			videoData.name = "name " + id;
			videoData.videoId = id;
			videoData.duration = 60;
			datasource.insertVideoData(videoData);
		}
		VideoData watched = new VideoData();
		watched.videoId = "three";
		watched.duration = 61;
		watched.lastSeek = 5000;
		watched.lastWatching = new Date(1234567890000L);
		// watched has no name; the update still finds row three, and the stored name survives
		// because update writes no name.
		datasource.updateVideoData(watched);
		// Delete matches on videoId alone, so a VideoData that holds only the id is enough.
		datasource.deleteVideoData(newVideo("it's-one"));

		List<VideoData> all = datasource.getAllVideoData();
		assertEquals(2, all.size());
		// The remaining rows keep insertion order; row two was never watched, so its lastWatching
		// reads back null.
		assertEquals("two", all.get(0).videoId);
		assertNull(all.get(0).lastWatching);
		assertEquals("name three", all.get(1).name);
		assertEquals(5000, all.get(1).lastSeek);
		assertEquals(61, all.get(1).duration);
		// The date survives the round trip through epoch milliseconds.
		assertEquals(watched.lastWatching, all.get(1).lastWatching);
		datasource.deleteAllData();
		assertTrue(datasource.getAllVideoData().isEmpty());
		datasource.close();
	}

	private static VideoData newVideo(String videoId) {
		VideoData videoData = new VideoData();
		videoData.videoId = videoId;
		return videoData;
	}
}
