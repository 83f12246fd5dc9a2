// Stand-in for Google Play services' advertising id lookup (com.google.android.gms.ads.identifier). It
// needs Play services, as on a device, and makes the device's id once.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient
{
    private static String advertisingId = null;

    /**
     * This stub answers on any thread, unlike Google Play services, whose lookup throws
     * IllegalStateException when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException
    {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != 0)
            throw new GooglePlayServicesNotAvailableException(status);

        synchronized (AdvertisingIdClient.class) {
            if (advertisingId == null)
                advertisingId = UUID.randomUUID().toString();
            return new Info(advertisingId);
        }
    }

    public static class Info
    {
        private final String id;

        Info(String id)
        {
            this.id = id;
        }

        public String getId()
        {
            return id;
        }
    }
}
