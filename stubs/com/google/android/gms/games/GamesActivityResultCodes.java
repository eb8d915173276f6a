package com.google.android.gms.games;

/**
 * Stand-in for Google Play games services' GamesActivityResultCodes (the real library is not
 * served here); not the real one. Result codes of the games screens, with the real values.
 */
public final class GamesActivityResultCodes {

    /** The games screen found the client must reconnect (the player signed out there). */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
