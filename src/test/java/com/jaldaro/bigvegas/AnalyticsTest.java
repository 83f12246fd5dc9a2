/*
 * Checks under Robolectric that the game's analytics calls reach the Facebook app-events logger,
 * Firebase and AppsFlyer. What reached each service is read back from ShadowLog entries under that
 * service's tag, and AppsFlyer results sent to the game are caught by a shadow of
 * PluginAppsFlyer's native callback. Each test launches MainActivity through Launch.start first.
 * The tests idle the main looper before asserting, because several of these calls post their work
 * there instead of running it at once.
 */
package com.jaldaro.bigvegas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.android.PluginAppsFlyer;
import com.jaldaro.bigvegas.firebase.FirebaseWrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * Registering the shadow makes every nativeRequestCallback call land in
 * ShadowPluginAppsFlyer.requests instead of going to native code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.ShadowPluginAppsFlyer.class)
public class AnalyticsTest
{
    /** What the game hears through PluginAppsFlyer's native callback. */
    @Implements(PluginAppsFlyer.class)
    public static class ShadowPluginAppsFlyer
    {
        /**
         * This list is static and is not emptied between tests; only newSession clears it, so only
         * the test that calls newSession asserts on it.
         */
        static final List<String> requests = new ArrayList<String>();

        @Implementation
        protected static void nativeRequestCallback(int curType, String curMsg)
        {
            // Each callback is recorded as "type message", so status 0 with organic JSON becomes 0
            // {"af_status":"Organic"}.
            requests.add(curType + " " + curMsg);
        }
    }

    private static void idle()
    {
        // Runs every task queued on the paused main looper, including tasks that those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the service behind a tag, as the stand-in logged it. */
    private static List<String> sent(String tag, String prefix)
    {
        // Keeps, in logged order, each message under the tag whose text starts with prefix; an
        // empty prefix keeps them all.
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.startsWith(prefix))
                messages.add(item.msg);
        return messages;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception
    {
        // getDeclaredField also finds private fields, and setAccessible lets a private one be
        // written. The null instance works because the field is static; a renamed field throws
        // NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void fbEventsAndPurchasesReachTheLogger()
    {
        Launch.start(null, null);
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("machine", "lucky7");
        params.put("bet", 100);

        FBEvent.logEvent("level_up");
        FBEvent.logEvent("spin", 2.5f);
        FBEvent.logEvent("win", params);
        FBEvent.logEvent("win", 3f, params);
        // An empty event name is expected to log nothing, as are both COIN purchases below: nine
        // calls give only the six entries asserted.
        FBEvent.logEvent("", params);
        FBEvent.logPurchase("USD", 4.5f);
        FBEvent.logPurchase("USD", 4.5f, params);
        FBEvent.logPurchase("COIN", 1f);
        FBEvent.logPurchase("COIN", 1f, params);

        // valueToSum appears only when a float is passed, and a purchase logs the amount before
        // the currency.
        assertEquals(Arrays.asList(
                "logEvent level_up",
                "logEvent spin valueToSum=2.5",
                "logEvent win {bet=100, machine=lucky7}",
                "logEvent win valueToSum=3.0 {bet=100, machine=lucky7}",
                "logPurchase 4.5 USD",
                "logPurchase 4.5 USD {bet=100, machine=lucky7}"), sent("AppEventsLogger", "log"));
    }

    @Test
    public void firebaseGetsScreensAndEventsOnTheMainThreadAfterOnCreate() throws Exception
    {
        // Clearing the activity field by reflection makes the wrapper act as if onCreate has not
        // run yet.
        setStatic(FirebaseWrapper.class, "activity", null);
        FirebaseWrapper.logEvent("early");
        idle();
        // The early event must not be queued for later either, because after launch only Lobby and
        // spin appear.
        assertTrue(sent("FirebaseAnalytics", "").isEmpty());

        Launch.start(null, null);
        FirebaseWrapper.setCurrentScreen("Lobby");
        FirebaseWrapper.logEvent("spin");
        // Nothing is logged before idling, so both calls are posted to the main thread.
        assertTrue(sent("FirebaseAnalytics", "").isEmpty());
        idle();
        // The screen is logged with the activity's class name in parentheses.
        assertEquals(Arrays.asList("setCurrentScreen Lobby (MainActivity)", "logEvent spin"),
                sent("FirebaseAnalytics", ""));
    }

    private static void newSession() throws Exception
    {
        // Resets the session flag and pending conversion text so each step starts with no session
        // and no stored result.
        setStatic(PluginAppsFlyer.class, "startSession", false);
        setStatic(PluginAppsFlyer.class, "conversionMsg", "");
        ShadowPluginAppsFlyer.requests.clear();
    }

    @Test
    public void organicConversionReachesTheGameOnceTheSessionStarts() throws Exception
    {
        String organic = "0 {\"af_status\":\"Organic\"}";

        newSession();
        Launch.start(null, null);
        idle();
        // Launching alone delivers nothing until the game starts a session.
        assertTrue(ShadowPluginAppsFlyer.requests.isEmpty());
        new PluginAppsFlyer().startSession();
        idle();
        assertEquals(Arrays.asList(organic), ShadowPluginAppsFlyer.requests);

        // In the reverse order, with the session started before launch, the organic result still
        // arrives exactly once.
        newSession();
        new PluginAppsFlyer().startSession();
        Launch.start(null, null);
        idle();
        assertEquals(Arrays.asList(organic), ShadowPluginAppsFlyer.requests);

        // Failure statuses 1 and 3 with an empty or null message are expected to add nothing to
        // requests.
        PluginAppsFlyer.setConversionMsg(1, "");
        PluginAppsFlyer.setConversionMsg(3, null);
        idle();
        assertEquals(Arrays.asList(organic), ShadowPluginAppsFlyer.requests);
    }

    @Test
    public void appsFlyerEventsFollowTheParameterRules() throws Exception
    {
        Launch.start(null, null);
        PluginAppsFlyer plugin = new PluginAppsFlyer();
        plugin.logEvent(new JSONObject("{\"Param1\":\"login\"}"));
        plugin.logEvent(new JSONObject("{\"Param1\":\"buy\",\"Param2\":\"gold\"}"));
        plugin.logEvent(new JSONObject("{\"Param1\":\"bet\",\"Param2\":12}"));
        plugin.logEvent(new JSONObject("{\"Param1\":\"win\",\"Param2\":{\"coins\":500,\"slot\":\"seven\",\"inner\":{\"x\":1}}}"));
        plugin.logEvent(new JSONObject("{\"Param1\":\"a\",\"Param2\":\"b\",\"Param3\":\"c\"}"));
        plugin.logEvent(new JSONObject("{}"));
        idle();

        // Traced cases: Param1 alone gives af_param_1=0.0. A string Param2 becomes af_param_1. A
        // number becomes a double such as 12.0. An object's top-level entries are sent with
        // numbers as doubles and the nested "inner" dropped. Three params or an empty object send
        // nothing.
        assertEquals(Arrays.asList(
                "trackEvent login {af_param_1=0.0}",
                "trackEvent buy {af_param_1=gold}",
                "trackEvent bet {af_param_1=12.0}",
                "trackEvent win {coins=500.0, slot=seven}"), sent("AppsFlyer", "trackEvent"));
    }

    @Test
    public void appsFlyerSettingsAndUidComeFromTheSdk()
    {
        Launch.start(null, null);
        PluginAppsFlyer plugin = new PluginAppsFlyer();
        plugin.setDebugMode(true);
        plugin.setCustomerUserId("player-7");
        idle();
        assertEquals(Arrays.asList("setDebugLog true"), sent("AppsFlyer", "setDebugLog"));
        assertEquals(Arrays.asList("setCustomerUserId player-7"), sent("AppsFlyer", "setCustomerUserId"));

        // The id is compared with what the AppsFlyer SDK returns for the application, so the
        // plugin is expected to pass it through unchanged.
        String uid = plugin.getAppsFlyerUID();
        assertFalse(uid.isEmpty());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication()), uid);
    }
}
