package com.google.android.gms.games;

/**
 * Stand-in for Google Play games services' Player (the real library is not served here); not the
 * real one. The signed-in player, named as the device account.
 */
public final class Player {

    private final String mDisplayName;

    Player(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
