// Stand-in for the Google Mobile Ads SDK's ad request (com.google.android.gms.ads.AdRequest): the test
// devices that it names. No mediation adapter runs here, so the extras bundles go nowhere.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class AdRequest
{
    private final List<String> testDevices;

    private AdRequest(List<String> testDevices)
    {
        this.testDevices = testDevices;
    }

    // A device is known by the MD5 of its ANDROID_ID, in upper-case hex.
    public boolean isTestDevice(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
            return false;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(androidId.getBytes()))
                hex.append(String.format("%02X", b & 0xFF));
            return testDevices.contains(hex.toString());
        } catch (Exception e) {
            return false;
        }
    }

    public static class Builder
    {
        private final List<String> testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId)
        {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(new ArrayList<String>(testDevices));
        }
    }
}
