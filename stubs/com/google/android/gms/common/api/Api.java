package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (the real library is not served here); not the real one.
 * Only names an API for GoogleApiClient.Builder.addApi, which the stand-in accepts and ignores.
 */
public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
