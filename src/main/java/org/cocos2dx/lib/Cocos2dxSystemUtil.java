/*
 * Supplies device, network, storage, account and app-version facts to the engine, and opens SMS
 * and mail composers. initSystemUtil must run first: it stores the activity that
 * generateRandomDeviceId and GAIDTask use, and it starts that task. The task fills GAID only in
 * onPostExecute, so getAdvertisingID returns an empty string until then. getDeviceID derives a
 * repeatable UUID from telephony and Android ids, and falls back to a random UUID saved in the
 * app's files directory. getSystemInfo packs several of these facts into one JSON string, and most
 * other methods reach system services through Cocos2dxActivity.getContext().
 */
package org.cocos2dx.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class Cocos2dxSystemUtil
{
	private static final String LOG_TAG = "Cocos2dxSystemUtil";
	private static final String DEVICE_ID_FILE = "DeviceUUID";
	/**
	 * Written only by GAIDTask.onPostExecute, which AsyncTask runs on the main thread after the
	 * background lookup ends.
	 */
	private static String GAID = "";
	/**
	 * Null until initSystemUtil runs; getMainActivity hands out this same reference.
	 */
	private static Activity activity = null;
	
   	public static void initSystemUtil(Activity act) {
		activity = act;
		try
		{
			// The advertising-id lookup blocks, so it runs off the calling thread, and this method
			// returns before GAID is set.
			new GAIDTask().execute();
		}
		catch(Throwable e)
		{
			Log.e(LOG_TAG, e.getMessage());
		}
	}
   	
	public static String getDeviceID() {
        try
        {
            TelephonyManager tm = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A device with no telephony service gets the saved random id instead of a derived
            // one.
            if (tm == null) {
                return generateRandomDeviceId();
            }
            
            final String tmDevice, tmSerial, androidId;
            
            // Concatenating with "" turns a null result into the text "null", so hashCode below
            // cannot fail. For example, a device without a SIM yields tmSerial equal to "null".
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // The high half of the UUID is the Android id hash, and the low half packs the
            // device-id hash into its upper 32 bits, OR'd with the serial hash. The same three
            // inputs always give the same UUID, so the id is stable without being stored.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode()) << 32 | tmSerial.hashCode());
            return deviceUuid.toString();
        }
        catch(Throwable e)
        {
        	// Any failure here, such as a refused phone-state permission, falls back to the saved
        	// random id.
        	return generateRandomDeviceId();
        }
    }
	
	/**
	 * Synchronized so two threads cannot both find the file missing and then write two different
	 * UUIDs.
	 */
	private static synchronized String generateRandomDeviceId()
    {
        String id = "";
        // This dereferences activity outside the try below, so initSystemUtil must already have
        // run.
        File deviceUUIDFile = new File(activity.getFilesDir(), DEVICE_ID_FILE);

        try
        {
            // The random UUID is written once. Every later call reads back the same value. An
            // empty file, left by a write that failed, is written again.
            if (!deviceUUIDFile.exists() || deviceUUIDFile.length() == 0) {
            	writeDeviceIdToFile(deviceUUIDFile);
            }
            id = readDeviceIdFromFile(deviceUUIDFile);
        }
        catch(Throwable e)
        {
            
        }

        // Returns an empty string if writing or reading the file failed.
        return id;
    }
	
    private static String readDeviceIdFromFile(File file) throws IOException
    {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The file is read whole, so its length must fit in an int; a UUID string is 36 bytes.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decodes with the default charset, the same charset getBytes uses when writing, so the
        // text round-trips.
        return new String(bytes);
    }

    private static void writeDeviceIdToFile(File file) throws IOException
    {
        // Opening without append truncates any existing empty file before the new UUID is written.
        FileOutputStream out = new FileOutputStream(file);
        UUID deviceUuid = UUID.randomUUID();
        String deviceId = deviceUuid.toString();
        try {
            out.write(deviceId.getBytes());
        } finally {
            out.close();
        }
    }
   
	public static String getAdvertisingID() {
		return GAID;
	}
	
	public static boolean isNetworkAvailable() {
    	ConnectivityManager conn_mgr = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mMobile = conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo mWifi = conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo mWimax = conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
    	// Each NetworkInfo may be null on a device that lacks that network type, so every check
    	// tests for null first.
    	boolean isWimax = (mWimax != null) ? mWimax.isConnected() : false;
    	
		if(mMobile != null)
		{
			// Connected mobile, Wi-Fi or WiMAX each counts as available.
			if(mMobile.isConnected() || (mWifi != null && mWifi.isConnected()) || isWimax) {
				return true;
			}
		} else {
			if((mWifi != null && mWifi.isConnected()) || isWimax) {
				return true;
        	}
		}

        return false;
	}

    public static boolean isNetworkWifi() {
    	ConnectivityManager cmanager = (ConnectivityManager) Cocos2dxActivity.getContext()
    		.getSystemService(Context.CONNECTIVITY_SERVICE);
   		NetworkInfo info = cmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
   		return info != null && info.isConnected();
    }
    
    // 4 = LTE, 3 = other mobile, 1 = wifi or wimax, 0 = none
    public static int getNetworkType() {
    	ConnectivityManager conn_mgr = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mMobile = conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo mWifi = conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo mWimax = conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		
		// Mobile is checked first, so a device connected to both mobile and Wi-Fi reports 3 or 4,
		// not 1.
		if(null != mMobile && mMobile.isConnected())
		{
			return (mMobile.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) ? 4 : 3;
		}
		else if(null != mWifi && mWifi.isConnected())
		{
			return 1;
		}
		else if(null != mWimax && mWimax.isConnected())
		{
			return 1;
		}
		return 0;
    }
    
    public static String getOsDesc() {
    	return "android " + Build.VERSION.RELEASE;
    }

    public static String getOsVer() {
    	return Build.VERSION.RELEASE;
    }
    
    public static String getMobileModel() {
    	// Manufacturer and model are joined with a dot.
    	return Build.MANUFACTURER + "." + Build.MODEL;
    }
    
    public static String getMobileMac() {
        WifiManager wimanager = (WifiManager) Cocos2dxActivity.getContext().getApplicationContext()
        	.getSystemService(Context.WIFI_SERVICE);
        return wimanager.getConnectionInfo().getMacAddress();
    }

    public static int getAppVersionCode() {
    	int code = 0;
    	try {
    		code = Cocos2dxActivity.getContext().getPackageManager()
    			.getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), 0).versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		// Looking up the app's own package name is wrapped as an unchecked exception, so
    		// callers need no checked handler.
    		throw new RuntimeException("Could not get package name: " + e);
    	}
    	return code;
    }
    
    public static String getAppVersionName() {
    	String sVerName = "";
    	try {
    		sVerName = Cocos2dxActivity.getContext().getPackageManager()
    			.getPackageInfo(Cocos2dxActivity.getContext().getPackageName(), 0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		throw new RuntimeException("Could not get package name: " + e);
    	}
    	return sVerName;
    }
    
    public static void sendSMS(String number, String msg) {
   		try {
   			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
   			// The smsto: URI carries the number and the sms_body extra carries the text. Any
   			// failure, such as no app to handle the intent, is ignored silently.
   			sendIntent.setDataAndType(Uri.parse("smsto:" + number), "vnd.android-dir/mms-sms");
   			sendIntent.putExtra("sms_body", msg);
   			Cocos2dxActivity.getContext().startActivity(sendIntent);
   		} catch (Exception e) {
   		}
    }

    public static void sendMail(String address, String subject, String body) {
   		try {
   			Intent it = new Intent(Intent.ACTION_SEND);
   			it.setType("message/rfc822");
   			// EXTRA_EMAIL takes an array, so the single address is wrapped in a one-element array.
   			it.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
   			it.putExtra(Intent.EXTRA_SUBJECT, subject);
   			it.putExtra(Intent.EXTRA_TEXT, body);
   			Cocos2dxActivity.getContext().startActivity(it);
   		} catch (Exception e) {
   		}
    }

    public static String getAccountList(String type) {
    	String account_list = "";
    	try {
    		AccountManager a = AccountManager.get(Cocos2dxActivity.getContext() );
    		for (Account ac : a.getAccountsByType(type) ) {
    			// Every name is followed by "|", so accounts a and b give "a|b|". No matches, or
    			// an error, gives an empty string.
    			account_list += ac.name + "|";
    		}   			
    	} catch (Exception e) {
    	}
    	return account_list;
    }
    
    public static String getAllAccountList() {
    	String account_list = "";
    	try {
    		AccountManager a = AccountManager.get(Cocos2dxActivity.getContext());
    		for (Account ac : a.getAccounts()) {
    			// Each entry is name:type followed by "|", for example "a:t|".
    			account_list += ac.name + ":" + ac.type + "|";
    		}
    	} catch (Exception e) {
    	}
    	return account_list;
    }

    public static boolean isExistNewAppVersion() {
    	boolean bExist = false;
    	int e = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Cocos2dxActivity.getContext());
    	// Zero is ConnectionResult.SUCCESS; without Play services the method returns false and
    	// makes no network request.
    	if (e == 0) {
    		String sPackageName = Cocos2dxActivity.getContext().getPackageName();
    		String sCurVersion = getAppVersionName();
    		String sNewVersion = sCurVersion;
    		try {
    			// This is a blocking network fetch with a 30-second timeout, and it runs on the
    			// calling thread.
    			org.jsoup.nodes.Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + sPackageName).timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get();
    			Elements mElement = doc.select("div[itemprop=softwareVersion]");
    			// If the selector matches nothing, first() returns null and ownText throws. The
    			// catch then leaves sNewVersion equal to the current version, so the result is
    			// false.
    			sNewVersion = mElement.first().ownText();
    		} catch (Throwable e2) {
    			e2.printStackTrace();
    		}

    		Log.d("SystemUtil", "new version: " + sNewVersion + "cur version: " + sCurVersion);
    		// This tests only for inequality, not order, and it is null-safe. For example, "1.2"
    		// against "1.10" gives true, and so does any store version that differs.
    		if (sCurVersion == null ? sNewVersion != null : !sCurVersion.equals(sNewVersion)) {
    			bExist = true;
    		}
    	} else {
    		if (GooglePlayServicesUtil.isUserRecoverableError(e)) {
    		}
    	}
    	return bExist;
    }

    public static long getFreeSpace() {
    	final String sBasePath = Cocos2dxHelper.getCocos2dxWritablePath();
    	// An empty path, a missing path or a path that is not a directory all report 0.
    	if (sBasePath.isEmpty()) return 0;
    	File tFile = new File(sBasePath);
    	if (tFile.exists() == false || tFile.isDirectory() == false) return 0;
    	long nFreeBytes = 0;
    	StatFs stat = new StatFs(sBasePath);
    	// The long getters exist from API 18. If they throw, the int getters below are tried, and
    	// any remaining failure leaves 0.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		try {
    			long nBlockSize = stat.getBlockSizeLong();
    			long nBlocksAvailable = stat.getFreeBlocksLong();
    			if (nBlockSize > 0 && nBlocksAvailable > 0) {
    				nFreeBytes = nBlockSize * nBlocksAvailable;
    			}
    		} catch (Throwable e) {
    			try {
    				// The int results widen into long locals before multiplying, so the product
    				// cannot overflow int. For example, 4096 × 1,000,000 gives 4,096,000,000.
    				long nBlockSize = stat.getBlockSize();
    				long nBlocksAvailable = stat.getFreeBlocks();
    				if (nBlockSize > 0 && nBlocksAvailable > 0) {
    					nFreeBytes = nBlockSize * nBlocksAvailable;
    				}
    			} catch (Throwable err) {
    			}
    		}
    	} else {
    		try {
    			long nBlockSize = stat.getBlockSize();
    			long nBlocksAvailable = stat.getFreeBlocks();
    			if (nBlockSize > 0 && nBlocksAvailable > 0) {
    				nFreeBytes = nBlockSize * nBlocksAvailable;
    			}
    		} catch (Throwable e) {}
    	}
    	return nFreeBytes;
    }

    public static long getTotalSpace() {
    	final String sBasePath = Cocos2dxHelper.getCocos2dxWritablePath();
    	// Uses the same path checks and the same API-level split as getFreeSpace, but counts all
    	// blocks instead of free ones.
    	if (sBasePath.isEmpty()) return 0;
    	File tFile = new File(sBasePath);
    	if (tFile.exists() == false || tFile.isDirectory() == false) return 0;
    	long nTotalBytes = 0;
    	StatFs stat = new StatFs(sBasePath);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		try {
    			long nBlockSize = stat.getBlockSizeLong();
    			long nBlockCount = stat.getBlockCountLong();
    			if (nBlockSize > 0 && nBlockCount > 0) {
    				nTotalBytes = nBlockSize * nBlockCount;
    			}
    		} catch (Throwable e) {
    			try {
    				long nBlockSize = stat.getBlockSize();
    				long nBlockCount = stat.getBlockCount();
    				if (nBlockSize > 0 && nBlockCount > 0) {
    					nTotalBytes = nBlockSize * nBlockCount;
    				}
    			} catch (Throwable err) {
    			}
    		}
    	} else {
    		try {
    			long nBlockSize = stat.getBlockSize();
    			long nBlockCount = stat.getBlockCount();
    			if (nBlockSize > 0 && nBlockCount > 0) {
    				nTotalBytes = nBlockSize * nBlockCount;
    			}
    		} catch (Throwable e) {}
    	}
    	return nTotalBytes;
	}

    public static String getCurrentCountry() {
    	return Locale.getDefault().getCountry();
    }

    public static Activity getMainActivity() {
    	// Returns null before initSystemUtil has run.
    	return activity;
    }

    public static String getSystemInfo()
    {
        // Stays "{}" only if the JSONObject could not be created at all.
        String info = "{}";
        JSONObject obj = null;
        try
        {
            obj = new JSONObject();
            obj.put("device_model", android.os.Build.MODEL);
            obj.put("os_version", "android;" + android.os.Build.VERSION.RELEASE);

            // Each optional group has its own try, so one failure drops only that group's keys and
            // keeps the rest.
            try
            {
                // Integer division turns bytes into whole megabytes. For example, 3,221,225,472
                // bytes gives 3072.
                obj.put("total_space", getTotalSpace() / 1024 / 1024);
                obj.put("free_space", getFreeSpace() / 1024 / 1024);
            }
            catch(Throwable e2)
            {
            }

            try
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if(activeNetworkInfo == null)
                {
                    // With no active network, network_type is "unknown" rather than missing.
                    obj.put("network_type", "unknown");
                }
                else
                {
                    obj.put("network_type", activeNetworkInfo.getTypeName());
                }
            } catch (Throwable e)
            {
            }

            try
            {
                TelephonyManager manager = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                String carrierName = manager.getNetworkOperatorName();
                // The carrier key is left out when the operator name is null.
                if (carrierName != null)
                {
                    obj.put("carrier", carrierName);
                }
            }
            catch(Throwable e)
            {
            }

            String currentLanguage = Locale.getDefault().getLanguage();
            obj.put("country_code", Locale.getDefault().getCountry());
            obj.put("language", currentLanguage);
        }
        catch (Throwable e) {}

        // Once created, obj is never null, so an exception partway through still returns the keys
        // already added.
        if(obj != null) {
            info = obj.toString();
        }

        return info;
	}

    private static class GAIDTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... arg0)
        {
            String googleADID = "";
            AdvertisingIdClient.Info idInfo = null;

            try
            {
                // getAdvertisingIdInfo blocks, which is why it runs in doInBackground. It reads
                // the static activity, so initSystemUtil must have set it.
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(Cocos2dxSystemUtil.activity.getApplicationContext());

                if(idInfo != null)
                {
                    googleADID = idInfo.getId();
                }
            }
            catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e)
            {
            }
            catch(Throwable e)
            {
            }

            // Any failure, from a missing Play services install to an I/O error, yields an empty
            // string.
            return googleADID;
        }

        @Override
        protected void onPostExecute(String googleADID)
        {
            // A null id is stored as an empty string, so getAdvertisingID never returns null.
            GAID = (googleADID == null) ? "" : googleADID;
        }
    }
}
