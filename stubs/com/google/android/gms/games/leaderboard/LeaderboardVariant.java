package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play games services' LeaderboardVariant (the real library is not served
 * here); not the real one. Time span and collection constants, with the real values.
 */
public final class LeaderboardVariant {

    public static final int TIME_SPAN_ALL_TIME = 2;

    public static final int COLLECTION_PUBLIC = 0;
    public static final int COLLECTION_SOCIAL = 1;

    private LeaderboardVariant() {
    }
}
