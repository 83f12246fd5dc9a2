/*
 * Hosts the Cocos2d-x game and ties it to Android. The lifecycle methods forward to AdsManager,
 * PluginWrapper, Firebase, AppsFlyer and Facebook events, keep the screen awake and immersive
 * while resumed, and track Wi-Fi in a static flag that native code is told about on disconnect.
 * Each incoming intent is reduced by setTargetQueryString to one pending query string, which the
 * game takes once through getAppLinkQueryString. Static methods schedule and cancel a single local
 * notification delivered by AlarmManager to AlarmReceiver.
 */
package com.jaldaro.bigvegas;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import bolts.AppLinks;

import com.appsflyer.android.PluginAppsFlyer;
import com.jaldaro.bigvegas.ads.AdsManager;
import com.jaldaro.bigvegas.firebase.FirebaseWrapper;
import com.sdkbox.plugin.SDKBox;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxSystemUtil;
import org.cocos2dx.plugin.PluginWrapper;

public class MainActivity extends Cocos2dxActivity
{
	private static final String TAG = "BigVegas";

    /**
     * Extra keys that AlarmReceiver reads back by the same names.
     */
    public static final String PUSH_TITLE = "push_title";
    public static final String PUSH_CONTENT = "push_content";
    /**
     * Extra key holding a reward message, read from the intent only when no app link query was
     * found.
     */
    public static final String REWARD_MSG = "reward_msg";
    /**
     * Query parameter name and URL substring that mark a five-of-a-kind reward link.
     */
    public static final String FIVE_OF_KIND_KEY = "key";
    public static final String FIVE_OF_KIND_CLICKER = "fiveOfKindClicker.php";

    /**
     * Read and written only through the synchronized static accessors.
     */
    private static boolean wifiState = false;
    /**
     * Pending query for the game; setTargetQueryString fills it and getAppLinkQueryString takes it
     * and leaves null.
     */
    private static String appLinkQueryString = "";

    /**
     * Static so listeners outlive an activity instance; the LinkedHashSet keeps registration order
     * and ignores a listener added twice.
     */
    private static Set<PreferenceManager.OnActivityResultListener> onActivityResultListeners = new LinkedHashSet<PreferenceManager.OnActivityResultListener>();
    public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener listener) {
        onActivityResultListeners.add(listener);
    }

    public static Set<PreferenceManager.OnActivityResultListener> getOnActivityResultListeners() {
        return onActivityResultListeners;
    }

    public MainActivity()
	{
		super();
        Log.i(TAG, "--------------> MainActivity Constructor");
	}

    /**
     * Chooses in order: a clicker reward built from the link's key, else the link's whole query,
     * else the REWARD_MSG extra, else "". A target URL containing fiveOfKindClicker.php with
     * key=abc yields "reward_cat=clicker&reward_key=abc".
     */
    protected void setTargetQueryString()
    {
        // Reset first so a value from an earlier intent never survives into this one.
        appLinkQueryString = "";

        try
        {
            if(getIntent() == null)
                return;

            Uri targetUrl = AppLinks.getTargetUrl(getIntent());
            if (targetUrl != null)
            {
                Log.i(TAG, "TargetUrl -----> " + targetUrl.toString());

                //test for five of a kind click
                try
                {
                    if(targetUrl.toString().contains(FIVE_OF_KIND_CLICKER))
                    {
                        final String key = targetUrl.getQueryParameter(FIVE_OF_KIND_KEY);
                        if(key != null && !key.isEmpty())
                            appLinkQueryString = "reward_cat=clicker&reward_key="+key;
                    }
                }
                catch(Throwable t)
                {
                    // A failure while reading the clicker key falls back to the link's plain query
                    // below.
                    appLinkQueryString = "";
                }

                if(appLinkQueryString.isEmpty())
                {
                    final String linkQueryString = targetUrl.getQuery();
                    if (linkQueryString != null && !linkQueryString.isEmpty())
                    {
                        Log.i(TAG, linkQueryString);
                        appLinkQueryString = linkQueryString;
                    }
                }
            }

            // A link-derived value wins; extras are read only when the link gave nothing.
            if(!appLinkQueryString.isEmpty())
            {
                Log.i(TAG, "AppLinkQueryString = " + appLinkQueryString);
                return;
            }

            Bundle bundle = getIntent().getExtras();
            if(bundle != null && !bundle.isEmpty())
            {
                final String user_reward_msg = bundle.getString(REWARD_MSG);
                if (user_reward_msg != null && !user_reward_msg.isEmpty())
                {
                    Log.i(TAG, user_reward_msg);
                    appLinkQueryString = user_reward_msg;
                }
            }

            if(appLinkQueryString != null && !appLinkQueryString.isEmpty())
                Log.i(TAG, "AppLinkQueryString = " + appLinkQueryString);
        }
        catch(Throwable t){
            t.printStackTrace();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        Log.i(TAG, "--------------> onCreate");

        displayHashKey();

		Cocos2dxSystemUtil.initSystemUtil(this);

        FirebaseWrapper.onCreate(this);
        AdsManager.onCreate(this);

        super.onCreate(savedInstanceState);

        hideSoftKey();

        //Register BroadcastReceiver to check Wifi state when it changes.
        if(networkMonitor == null)
        {
            networkMonitor = new NetworkChangeReceiver();
            // One receiver covers both actions, so onStop's single unregister removes both.
            registerReceiver(networkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registerReceiver(networkMonitor, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }

        // Runs after the receiver is set up, reading the launching intent.
        setTargetQueryString();

        try
        {
            // Both share one try, so if AppsFlyer throws, FBEvent.onCreate is skipped and FBEvent
            // logging stays off.
            PluginAppsFlyer.onCreate(this);
            FBEvent.onCreate(this);
        }
        catch(Throwable t){}
	}
	
    /**
     * Logs the Base64 SHA digest of each signing certificate of the package, the key hash form the
     * Facebook SDK uses.
     */
    private void displayHashKey()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.jaldaro.bigvegas",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (PackageManager.NameNotFoundException ignore) { }
        catch (NoSuchAlgorithmException ignore) { }
    }

	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
        Log.i(TAG, "--------------> onCreateView");

		Cocos2dxGLSurfaceView glSurfaceView = super.onCreateView();
        // Gives PluginWrapper the activity and GL view; runOnGLThread in NetworkChangeReceiver
        // depends on this.
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(glSurfaceView);
		return glSurfaceView;
	}

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.i(TAG, "--------------> onNewIntent");

        super.onNewIntent(intent);
        // setIntent makes getIntent in setTargetQueryString see this intent rather than the
        // launching one.
        setIntent(intent);
        setTargetQueryString();
    }

    @Override
    protected void onResume()
    {
        Log.i(TAG, "--------------> onResume");
        super.onResume();
        AdsManager.onResume();
        hideSoftKey();
        // Keeps the screen awake only while resumed; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PluginWrapper.onResume();

        // Network broadcasts are not received while stopped, so the receiver that onStop
        // unregistered is registered again, and the state is read again on resume.
        if(networkMonitor == null)
        {
            networkMonitor = new NetworkChangeReceiver();
            registerReceiver(networkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registerReceiver(networkMonitor, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
        updateWifiState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied when focus returns, since system bars can reappear while the
        // window lacks focus.
        if(hasFocus)
            hideSoftKey();
    }

    /**
     * Any failure, including a missing ConnectivityManager or Wi-Fi NetworkInfo, records Wi-Fi as
     * not connected through the catch.
     */
    protected void updateWifiState()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null)
                throw new RuntimeException("ConnectivityManager is null");

            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(ni == null)
                throw new RuntimeException("Wifi not Avaliable");

            boolean currentWifiState = ni.isConnected();
            setWifiState(currentWifiState);

            Log.d(TAG, "------------------> Wifi State : " + currentWifiState);
        }
        catch(Throwable t)
        {
            Log.d(TAG, "updateWifiState Error : " + t.getMessage());
            setWifiState(false);
        }
    }

    /**
     * Static synchronized methods lock the class, so the broadcast thread and other callers see a
     * consistent flag.
     */
    synchronized public static void setWifiState(boolean state)
    {
        wifiState = state;
    }

    synchronized public static boolean isWifiState()
    {
        return wifiState;
    }

    /**
     * Non-null exactly while registered: onCreate and onResume register when it is null, onStop
     * unregisters and clears it.
     */
    NetworkChangeReceiver networkMonitor;

    /**
     * Brings the Wi-Fi state up to date on each network broadcast, and tells the game on the GL
     * thread when Wi-Fi goes from connected to not connected.
     */
    class NetworkChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean wasConnected = isWifiState();
            updateWifiState();
            // Only a connected-to-disconnected change notifies: true then false calls
            // disconnectWifi, while false then false or false then true do not.
            if(wasConnected && !isWifiState())
            {
                // The native callback is posted to the GL thread instead of running on this
                // broadcast's thread.
                PluginWrapper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectWifi();
                    }
                });
            }
        }
    }

    public static native void disconnectWifi();

    private void hideSoftKey()
    {
        try
        {
            View v = getWindow().getDecorView();
            // The immersive sticky flags need API 19; older versions keep their system bars.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        catch(Throwable t)
        {
            Log.e(TAG, t.getMessage());
        }
    }

    @Override
    protected void onPause()
    {
        Log.i(TAG, "--------------> onPause");

        super.onPause();
        AdsManager.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PluginWrapper.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AdsManager.onStop();

        // The guard avoids unregistering a receiver twice, which Android rejects with
        // IllegalArgumentException.
        if(networkMonitor != null) {
            unregisterReceiver(networkMonitor);
            networkMonitor = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.i(TAG, "--------------> onDestroy");

        AdsManager.onDestroy();
        try
        {
            // If super.onDestroy throws, PluginWrapper.onDestroy is skipped along with it.
            super.onDestroy();
            PluginWrapper.onDestroy();
        }
        catch(Throwable t){}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Every listener added with addOnActivityResultListener sees each result. super then runs
        // only if neither PluginWrapper nor SDKBox reports it handled. For example, if SDKBox
        // returns true, super is skipped.
        for (PreferenceManager.OnActivityResultListener listener : getOnActivityResultListeners())
        {
            listener.onActivityResult(requestCode, resultCode, intent);
        }

        // _res true means no handler claimed the result so far.
        boolean _res = !PluginWrapper.onActivityResult(requestCode, resultCode, intent);
        _res = SDKBox.onActivityResult(requestCode, resultCode, intent) ? false : _res;
        if(_res)
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.i(TAG, "--------------> onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    // Returns the pending query string once; later calls get "" until a new one is set.
    public static String getAppLinkQueryString()
    {
        String res = appLinkQueryString;
        // setTargetQueryString resets it to "" on the next intent; until then the null check here
        // returns "".
        appLinkQueryString = null;
        return res == null ? "" : res;
    }

    /**
     * nSeconds is relative to now, so 3600 fires an hour later, and RTC_WAKEUP wakes the device.
     * The same request code and target with FLAG_UPDATE_CURRENT make a new call replace the
     * pending alarm and its extras, so at most one is pending.
     */
    public static void registerLocalPush(String title, String content, int nSeconds)
    {
        try
        {
            Context context = getContext();
            if(context == null)
                return;

            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if(am == null)
                return;

            Intent intentAlarm = new Intent(context, AlarmReceiver.class);
            intentAlarm.putExtra(PUSH_TITLE, title);
            intentAlarm.putExtra(PUSH_CONTENT, content);

            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, nSeconds);

            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
        catch(Throwable t)
        {
            Log.d("RealCasino Alarm", t.getMessage());
        }
    }

    public static void cancelLocalPush()
    {
        try
        {
            Context context = getContext();
            if(context == null)
                return;

            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            if(am == null)
                return;

            // Extras take no part in PendingIntent matching, so this bare intent finds the alarm
            // set by registerLocalPush.
            Intent intentAlarm = new Intent(context, AlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

            am.cancel(pi);
        }
        catch(Throwable t)
        {
            Log.d("RealCasino Alarm", t.getMessage());
            return;
        }
    }
}
