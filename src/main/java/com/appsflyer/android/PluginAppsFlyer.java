/*
 * Connects a Cocos2d-x game to the AppsFlyer Android SDK. onCreate keeps the activity, registers a
 * conversion listener and starts tracking, and the instance methods pass debug, user id, event and
 * UID calls to the SDK. Conversion results go into static state through setConversionMsg and reach
 * native code through sendMessage only once startSession has set its flag, so whichever of the two
 * calls comes last delivers the message. logEvent builds an event name and parameter map from a
 * JSON object keyed Param1/Param2 and posts tracking to the main thread, while native callbacks
 * are posted to the GL thread.
 */
package com.appsflyer.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONObject;

public class PluginAppsFlyer {
    private final static String SDK_VERSION = "4.3.2";
    private static final String PLUGIN_VERSION = "1.0.0";

    private static final String ADVERTISERID_KEY = "advertiserId";

    private static final String LOG_TAG = "PluginAppsFlyer";

    private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Shared by the static and instance methods; it stays null until onCreate runs, and until then
     * getContext returns null.
     */
    private static Activity activity;
    private static AppsFlyerConversionListener listener;

    /**
     * Conversion data is buffered in these three fields until the game calls startSession; a state
     * of 0 with an empty message means nothing is pending.
     */
    private static boolean startSession = false;
    private static int conversionState = 0;
    private static String conversionMsg = "";

    public static void onCreate(Activity curActivity) {
        activity = curActivity;

        // Registration comes before startTracking, so the listener is already in place when
        // tracking begins.
        listener = new ConversionListener();

        try {
            AppsFlyerLib.getInstance().registerConversionListener(
                    activity,
                    listener
            );
            Application curApplication = activity.getApplication();
            AppsFlyerLib.getInstance().startTracking(
                    curApplication,
                    DEV_KEY
            );
        } catch (Throwable e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Gives the application context rather than the activity itself.
     */
    private static Context getContext() {
        if (activity == null) {
            return null;
        }
        return activity.getApplicationContext();
    }

    /**
     * The SDK call is posted to the main thread through PluginWrapper instead of running on the
     * caller's thread.
     */
    public void setDebugMode(final boolean curEnable) {
        PluginWrapper.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AppsFlyerLib.getInstance().setDebugLog(
                                curEnable
                        );
                    }
                }
        );
    }

    public void setCustomerUserId(String curCustomerUserId) {
        try {
            AppsFlyerLib.getInstance().setCustomerUserId(
                    curCustomerUserId
            );
        } catch (Throwable ignore) {
        }
    }

    /**
     * Replays a conversion that arrived before the session started. The buffered message is never
     * cleared, so a second call sends it again.
     */
    public void startSession() {
        startSession = true;

        try {
            if (conversionMsg == null || conversionMsg.isEmpty()) {
                return;
            }

            sendMessage(
                    conversionState,
                    conversionMsg
            );
        } catch (Throwable ignore) {
        }
    }

    /**
     * Always stores the result, even before the session starts; a null message becomes "" so the
     * isEmpty checks below cannot throw.
     */
    public static void setConversionMsg(int curStatus, String curMsg) {
        conversionState = curStatus;
        conversionMsg = curMsg;

        if (conversionMsg == null) {
            conversionMsg = "";
        }

        try {
            if (startSession) {
                if (conversionMsg == null || conversionMsg.isEmpty()) {
                    return;
                }

                sendMessage(
                        conversionState,
                        conversionMsg
                );
            }
        } catch (Throwable ignore) {
        }
    }

    // Returns the value as a JSONObject, a Double or a non-empty String, in that order of preference.
    final private static Object getValue(
            JSONObject curElement,
            String curKey
    ) {
        if (curElement == null || curKey.isEmpty()) {
            return null;
        }

        if (!curElement.has(
                curKey
        )) {
            return null;
        }

        Object curValue;

        // optJSONObject gives null for anything that is not an object, so control falls through to
        // the numeric try.
        try {
            curValue = curElement.optJSONObject(
                    curKey
            );

            if (curValue != null) {
                return curValue;
            }
        } catch (Throwable ignore) {
        }

        try {
            // optDouble gives NaN when the value is not numeric; a numeric string such as "3.5" is
            // parsed and returned as the Double 3.5.
            double doubleValue = curElement.optDouble(
                    curKey
            );

            if (!Double.isNaN(doubleValue)) {
                return doubleValue;
            }
        } catch (Throwable ignore) {
        }

        try {
            // Every remaining value is turned into text here; for example a boolean true, which
            // gives NaN above, comes back as "true".
            curValue = curElement.optString(
                    curKey
            );

            if (curValue != null &&
                    !((String) curValue).isEmpty()) {
                return curValue;
            }
        } catch (Throwable ignore) {
        }

        return null;
    }

    /**
     * Reads the JSON by key count. With one key, Param1 is the name and af_param_1 is 0.0. With
     * two keys, Param2 supplies the parameters. Any other count sends nothing. If Param1 is
     * missing, getString throws, the catch leaves the name empty and nothing is tracked.
     */
    public void logEvent(JSONObject curParamJson) {
        int curParamCount = curParamJson.length();

        Map<String, Object> curParams = new HashMap<>();
        String curEventName = "";

        try {
            if (curParamCount == 1) {
                curEventName = curParamJson.getString(
                        "Param1"
                );

                curParams.put(
                        "af_param_1",
                        0.0
                );
            } else if (curParamCount == 2) {
                curEventName = curParamJson.getString(
                        "Param1"
                );

                // length counts every key, so {"Param1":"buy","X":1} reaches this branch; getValue
                // then finds no Param2 and the map stays empty.
                Object curValue = getValue(
                        curParamJson,
                        "Param2"
                );

                if (curValue != null) {
                    if (curValue instanceof String) {
                        curParams.put(
                                "af_param_1",
                                curValue
                        );
                    } else if (curValue instanceof Double) {
                        curParams.put(
                                "af_param_1",
                                curValue
                        );
                    } else if (curValue instanceof JSONObject) {
                        // Copies each top-level key and skips nested objects, so
                        // {"price":9.99,"item":"sword","meta":{}} yields price=9.99 and
                        // item="sword".
                        JSONObject curValueObject = (JSONObject) curValue;
                        Iterator curKeys = curValueObject.keys();

                        while (curKeys.hasNext()) {
                            String curKey = curKeys.next().toString();

                            curValue = getValue(
                                    curValueObject,
                                    curKey
                            );

                            if (curValue != null) {
                                if (curValue instanceof JSONObject) {
                                    continue;
                                }

                                curParams.put(
                                        curKey,
                                        curValue
                                );
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        }

        // An empty map, for instance when Param2 is {}, stops the event from being tracked at all.
        if (curEventName.isEmpty() ||
                curParams.size() <= 0) {
            return;
        }

        final String eventName = curEventName;

        PluginWrapper.runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The context is looked up when the runnable runs; if onCreate has not
                        // been called yet, the event is dropped.
                        Context curContext = getContext();

                        if (curContext == null) {
                            return;
                        }

                        AppsFlyerLib.getInstance().trackEvent(
                                curContext,
                                eventName,
                                curParams
                        );
                    }
                }
        );
    }

    /**
     * Returns "" when the SDK throws, which includes a call made before onCreate.
     */
    public  String getAppsFlyerUID() {
        String curAppsFlyerUID = "";

        try {
            curAppsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(
                    getContext()
            );
        } catch (Throwable ignore) {
        }

        return curAppsFlyerUID;
    }

    /**
     * Posts to the GL thread so nativeRequestCallback runs on the engine's thread; an empty
     * message is never forwarded.
     */
    private static void sendMessage(
            final int curType,
            final String curMsg
    ) {
        if (curMsg == null || curMsg.isEmpty()) {
            return;
        }

        PluginWrapper.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        nativeRequestCallback(
                                curType,
                                curMsg
                        );
                    }
                }
        );
    }

    /**
     * Implemented in native code; it receives the conversion state and message stored by
     * setConversionMsg.
     */
    private static native void nativeRequestCallback(int curType, String curMsg);

    public  String getAdvertisingId() {
        return "";
    }

    public  String getProperty(String paramString) {
        return "";
    }

    public  String getSDKVersion() {
        return SDK_VERSION;
    }

    public  String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public  void setApplIdAndDevKey(String str) {
    }
}
