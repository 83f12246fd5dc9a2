/*
 * Checks Cocos2dxSystemUtil's static device, network, app and account queries against values
 * planted in Robolectric's shadows of TelephonyManager, ConnectivityManager, WifiManager,
 * AccountManager and StatFs. Each test first launches MainActivity through start(). start() makes
 * AsyncTask run inline and idles the main looper, so work begun at launch has finished before the
 * asserts. Results are compared with values rebuilt from the same inputs, such as the expected
 * UUID or byte counts.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jaldaro.bigvegas.Launch;
import com.jaldaro.bigvegas.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxSystemUtilTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start()
    {
        // With this executor, AsyncTasks started during launch run on the calling thread instead
        // of queuing.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Launch.start(null, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deviceIdComesFromThePhoneOrElseFromTheStoredFile() throws Exception
    {
        start();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("35693803");
        shadowOf(tm).setSimSerialNumber("89911012");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d");
        // The expected id is a UUID whose high half is the hash of the Android id. Its low half is
        // the device id hash shifted up 32 bits, ORed with the SIM serial hash.
        assertEquals(new UUID("9774d56d".hashCode(), ((long) "35693803".hashCode()) << 32 | "89911012".hashCode()).toString(),
                Cocos2dxSystemUtil.getDeviceID());

        // Without READ_PHONE_STATE a random UUID is used instead.
        shadowOf(tm).setReadPhoneStatePermission(false);
        String stored = Cocos2dxSystemUtil.getDeviceID();
        assertEquals(stored, UUID.fromString(stored).toString());
        // That UUID is written to files/DeviceUUID, and later calls return the same value from it.
        assertEquals(stored, new String(Files.readAllBytes(new File(app.getFilesDir(), "DeviceUUID").toPath())));
        assertEquals(stored, Cocos2dxSystemUtil.getDeviceID());
    }

    @Test
    public void advertisingIdIsPlayServicesIdOrEmpty() throws Exception
    {
        start();
        // With no Play Services package installed, the id is empty.
        assertEquals("", Cocos2dxSystemUtil.getAdvertisingID());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // After the package is installed the activity is launched again before the id is read, and
        // it must match AdvertisingIdClient's id.
        start();
        String id = Cocos2dxSystemUtil.getAdvertisingID();
        assertFalse(id.isEmpty());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), id);
    }

    private static NetworkInfo network(int type, int subtype, boolean connected)
    {
        // Builds a network that is always available, and connected only when asked, with the
        // matching detailed state.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected);
    }

    @Test
    public void networkStateAndTypeFollowTheConnections()
    {
        start();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, 0, false));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, 0, false));
        assertFalse(Cocos2dxSystemUtil.isNetworkAvailable());
        // With no network connected, getNetworkType gives 0.
        assertEquals(0, Cocos2dxSystemUtil.getNetworkType());

        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, 0, true));
        assertTrue(Cocos2dxSystemUtil.isNetworkAvailable());
        assertTrue(Cocos2dxSystemUtil.isNetworkWifi());
        assertEquals(1, Cocos2dxSystemUtil.getNetworkType());

        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        // A connected LTE mobile network gives 4 even while Wi-Fi is also connected.
        assertEquals(4, Cocos2dxSystemUtil.getNetworkType());

        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, 0, false));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true));
        assertTrue(Cocos2dxSystemUtil.isNetworkAvailable());
        assertFalse(Cocos2dxSystemUtil.isNetworkWifi());
        // With Wi-Fi off, UMTS mobile gives 3.
        assertEquals(3, Cocos2dxSystemUtil.getNetworkType());

        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, 0, false));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIMAX, network(ConnectivityManager.TYPE_WIMAX, 0, true));
        assertTrue(Cocos2dxSystemUtil.isNetworkAvailable());
        // A connected WiMAX network alone still counts as available and gives type 1.
        assertEquals(1, Cocos2dxSystemUtil.getNetworkType());
    }

    @Test
    public void deviceAndAppDetails()
    {
        MainActivity activity = start();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("00:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        assertEquals("android " + Build.VERSION.RELEASE, Cocos2dxSystemUtil.getOsDesc());
        assertEquals(Build.VERSION.RELEASE, Cocos2dxSystemUtil.getOsVer());
        assertEquals(Build.MANUFACTURER + "." + Build.MODEL, Cocos2dxSystemUtil.getMobileModel());
        // The MAC comes from the Wi-Fi connection info planted above.
        assertEquals("00:11:22:33:44:55", Cocos2dxSystemUtil.getMobileMac());
        // Version code 1 and name 1.0 are those the test package reports.
        assertEquals(1, Cocos2dxSystemUtil.getAppVersionCode());
        assertEquals("1.0", Cocos2dxSystemUtil.getAppVersionName());
        assertEquals(Locale.getDefault().getCountry(), Cocos2dxSystemUtil.getCurrentCountry());
        assertSame(activity, Cocos2dxSystemUtil.getMainActivity());
    }

    @Test
    public void smsAndMailComposersGetTheirAddressAndText()
    {
        MainActivity activity = start();
        Cocos2dxSystemUtil.sendSMS("5551234", "Join me at the tables");
        // getNextStartedActivity pops started intents in order, so the SMS intent comes first and
        // the mail intent next.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("Join me at the tables", sms.getStringExtra("sms_body"));

        Cocos2dxSystemUtil.sendMail("help@example.com", "Support", "My coins are missing");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address goes in as a one-element array, as EXTRA_EMAIL expects.
        assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My coins are missing", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void accountListsNameEachAccount()
    {
        start();
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("ann@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("bob@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("carl", "com.facebook.auth.login"));

        // Names of matching accounts are joined with a trailing "|"; an account type with no
        // accounts gives an empty string.
        assertEquals("ann@example.com|bob@example.com|", Cocos2dxSystemUtil.getAccountList("com.google"));
        assertEquals("", Cocos2dxSystemUtil.getAccountList("com.twitter"));
        // The full list pairs each name with its type as name:type, across all account types.
        assertEquals("ann@example.com:com.google|bob@example.com:com.google|carl:com.facebook.auth.login|",
                Cocos2dxSystemUtil.getAllAccountList());
    }

    @Test
    public void spaceAndSystemInfoOfTheWritablePath() throws Exception
    {
        start();
        String path = Cocos2dxHelper.getCocos2dxWritablePath();
        // Registers 2621440 total blocks, 1310720 free and 1000000 available for the writable
        // path.
        ShadowStatFs.registerStats(path, 2621440, 1310720, 1000000);
        // Free space follows the free block count, not the available one: 1310720 × 4096 bytes.
        assertEquals(1310720L * ShadowStatFs.BLOCK_SIZE, Cocos2dxSystemUtil.getFreeSpace());
        assertEquals(2621440L * ShadowStatFs.BLOCK_SIZE, Cocos2dxSystemUtil.getTotalSpace());

        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, 0, true);
        // Setting the type name makes the active network report "WIFI" as its name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
        JSONObject info = new JSONObject(Cocos2dxSystemUtil.getSystemInfo());
        // The JSON gives space in megabytes: 2621440 × 4096 = 10737418240 bytes, divided by
        // 1048576, is 10240; the free count gives 5120.
        assertEquals(10240, info.getLong("total_space"));
        assertEquals(5120, info.getLong("free_space"));
        assertEquals("WIFI", info.getString("network_type"));
        assertEquals("Carrier", info.getString("carrier"));
        assertEquals(Locale.getDefault().getCountry(), info.getString("country_code"));
        assertEquals(Locale.getDefault().getLanguage(), info.getString("language"));
        assertEquals("android;" + Build.VERSION.RELEASE, info.getString("os_version"));

        // A writable path that is no folder has no space.
        File folder = new File(path);
        for (File file : folder.listFiles())
            file.delete();
        // Replaces the writable folder with a plain file of the same name; its files are deleted
        // first because delete fails on a folder that is not empty.
        assertTrue(folder.delete() && folder.createNewFile());
        // Both space queries give 0 for a path that is not a folder.
        assertEquals(0, Cocos2dxSystemUtil.getFreeSpace());
        assertEquals(0, Cocos2dxSystemUtil.getTotalSpace());
    }
}
