package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback (the real library is not served here); not
 * the real one. Receives a PendingResult's result on the main looper.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
