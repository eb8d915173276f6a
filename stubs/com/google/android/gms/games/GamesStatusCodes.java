package com.google.android.gms.games;

/**
 * Stand-in for Google Play games services' GamesStatusCodes (the real library is not served
 * here); not the real one. The status codes the app and the stand-in use, with the real values.
 */
public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;
    public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
    public static final int STATUS_SNAPSHOT_CONFLICT = 4004;

    private GamesStatusCodes() {
    }
}
