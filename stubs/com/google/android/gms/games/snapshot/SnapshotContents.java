package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * Stand-in for Google Play games services' SnapshotContents (the real library is not served
 * here); not the real one. The bytes of an opened saved game, kept only when the snapshot is
 * committed (Snapshots.commitAndClose).
 */
public final class SnapshotContents {

    private byte[] mData;

    SnapshotContents(byte[] data) {
        mData = data.clone();
    }

    /** Replaces the contents; returns true. */
    public boolean writeBytes(byte[] content) {
        mData = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return mData.clone();
    }

    byte[] getBytes() {
        return mData.clone();
    }
}
