// Stand-in for the AdColony mediation adapter's extras (com.jirbo.adcolony.AdColonyBundleBuilder): the
// settings made so far go into each Bundle built.
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder
{
    private static boolean showPrePopup = false;
    private static boolean showPostPopup = false;

    public static void setShowPrePopup(boolean show)
    {
        showPrePopup = show;
    }

    public static void setShowPostPopup(boolean show)
    {
        showPostPopup = show;
    }

    public static Bundle build()
    {
        Bundle extras = new Bundle();
        extras.putBoolean("show_pre_popup", showPrePopup);
        extras.putBoolean("show_post_popup", showPostPopup);
        return extras;
    }
}
