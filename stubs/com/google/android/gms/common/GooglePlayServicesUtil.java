// Stand-in for Google Play services' availability check (com.google.android.gms.common). As on a
// device, Play services are present when the package com.google.android.gms is installed.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil
{
    static final String GMS_PACKAGE = "com.google.android.gms";
    static final int SUCCESS = 0;
    static final int SERVICE_MISSING = 1;

    public static int isGooglePlayServicesAvailable(Context context)
    {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    // A missing Play services app is one the user can install.
    public static boolean isUserRecoverableError(int errorCode)
    {
        return errorCode == SERVICE_MISSING;
    }
}
