// Stand-in for Google Play services' exception (com.google.android.gms.common): Play services are missing.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode)
    {
        super("Google Play services not available: " + errorCode);
        this.errorCode = errorCode;
    }
}
