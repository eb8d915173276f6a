package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient (the real library is not served here); not
 * the real one. It connects against DeviceAccount, the account the device holds: connect() answers
 * on the main looper, with onConnected(null) when that account is signed in, otherwise with
 * onConnectionFailed(SIGN_IN_REQUIRED), whose resolution (the account picker) exists when the
 * device holds an account. Every API is served, whatever was added to the Builder.
 *
 * A client counts as connected from onConnected until disconnect(), and only while the device
 * account stays signed in (Games.signOut on any client ends it for all).
 */
public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mConnected;
    private volatile boolean mConnecting;
    /** Counts connect attempts, so an answer to one cancelled by disconnect() is dropped. */
    private int mAttempt;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isConnected() {
        return mConnected && DeviceAccount.isSignedIn();
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Does nothing while connected or connecting; otherwise answers on the main looper.
     */
    public void connect() {
        if (isConnected() || mConnecting) {
            return;
        }
        mConnected = false;
        mConnecting = true;
        final int attempt = ++mAttempt;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting || attempt != mAttempt) {
                    return;
                }
                mConnecting = false;
                if (DeviceAccount.isSignedIn()) {
                    Log.d(TAG, "Connected as " + DeviceAccount.getDisplayName());
                    mConnected = true;
                    for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mConnectionCallbacks)) {
                        callbacks.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            DeviceAccount.exists());
                    Log.d(TAG, "Connection failed: " + result);
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(mFailedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    /** Ends the connection, or drops the answer to a connect() still pending. */
    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        /** Accepted and not needed: the stand-in serves every API. */
        public Builder addApi(Api api) {
            return this;
        }

        /** Accepted and not needed: the account picker grants every scope. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
