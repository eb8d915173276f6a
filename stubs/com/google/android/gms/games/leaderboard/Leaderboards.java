package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.DeviceAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play games services' Leaderboards API (the real library is not served here);
 * not the real one. Keeps each player's best score per leaderboard for the life of the process
 * (players are device account display names). Higher scores are better; a rank is 1 plus the
 * number of players with a better score. Every time span and collection (public, social) reads
 * the same kept scores.
 */
public final class Leaderboards {

    private static final String TAG = "Leaderboards";

    /** Action of the intent getLeaderboardIntent gives. */
    private static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    private static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    /** Best score by leaderboard id, then by player. */
    private static final Map<String, Map<String, Long>> sScores = new HashMap<String, Map<String, Long>>();

    public interface LoadPlayerScoreResult extends Result {
        /** The signed-in player's score, null when the player has submitted none. */
        LeaderboardScore getScore();
    }

    public Leaderboards() {
    }

    /**
     * Keeps the score when it beats the player's best on that leaderboard.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
        DeviceAccount.requireConnected(apiClient);
        String player = DeviceAccount.getDisplayName();
        synchronized (sScores) {
            Map<String, Long> scores = sScores.get(leaderboardId);
            if (scores == null) {
                scores = new HashMap<String, Long>();
                sScores.put(leaderboardId, scores);
            }
            Long best = scores.get(player);
            if (best == null || score > best) {
                scores.put(player, score);
            }
        }
        Log.d(TAG, "Score " + score + " submitted to " + leaderboardId + " by " + player);
    }

    /**
     * The signed-in player's best score and rank on the leaderboard, delivered through the
     * PendingResult.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient,
            String leaderboardId, int span, int leaderboardCollection) {
        DeviceAccount.requireConnected(apiClient);
        String player = DeviceAccount.getDisplayName();
        LeaderboardScore score = null;
        synchronized (sScores) {
            Map<String, Long> scores = sScores.get(leaderboardId);
            Long best = scores != null ? scores.get(player) : null;
            if (best != null) {
                int better = 0;
                for (Long other : scores.values()) {
                    if (other > best) {
                        better++;
                    }
                }
                score = new LeaderboardScore(1 + better, best);
            }
        }
        final LeaderboardScore result = score;
        return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
            @Override
            public LeaderboardScore getScore() {
                return result;
            }

            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }
        });
    }

    /**
     * The intent of the leaderboard screen, for startActivityForResult; no activity takes it
     * here, so the host answers it.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
        DeviceAccount.requireConnected(apiClient);
        return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    /** Test hook (DeviceAccount.reset calls it): forgets every score. */
    public static void reset() {
        synchronized (sScores) {
            sScores.clear();
        }
    }
}
