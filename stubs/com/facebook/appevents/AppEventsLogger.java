// Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger), an
// analytics service: it logs through android.util.Log what it would send.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger
{
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context)
    {
        Log.i(TAG, "activateApp " + context.getPackageName());
    }

    /**
     * The context is ignored in this stub, unlike the Facebook SDK, which uses it to find the app
     * the logger reports for.
     */
    public static AppEventsLogger newLogger(Context context)
    {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName)
    {
        Log.i(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, double valueToSum)
    {
        Log.i(TAG, "logEvent " + eventName + " valueToSum=" + valueToSum);
    }

    /**
     * A null bundle throws NullPointerException in text here, unlike the Facebook SDK, which
     * accepts null parameters.
     */
    public void logEvent(String eventName, Bundle parameters)
    {
        Log.i(TAG, "logEvent " + eventName + " " + text(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters)
    {
        Log.i(TAG, "logEvent " + eventName + " valueToSum=" + valueToSum + " " + text(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency)
    {
        Log.i(TAG, "logPurchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters)
    {
        Log.i(TAG, "logPurchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode() + " " + text(parameters));
    }

    static String text(Bundle parameters)
    {
        StringBuilder s = new StringBuilder("{");
        for (String key : new TreeSet<String>(parameters.keySet()))
            s.append(s.length() > 1 ? ", " : "").append(key).append('=').append(parameters.get(key));
        return s.append('}').toString();
    }
}
