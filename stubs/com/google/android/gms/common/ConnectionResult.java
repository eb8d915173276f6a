package com.google.android.gms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.DeviceAccount;

/**
 * Stand-in for Google Play services' ConnectionResult (the real library is not served here); not
 * the real one. A failed connection: its error code and whether it has a resolution. The
 * resolution of SIGN_IN_REQUIRED is the account picker, there when the device holds an account
 * (DeviceAccount).
 */
public final class ConnectionResult {

    private static final String TAG = "ConnectionResult";

    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final boolean mHasResolution;

    public ConnectionResult(int errorCode, boolean hasResolution) {
        mErrorCode = errorCode;
        mHasResolution = hasResolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mHasResolution;
    }

    /**
     * The account picker: signs the device account in, as the user picking it does, and starts an
     * intent of DeviceAccount.ACTION_PICK_ACCOUNT for result, which the host answers (RESULT_OK
     * for a pick). Does nothing without a resolution.
     *
     * @throws IntentSender.SendIntentException when the account is gone from the device or no
     *                                          activity takes the intent
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!mHasResolution) {
            return;
        }
        if (!DeviceAccount.signIn()) {
            throw new IntentSender.SendIntentException("No account on the device");
        }
        Log.d(TAG, "Account picker: " + DeviceAccount.getDisplayName() + " signed in");
        try {
            activity.startActivityForResult(new Intent(DeviceAccount.ACTION_PICK_ACCOUNT), requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + ", hasResolution=" + mHasResolution + "}";
    }
}
