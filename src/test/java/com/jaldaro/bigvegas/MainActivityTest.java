/*
 * Drives MainActivity through Launch.start and ActivityController to check behaviour tied to its
 * lifecycle. It covers the engine view and the keep-screen-on flag, the network receivers, the
 * app-link query handed to the game, the Wi-Fi loss callback, the local push alarm and
 * notification, and activity-result listeners. A shadow replaces the static native disconnectWifi
 * with a counter, so the tests can count how often the game would be told of Wi-Fi loss.
 * Broadcasts and the alarm's intent are delivered on the main looper, so each is followed by idle
 * before static results are read.
 */
package com.jaldaro.bigvegas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The shadow extends ShadowActivity so the rest of MainActivity keeps Robolectric's usual activity
 * behaviour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowMainActivity.class)
public class MainActivityTest
{
    /** What the game hears through MainActivity's native callback. */
    @Implements(MainActivity.class)
    public static class ShadowMainActivity extends ShadowActivity
    {
        /**
         * Static, so it keeps its count across launches; the Wi-Fi test resets it after starting.
         */
        static int disconnectWifiCalls = 0;

        @Implementation
        protected static void disconnectWifi()
        {
            disconnectWifiCalls++;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheEngineViewAndKeepsTheScreenOnWhileResumed()
    {
        // setup() takes the activity through create, start and resume, so the flag checked below
        // is the resumed state.
        ActivityController<MainActivity> controller = Launch.start(null, null);
        MainActivity activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is expected to be the engine's GL surface view.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue(keepsScreenOn(activity));

        List<String> actions = new ArrayList<String>();
        // Only NetworkChangeReceiver registrations on the application count. getAction(0) reads
        // just the first action of each filter, so each action must lead a filter of its own to be
        // found.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            if (wrapper.getBroadcastReceiver() instanceof MainActivity.NetworkChangeReceiver)
                actions.add(wrapper.getIntentFilter().getAction(0));
        assertTrue(actions.contains(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(actions.contains(WifiManager.WIFI_STATE_CHANGED_ACTION));

        controller.pause();
        // Pausing is expected to clear the keep-screen-on flag.
        assertFalse(keepsScreenOn(activity));
    }

    private static boolean keepsScreenOn(Activity activity)
    {
        // Tests the single bit of the window's flags, whatever other flags are set.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void appLinkGivesTheRewardQueryOnce()
    {
        Launch.start("https://example.com/fiveOfKindClicker.php?key=abc", "ignored=1");
        // A link to the clicker page with a key is rewritten into the reward query, and the reward
        // extra passed alongside it is ignored.
        assertEquals("reward_cat=clicker&reward_key=abc", MainActivity.getAppLinkQueryString());
        // Reading the query consumes it, so a second read gives an empty string.
        assertEquals("", MainActivity.getAppLinkQueryString());
    }

    @Test
    public void otherLinksGiveTheirRawQueryAndNoLinkTheRewardMessage()
    {
        Launch.start("https://example.com/promo?gift=5", null);
        assertEquals("gift=5", MainActivity.getAppLinkQueryString());

        Launch.start("https://example.com/fiveOfKindClicker.php?key=", null);
        // With an empty key the rewrite does not apply and the raw query comes back.
        assertEquals("key=", MainActivity.getAppLinkQueryString());

        // A new intent replaces the pending reward message; one without a link gives its own.
        ActivityController<MainActivity> controller = Launch.start(null, "reward_cat=daily");
        // A new intent carrying a link replaces the reward message given at launch.
        controller.newIntent(new Intent(app, MainActivity.class).setData(Uri.parse("https://example.com/x?y=z")));
        assertEquals("y=z", MainActivity.getAppLinkQueryString());
        // A new intent with only the extra hands over that message as the query.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.REWARD_MSG, "reward_cat=weekly"));
        assertEquals("reward_cat=weekly", MainActivity.getAppLinkQueryString());
    }

    @Test
    public void wifiLossReachesTheGameOnce()
    {
        ActivityController<MainActivity> controller = Launch.start(null, null);
        ShadowMainActivity.disconnectWifiCalls = 0;

        setWifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Wi-Fi is reported as up after a connectivity broadcast while Wi-Fi is connected.
        assertTrue(MainActivity.isWifiState());

        setWifi(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertFalse(MainActivity.isWifiState());
        // The change from connected to disconnected tells the game exactly once.
        assertEquals(1, ShadowMainActivity.disconnectWifiCalls);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Another broadcast while Wi-Fi is still down must not repeat the callback.
        assertEquals(1, ShadowMainActivity.disconnectWifiCalls);

        setWifi(true);
        controller.pause().resume();
        // Resuming re-reads the Wi-Fi state without any broadcast.
        assertTrue(MainActivity.isWifiState());

        // After a stop and restart, Wi-Fi loss is heard again.
        controller.pause().stop().restart().resume();
        setWifi(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(2, ShadowMainActivity.disconnectWifiCalls);
    }

    private void setWifi(boolean connected)
    {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a Wi-Fi NetworkInfo that is always available and connected only when asked,
        // with the detailed state to match.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void localPushPostsTheLatestNotificationAndCancels() throws Exception
    {
        Launch.start(null, null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        MainActivity.registerLocalPush("First", "old text", 60);
        MainActivity.registerLocalPush("Big Vegas", "Your bonus is ready", 3600);
        // The second registration replaces the first, leaving one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Fires the alarm's PendingIntent directly; idle then delivers it so the notification is
        // posted.
        alarms.getScheduledAlarms().get(0).operation.send();
        idle();
        // The notification is read back under id 1000 and must carry the second registration's
        // title and text.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1000);
        assertEquals("Big Vegas", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bonus is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification is expected to open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        MainActivity.cancelLocalPush();
        // Cancelling removes the scheduled alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void activityResultReachesEachAddedListenerOnce()
    {
        MainActivity activity = Launch.start(null, null).get();
        final int[] heard = { 0 };
        PreferenceManager.OnActivityResultListener listener = new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                heard[0] += requestCode;
                return true;
            }
        };
        MainActivity.addOnActivityResultListener(listener);
        // The same listener is added twice, yet the sum stays 7 rather than 14, so a duplicate add
        // has no effect.
        MainActivity.addOnActivityResultListener(listener);

        activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertEquals(7, heard[0]);
    }
}
