package com.google.android.gms.games;

import com.google.android.gms.common.api.DeviceAccount;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play games services' Players API (the real library is not served here); not
 * the real one.
 */
public final class Players {

    Players() {
    }

    /**
     * The signed-in player.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public Player getCurrentPlayer(GoogleApiClient apiClient) {
        DeviceAccount.requireConnected(apiClient);
        return new Player(DeviceAccount.getDisplayName());
    }
}
