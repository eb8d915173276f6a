package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Play services' Drive entry point (the real library is not served here); not
 * the real one. Only the API and scope the app adds to its GoogleApiClient; saved games are kept
 * by the Snapshots stand-in.
 */
public final class Drive {

    public static final Api API = new Api("Drive.API");

    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
