/*
 * Runs the app once on the desktop. main starts UpdateListServer on a free port, routes HTTP
 * through it with the proxy properties, runs Launch under JUnitCore with Robolectric, and exits
 * with 0 only if it passed. Launch builds MainActivity, waits for the update check, then prints
 * each list row's visible texts and every alert still showing. finishUpdateCheck is shared with
 * MainActivityTest.
 */
package com.belnotia.tutituseason1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welsara.nativelibfilm.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, and prints what the screen shows. The update
 * list comes from the stand-in server in stubs/, which http.proxyHost/http.proxyPort point at.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.belnotia.tutituseason1.Start
 */
public class Start {

	public static void main(String[] args) throws Exception {
		// Robolectric settings read at startup: no preinstrumented jars, and classes under
		// org.apache.http. are left out of its instrumenting class loader.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("org.robolectric.packagesToNotAcquire", "org.apache.http.");
		HttpServer server = updateserver.UpdateListServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		boolean ok = JUnitCore.runClasses(Launch.class).wasSuccessful();
		server.stop(0);
		System.exit(ok ? 0 : 1);
	}

	/** Waits for the update check's thread, then runs what it posted to the main thread. */
	static void finishUpdateCheck() throws InterruptedException {
		// Update-check threads are found by the package of their class; each join waits at most 10
		// seconds, and with no such thread only the idle runs.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.welsara.checkpackagename.")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String rowText(View view) {
		// Buttons extend TextView and are skipped; a plain TextView adds its text and two spaces
		// only when it is visible and not empty, so a name "Ep 1" and a duration "5:00" give "Ep 1
		// 5:00  ", which the caller trims.
		if (view instanceof TextView && !(view instanceof android.widget.Button)) {
			CharSequence text = ((TextView) view).getText();
			return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + "  " : "";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(rowText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			finishUpdateCheck();
			ListView list = (ListView) activity.findViewById(R.id.listView);
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// getView with no convertView inflates every row afresh, so rows off screen print
				// too.
				System.out.println("row " + (i + 1) + ": " + rowText(adapter.getView(i, null, list)).trim());
			}
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing() && dialog instanceof AlertDialog) {
					System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle()
							+ ": " + shadowOf((AlertDialog) dialog).getMessage());
				}
			}
		}
	}
}
