package com.google.android.gms.games.snapshot;

/**
 * Stand-in for Google Play games services' SnapshotMetadataChange (the real library is not served
 * here); not the real one. The app commits with an empty change (no description or cover image),
 * which is all the Builder makes.
 */
public final class SnapshotMetadataChange {

    private SnapshotMetadataChange() {
    }

    public static final class Builder {
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
