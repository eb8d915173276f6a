package com.google.android.gms.plus;

import com.google.android.gms.common.api.DeviceAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Plus People API (the real library is not served here); not
 * the real one. The current person is the signed-in device account (DeviceAccount).
 */
public final class People {

    People() {
    }

    /**
     * The signed-in account's profile: display name and photo. Null when the client is not
     * connected, so when no account is signed in.
     */
    public Person getCurrentPerson(GoogleApiClient apiClient) {
        synchronized (DeviceAccount.class) {
            if (!apiClient.isConnected()) {
                return null;
            }
            return new Person(DeviceAccount.getDisplayName(), DeviceAccount.getPhotoUrl());
        }
    }
}
