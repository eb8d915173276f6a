/*
 * checkUpdate starts a worker thread that asks sServiceUrl for the latest version and reads the
 * first line of the reply. It compares that line as a whole number with Global.VERSION_NUMBER, and
 * only a higher number is handed to the UI thread, where showUpdateDialog offers the store page. A
 * failed request, a reply other than 200, a missing line or an unreadable number each end in a log
 * line and no dialog.
 */
package br.com.zenlato.poker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import br.com.zenlato.poker.Global;
import br.com.zenlato.poker.R;

/**
 * Asks the version service for the latest version of the app, off the main thread, and offers
 * the store page when it is newer than this one.
 */
public class CheckForUpdate {

	private static final String TAG = CheckForUpdate.class.getSimpleName();
	/**
	 * Used as both the connect and the read timeout, so a stalled server ends in an exception that
	 * is caught below.
	 */
	private static final int TIMEOUT = 5000;

	/** Address of the version service; a run may point it at another server. */
	public static String sServiceUrl = Global.CHECK_FOR_UPDATE_WEB_SERVICE_URL;

	private final Activity mActivity;

	public CheckForUpdate(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Returns at once; any result comes later on the UI thread.
	 */
	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String latestVersion = requestLatestVersion();

				if (latestVersion == null) {
					Log.d(TAG, "No answer from the version service");
				} else if (isNewer(latestVersion, Global.VERSION_NUMBER)) {
					// Dialogs must be built on the UI thread, so the result is handed over here.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showUpdateDialog(latestVersion);
						}
					});
				} else {
					Log.d(TAG, "Version " + Global.VERSION_NUMBER + " is up to date");
				}
			}
		}).start();
	}

	private String requestLatestVersion() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(sServiceUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);

			// Any status other than 200, such as a redirect or an error page, counts as no answer.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			// An empty body gives null; trimming lets " 12 " parse as 12.
			return line == null ? null : line.trim();
		} catch (Exception e) {
			Log.d(TAG, "Version request failed: " + e.getMessage());
			return null;
		} finally {
			// Runs on every path, the early return included.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Versions are whole numbers; anything else is never newer.
	 */
	private static boolean isNewer(String latestVersion, String currentVersion) {
		try {
			// For example, "13" against "12" is newer, while equal numbers are not.
			return Integer.parseInt(latestVersion) > Integer.parseInt(currentVersion);
		} catch (NumberFormatException e) {
			Log.d(TAG, "Unreadable version: " + latestVersion);
			return false;
		}
	}

	private void showUpdateDialog(String latestVersion) {
		// The reply can come after the activity began finishing, and then no dialog is shown.
		if (mActivity.isFinishing()) {
			return;
		}
		Log.d(TAG, "Version " + latestVersion + " is available");

		final Dialog dialog = Global.getAlertDialog(mActivity, false, true, false,
				mActivity.getString(R.string.update_available));
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		btnOk.setVisibility(View.VISIBLE);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so it is not still showing when the player comes back from the
				// store.
				dialog.dismiss();
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Global.APP_PLAY_STORE_LINK)));
			}
		});
		dialog.show();
	}
}
