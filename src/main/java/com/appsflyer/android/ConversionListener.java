package com.appsflyer.android;

import com.appsflyer.AppsFlyerConversionListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hands each AppsFlyer result to PluginAppsFlyer.setConversionMsg: status 0 for conversion data, 1
 * for a conversion failure, 2 for an app-open attribution, 3 for an attribution failure. Data goes as
 * JSON object text, a failure as its error text.
 */
public class ConversionListener implements AppsFlyerConversionListener {
    @Override
    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
        PluginAppsFlyer.setConversionMsg(
                0,
                new JSONObject(conversionData).toString()
        );
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        PluginAppsFlyer.setConversionMsg(
                1,
                errorMessage
        );
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        PluginAppsFlyer.setConversionMsg(
                2,
                new JSONObject(attributionData).toString()
        );
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        PluginAppsFlyer.setConversionMsg(
                3,
                errorMessage
        );
    }
}
