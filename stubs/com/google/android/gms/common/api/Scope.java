package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope (the real library is not served here); not the real
 * one. An OAuth scope, named by its URI, for GoogleApiClient.Builder.addScope.
 */
public final class Scope {

    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}
