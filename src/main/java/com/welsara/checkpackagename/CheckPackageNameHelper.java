/*
 * Checks in the background whether this app has been moved to another package and, if so, sends
 * the user to that package's store page. startCheck downloads a JSON array from a fixed URL and
 * parses each entry into a PackageInfo. It stops at the first entry whose id equals the app id
 * given to the constructor. If that entry's package differs from the running one, ignoring case, a
 * dialog that cannot be cancelled is shown on the UI thread.
 */
package com.welsara.checkpackagename;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.welsara.nativecheckpackagename.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckPackageNameHelper {
	
	public final static String URL_CHECK_PACKAGE_NAME = "http://updates.example/filemanager/a_check_package_name.txt";
	
	private long mAppId;
	
	public CheckPackageNameHelper(long appId) {
		mAppId = appId;
	}

	public String getAppPackageName(Activity context) {
		return context.getPackageName();
	}

	public void startCheck(final Activity context) {
		final String appPackageName = getAppPackageName(context);
		new Thread() {

			@Override
			public void run() {
				try {
					// A failed download yields the text TIMEOUT, which is not valid JSON. The
					// JSONArray constructor then throws, and the catch below ends the check
					// quietly.
					String content = loadTextFromUrl(URL_CHECK_PACKAGE_NAME);
					JSONArray packageList = new JSONArray(content);
					int size = packageList.length();
					for (int i = 0; i < size; i++) {
						JSONObject jso = packageList.getJSONObject(i);
						PackageInfo packageInfo = new PackageInfo();
						packageInfo.parse(jso);
						if (packageInfo.id == mAppId) {
							if (!appPackageName.equalsIgnoreCase(packageInfo.packageName) && context != null) {
								final String newAppPackageName = packageInfo.packageName;
								context.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showDialogUpdateApp(context, newAppPackageName);
									}
								});
							}
							// Only the first matching id is considered, whether or not it led to
							// the dialog.
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	public String loadTextFromUrl(String url) {
		// Lines are joined without separators, so a JSON file split across lines still parses as
		// one string.
		StringBuffer result = new StringBuffer();
		try {
			URL jsonUrl = new URL(url);
			InputStreamReader isr = new InputStreamReader(jsonUrl.openStream());
			BufferedReader in = new BufferedReader(isr);
			try {
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					result.append(inputLine);
				}
			} finally {
				in.close();
				isr.close();
			}
		} catch (Exception e) {
			result = new StringBuffer("TIMEOUT");
		}
		return result.toString();
	}
	
	private void showDialogUpdateApp(final Activity context, final String newPackageName) {
		// An empty package name, which is the PackageInfo default when parsing fails, shows no
		// dialog.
		if (context == null || newPackageName == null || newPackageName.length() == 0) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.title_required_update)
		.setMessage(R.string.msg_required_udpate)
		.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="+newPackageName));
					context.startActivity(intent);
				} catch (Exception e) {
					dialog.cancel();
				}
			}
		}).setCancelable(false).create().show();
	}

}
