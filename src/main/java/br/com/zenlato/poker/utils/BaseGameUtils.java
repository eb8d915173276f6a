package br.com.zenlato.poker.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Helpers for the sign-in flow of the games services: resolving a failed connection and telling
 * the user when the resolution did not succeed.
 */
public class BaseGameUtils {

	private static final String TAG = BaseGameUtils.class.getSimpleName();

	/**
	 * Starts the resolution of a failed connection (the account picker) for result and returns
	 * true. When there is none, shows the fallback message and returns false. A resolution whose
	 * intent can no longer be sent connects the client again and returns false.
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException e) {
				Log.d(TAG, "Resolution intent was cancelled, connecting again");
				client.connect();
				return false;
			}
		}

		Log.d(TAG, "No resolution for error " + result.getErrorCode());
		showAlert(activity, fallbackErrorMessage);
		return false;
	}

	/**
	 * Shows the message of errorStringId for a sign-in that came back without success.
	 */
	public static void showActivityResultError(Activity activity, int requestCode, int responseCode,
			int errorStringId) {
		Log.d(TAG, "Request " + requestCode + " returned " + responseCode);
		showAlert(activity, activity.getString(errorStringId));
	}

	private static void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create().show();
	}
}
