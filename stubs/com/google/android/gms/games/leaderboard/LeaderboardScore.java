package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Google Play games services' LeaderboardScore (the real library is not served
 * here); not the real one. A player's best score on a leaderboard and its rank (1 is the best).
 */
public final class LeaderboardScore {

    private final long mRank;
    private final long mRawScore;

    LeaderboardScore(long rank, long rawScore) {
        mRank = rank;
        mRawScore = rawScore;
    }

    public long getRank() {
        return mRank;
    }

    /** The score as submitted (the app reads only the rank; tests read this). */
    public long getRawScore() {
        return mRawScore;
    }
}
