package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play games services' Snapshot (the real library is not served here); not
 * the real one. An opened saved game: its contents and metadata, and the version of the kept
 * saved game it was opened at (Snapshots compares it on commit).
 */
public final class Snapshot {

    private final String mKey;
    private final int mVersion;
    private final SnapshotContents mContents;
    private final SnapshotMetadata mMetadata;

    Snapshot(String key, int version, byte[] data, long lastModifiedTimestamp) {
        mKey = key;
        mVersion = version;
        mContents = new SnapshotContents(data);
        mMetadata = new SnapshotMetadata(lastModifiedTimestamp);
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }

    public SnapshotMetadata getMetadata() {
        return mMetadata;
    }

    String getKey() {
        return mKey;
    }

    int getVersion() {
        return mVersion;
    }
}
