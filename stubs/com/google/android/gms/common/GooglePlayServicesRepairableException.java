// Stand-in for Google Play services' exception (com.google.android.gms.common): Play services need a
// repair by the user. The stand-in never raises it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
}
