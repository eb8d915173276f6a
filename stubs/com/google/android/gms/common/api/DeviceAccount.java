package com.google.android.gms.common.api;

import android.util.Log;

import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Stand-in only, no such class exists in Google Play services (the real library is not served
 * here). It holds what a device would: the Google account it carries and whether that account is
 * signed in to the app. The stand-ins of GoogleApiClient, ConnectionResult, Plus and Games read it.
 *
 * A run or a test sets the account, as a device holds one:
 * <pre>
 *     DeviceAccount.set("Ana Souza", "http://127.0.0.1:PORT/photo.png?sz=50");
 * </pre>
 * None is set by default. The photo URL should end in a size parameter, as Google's did:
 * MainMenuActivity replaces whatever follows the first '=' with "200", and the profile dialog
 * then downloads the picture from it (URL.openStream).
 *
 * The state is process-wide, like a device's. Sign-in happens through the account picker
 * (ConnectionResult.startResolutionForResult) and sign-out through Games.signOut. Scores and
 * saved games are kept per account display name for the life of the process; reset() starts
 * clean (for tests).
 */
public final class DeviceAccount {

    private static final String TAG = "DeviceAccount";

    /** Action of the intent the account picker starts for result; the host answers it. */
    public static final String ACTION_PICK_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

    private static String sDisplayName;
    private static String sPhotoUrl;
    private static boolean sSignedIn;

    private DeviceAccount() {
    }

    /**
     * Puts an account on the device, replacing any other (which signs that one out).
     */
    public static synchronized void set(String displayName, String photoUrl) {
        if (displayName == null || photoUrl == null) {
            throw new IllegalArgumentException("An account has a display name and a photo URL");
        }
        if (!displayName.equals(sDisplayName)) {
            sSignedIn = false;
        }
        sDisplayName = displayName;
        sPhotoUrl = photoUrl;
        Log.d(TAG, "Device account: " + displayName);
    }

    /** Takes the account off the device; it is signed out with it. */
    public static synchronized void remove() {
        sDisplayName = null;
        sPhotoUrl = null;
        sSignedIn = false;
    }

    public static synchronized boolean exists() {
        return sDisplayName != null;
    }

    /** Display name of the device account, null when there is none. */
    public static synchronized String getDisplayName() {
        return sDisplayName;
    }

    public static synchronized String getPhotoUrl() {
        return sPhotoUrl;
    }

    /** Whether the device account is signed in to the app. */
    public static synchronized boolean isSignedIn() {
        return sSignedIn && sDisplayName != null;
    }

    /**
     * Signs the device account in, as the user picking it in the account picker does. Returns
     * false when the device has no account.
     */
    public static synchronized boolean signIn() {
        sSignedIn = sDisplayName != null;
        return sSignedIn;
    }

    public static synchronized void signOut() {
        sSignedIn = false;
    }

    /**
     * The games calls need a connected client, as the real ones do.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public static void requireConnected(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /**
     * Test hook: no account, signed out, and no scores or saved games kept.
     */
    public static void reset() {
        remove();
        Leaderboards.reset();
        Snapshots.reset();
    }
}
