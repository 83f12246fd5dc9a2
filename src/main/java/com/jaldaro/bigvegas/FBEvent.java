/*
 * Static front for the Facebook App Events logger. onCreate activates event tracking and creates
 * the shared logger, and until that logger exists every log method returns without doing anything.
 * Each SDK call sits in its own try that drops any Throwable, so logging errors never reach the
 * game. Parameter tables are flattened into a Bundle of strings before being passed on.
 */
package com.jaldaro.bigvegas;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Enumeration;
import java.util.Hashtable;

public class FBEvent
{
    /**
     * Set only by onCreate; if creation threw it stays null, which turns every log call into a
     * no-op.
     */
    private static AppEventsLogger logger;

    public static void onCreate(Context context)
    {
        try
        {
            // Activation and logger creation use separate tries so a failure in one does not skip
            // the other.
            AppEventsLogger.activateApp(context);
        }
        catch(Throwable t){}

        try
        {
            logger = AppEventsLogger.newLogger(context);
        }
        catch(Throwable t){}
    }

    public static void logEvent(String event)
    {
        // Null or empty event names are dropped here and never sent to the SDK.
        if(logger == null || event == null || event.isEmpty())
            return;

        try
        {
            logger.logEvent(event);
        }
        catch(Throwable t){}
    }

    public static void logEvent(String event, float value)
    {
        if(logger == null || event == null || event.isEmpty())
            return;

        try
        {
            logger.logEvent(event, value);
        }
        catch(Throwable t){}
    }

    public static void logEvent(String event, Hashtable params)
    {
        if(logger == null || event == null || event.isEmpty())
            return;

        // This copy runs outside the try, so params must be non-null; each key and value is stored
        // through toString, so an Integer 5 arrives as "5".
        Bundle parameters = new Bundle();
        Enumeration keys = params.keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement().toString();
            parameters.putString(key, params.get(key).toString());
        }

        try
        {
            logger.logEvent(event, parameters);
        }
        catch(Throwable t){}
    }

    public static void logEvent(String event, float value, Hashtable params)
    {
        if(logger == null || event == null || event.isEmpty())
            return;

        Bundle parameters = new Bundle();
        Enumeration keys = params.keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement().toString();
            parameters.putString(key, params.get(key).toString());
        }

        try
        {
            logger.logEvent(event, value, parameters);
        }
        catch(Throwable t){}
    }

    public static void logPurchase(String currency, float price)
    {
        // Unlike logEvent, the currency is not checked here and is left to Currency.getInstance.
        if(logger == null)
            return;

        try
        {
            // The float is widened to double exactly, so 0.5f stays 0.5 while 0.99f carries float
            // rounding digits past 0.99.
            final BigDecimal prodPrice = new BigDecimal(price);
            // Needs an ISO 4217 code such as "USD"; an unknown or null code throws, the catch
            // swallows it, and the purchase is not logged.
            final Currency prodCurrency = Currency.getInstance(currency);

            logger.logPurchase(prodPrice, prodCurrency);
        }
        catch(Throwable t){}
    }

    public static void logPurchase(String currency, float price, Hashtable params)
    {
        if(logger == null)
            return;

        Bundle parameters = new Bundle();
        Enumeration keys = params.keys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement().toString();
            parameters.putString(key, params.get(key).toString());
        }

        try
        {
            final BigDecimal prodPrice = new BigDecimal(price);
            final Currency prodCurrency = Currency.getInstance(currency);

            logger.logPurchase(prodPrice, prodCurrency, parameters);
        }
        catch(Throwable t){}
    }
}
