package com.google.android.gms.games.snapshot;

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
 * Stand-in for Google Play games services' Snapshots API, the saved games (the real library is
 * not served here); not the real one. Saved games are kept per player (device account display
 * name) and name for the life of the process.
 *
 * A commit of a snapshot opened before another commit of the same saved game conflicts, as a save
 * from a second device does: the next open answers STATUS_SNAPSHOT_CONFLICT with the kept version
 * (getSnapshot) and the conflicting one (getConflictingSnapshot) until resolveConflict keeps the
 * chosen snapshot.
 */
public final class Snapshots {

    private static final String TAG = "Snapshots";

    public interface OpenSnapshotResult extends Result {
        /** The kept version of the saved game; null when it was not found. */
        Snapshot getSnapshot();

        /** Null unless the status is STATUS_SNAPSHOT_CONFLICT. */
        String getConflictId();

        /** The commit that conflicts with the kept version; null without a conflict. */
        Snapshot getConflictingSnapshot();
    }

    /** A kept saved game, and the commit that conflicts with it, if any. */
    private static final class Saved {
        byte[] data = new byte[0];
        long lastModified = System.currentTimeMillis();
        int version;
        String conflictId;
        byte[] conflictingData;
        long conflictingModified;
    }

    private static final Map<String, Saved> sSaved = new HashMap<String, Saved>();
    private static int sConflicts;

    public Snapshots() {
    }

    /**
     * Opens the saved game, empty when new. Answers STATUS_SNAPSHOT_NOT_FOUND when there is none
     * and createIfNotFound is false.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public PendingResult<OpenSnapshotResult> open(GoogleApiClient apiClient, String fileName,
            boolean createIfNotFound) {
        DeviceAccount.requireConnected(apiClient);
        String key = DeviceAccount.getDisplayName() + "/" + fileName;
        synchronized (sSaved) {
            if (!createIfNotFound && !sSaved.containsKey(key)) {
                return result(new Status(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found"),
                        null, null, null);
            }
            return opened(key, saved(key));
        }
    }

    /**
     * Keeps the snapshot's contents, or records a conflict when the saved game was committed
     * after this snapshot was opened. The metadata change is empty and not used.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public void commitAndClose(GoogleApiClient apiClient, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        DeviceAccount.requireConnected(apiClient);
        synchronized (sSaved) {
            Saved saved = saved(snapshot.getKey());
            if (saved.conflictId == null && saved.version == snapshot.getVersion()) {
                saved.data = snapshot.getSnapshotContents().getBytes();
                saved.lastModified = System.currentTimeMillis();
                saved.version++;
                Log.d(TAG, "Committed " + snapshot.getKey() + ", " + saved.data.length + " bytes");
            } else {
                saved.conflictId = String.valueOf(++sConflicts);
                saved.conflictingData = snapshot.getSnapshotContents().getBytes();
                saved.conflictingModified = System.currentTimeMillis();
                Log.d(TAG, "Commit of " + snapshot.getKey() + " conflicts: " + saved.conflictId);
            }
        }
    }

    /**
     * Closes a snapshot that was only read: the kept saved game stays as it is.
     *
     * @throws IllegalStateException when the client is not connected
     */
    public void discardAndClose(GoogleApiClient apiClient, Snapshot snapshot) {
        DeviceAccount.requireConnected(apiClient);
    }

    /**
     * Keeps the chosen snapshot's contents when conflictId is the saved game's conflict, and
     * answers as open does (so with the conflict still there when the id was another).
     *
     * @throws IllegalStateException when the client is not connected
     */
    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient apiClient, String conflictId,
            Snapshot snapshot) {
        DeviceAccount.requireConnected(apiClient);
        synchronized (sSaved) {
            Saved saved = saved(snapshot.getKey());
            if (conflictId != null && conflictId.equals(saved.conflictId)) {
                saved.data = snapshot.getSnapshotContents().getBytes();
                saved.lastModified = System.currentTimeMillis();
                saved.version++;
                saved.conflictId = null;
                saved.conflictingData = null;
                Log.d(TAG, "Resolved conflict " + conflictId + " of " + snapshot.getKey());
            }
            return opened(snapshot.getKey(), saved);
        }
    }

    /** Test hook (DeviceAccount.reset calls it): forgets every saved game. */
    public static void reset() {
        synchronized (sSaved) {
            sSaved.clear();
        }
    }

    /** The kept saved game under key, made empty when there is none. Call holding sSaved. */
    private static Saved saved(String key) {
        Saved saved = sSaved.get(key);
        if (saved == null) {
            saved = new Saved();
            sSaved.put(key, saved);
        }
        return saved;
    }

    private static PendingResult<OpenSnapshotResult> opened(String key, Saved saved) {
        Snapshot snapshot = new Snapshot(key, saved.version, saved.data, saved.lastModified);
        if (saved.conflictId == null) {
            return result(new Status(GamesStatusCodes.STATUS_OK), snapshot, null, null);
        }
        Snapshot conflicting = new Snapshot(key, saved.version, saved.conflictingData, saved.conflictingModified);
        return result(new Status(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, "Snapshot conflict"),
                snapshot, saved.conflictId, conflicting);
    }

    private static PendingResult<OpenSnapshotResult> result(final Status status, final Snapshot snapshot,
            final String conflictId, final Snapshot conflictingSnapshot) {
        return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }

            @Override
            public String getConflictId() {
                return conflictId;
            }

            @Override
            public Snapshot getConflictingSnapshot() {
                return conflictingSnapshot;
            }
        });
    }
}
