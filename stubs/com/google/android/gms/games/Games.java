package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.DeviceAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshots;

/**
 * Stand-in for Google Play games services' Games entry point (the real library is not served
 * here); not the real one. The player is the signed-in device account (DeviceAccount); scores and
 * saved games are kept in the process (see Leaderboards and Snapshots).
 */
public final class Games {

    private static final String TAG = "Games";

    public static final Api API = new Api("Games.API");

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Players Players = new Players();

    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final Snapshots Snapshots = new Snapshots();

    private Games() {
    }

    /**
     * Signs the device account out; every client then reads as not connected.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public static PendingResult<Status> signOut(GoogleApiClient apiClient) {
        DeviceAccount.requireConnected(apiClient);
        Log.d(TAG, "Signed out " + DeviceAccount.getDisplayName());
        DeviceAccount.signOut();
        return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
    }
}
