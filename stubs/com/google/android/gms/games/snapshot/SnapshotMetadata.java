package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play games services' SnapshotMetadata (the real library is not served
 * here); not the real one. Only the time of the last commit.
 */
public final class SnapshotMetadata {

    private final long mLastModifiedTimestamp;

    SnapshotMetadata(long lastModifiedTimestamp) {
        mLastModifiedTimestamp = lastModifiedTimestamp;
    }

    /** Milliseconds since the epoch of the commit that made this version. */
    public long getLastModifiedTimestamp() {
        return mLastModifiedTimestamp;
    }
}
