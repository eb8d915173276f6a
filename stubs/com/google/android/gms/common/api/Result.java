package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Result (the real library is not served here); not the real
 * one. The outcome of a call, delivered through a PendingResult.
 */
public interface Result {
    Status getStatus();
}
