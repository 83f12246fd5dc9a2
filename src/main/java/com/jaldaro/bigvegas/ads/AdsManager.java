/*
 * Keeps a static registry of ad-network handlers and picks which one shows a rewarded ad. initAd
 * builds one handler per network into allAds, and addActiveAd copies chosen handlers into
 * activeAds, whose order is the order in which load and loadNext try them. load picks a starting
 * index through getAdsReadyIndex and remembers it in curAdIndex and curAds. loadNext moves past
 * that index with the stored rewardKey and rewardType, and any failed attempt clears this shared
 * state through resetReward. Lifecycle calls are forwarded to every handler, and callCallback and
 * SetAdvertisinId move to the GL thread before calling into native code.
 */
package com.jaldaro.bigvegas.ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.cocos2dx.plugin.PluginWrapper;

public class AdsManager {
    /**
     * Every handler created so far, at most one per type, because initAdFromType returns early
     * when findAd already has that type.
     */
    public static ArrayList<AdAbstract> allAds = new ArrayList<AdAbstract>();
    /**
     * Handlers chosen by addActiveAd, kept in call order; getAdsReadyIndex scans this list and
     * loadNext walks it forward from curAdIndex.
     */
    public static ArrayList<AdAbstract> activeAds = new ArrayList<AdAbstract>();

    public static final String TAG = "AdsManager";
    public static boolean test = false;
    public static Random rand = new Random(System.currentTimeMillis());

    /**
     * Network type ids compared against getType(); initAdFromType's switch maps each of the four
     * non-negative values to one handler class, so UNKNOWN creates nothing.
     */
    public static final int UNKNOWN = -1;
    public static final int ADCOLONY = 0;
    public static final int ADMOB = 1;
    public static final int UNITY = 2;
    public static final int APPLOVIN = 3;

    public static final int ADS_PLATFORM_ANDROID = 0; //! Google Play Store
    public static final int ADS_PLATFORM_AMAZON = 1; //! Amazon APP STORE

    /**
     * Progress codes passed through changeState and callCallback; the negative codes below mark
     * failures.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_REQUEST_KEY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_LOADED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_REWARD = 5;
    public static final int STATE_CLOSE = 6;
    public static final int STATE_CANCEL = 7;

    public static final int STATE_LOAD_FAILED = -1;
    public static final int STATE_PLAY_FAILED = -2;
    public static final int STATE_REWARD_FAILED = -3;
    public static final int STATE_NOT_FOUND_VALID_AD_FAILED = -4;
    public static final int STATE_REWARD_KEY_INVALID_FAILED = -5;

    public static final int REWARD_INIT = 0;
    public static final int REWARD_COIN = 1;
    public static final int REWARD_GEM = 2;

    public static AdAbstract curAds = null;
    public static Activity activity = null;
    /**
     * Index into activeAds of the ad last tried; -1 means no attempt is in progress, which makes
     * loadNext return false.
     */
    public static int curAdIndex;
    public static int loopCount = 0;
    public static int platform = 0; //! 0 : android, 1 : amazon
    /**
     * Kept from the last load so that loadNext can restart later ads with the same values and
     * callCallback can fill in an empty key.
     */
    public static String rewardKey;
    public static String rewardType;

    public static boolean initAd(int _platform, boolean _test) {

        test = _test;

        try {
            platform = _platform;
            // Google Play builds all four handlers, AdMob first; Amazon builds only AdColony,
            // whose constructor also receives the platform; any other value builds none.
            if(platform == ADS_PLATFORM_ANDROID) {
                initAdFromType(ADMOB, test);
                initAdFromType(ADCOLONY, test);
                initAdFromType(UNITY, test);
                initAdFromType(APPLOVIN, test);
            }
            else if(platform == ADS_PLATFORM_AMAZON){
                initAdFromType(ADCOLONY, test);
            }
        }
        catch (Throwable e){
            Log.i(TAG, e.getMessage());
        }

        // The result is false in every path, so callers cannot learn from it whether any handler
        // was built.
        return false;
    }


    private static AdAbstract findAd(int type) {
        for(AdAbstract ad  : allAds) {
            if (ad.getType() == type) {
                return ad;
            }
        }

        return null;
    }

    private static boolean initAdFromType(int type, boolean test) {

        boolean status = false;

        // A type that already has a handler returns true without running onCreate or init again,
        // so a second initAd call adds no duplicates.
        AdAbstract ad = findAd(type);

        if(ad != null) {
            return true;
        }

        try {

            // A type outside the four cases leaves ad null, so nothing is added and the method
            // returns false.
            switch (type) {

                case ADCOLONY: {
                    ad = new AdColonyManager(platform);
                    break;
                }

                case ADMOB: {
                    ad = new AdMobManager();
                    break;
                }

                case UNITY: {
                    ad = new UnityManager();
                    break;
                }

                case APPLOVIN: {
                    ad = new AppLovinManager();
                    break;
                }
            }

            // onCreate runs before init because init can read activity, as AppLovinManager.init
            // does; a handler whose constructor, onCreate or init throws is never added to allAds.
            if(ad != null) {
                ad.onCreate(activity);
                ad.init(test);
                allAds.add(ad);
                status = true;
            }

        }
        catch (Throwable e){
            Log.e(TAG, "initFromType : " + e.getMessage());
        }


        return status;
    }

    private static void setReward(String _rewardKey, String _rewardType) {
        rewardKey = _rewardKey;
        rewardType = _rewardType;
    }

    private static void resetReward() {

        // curAdIndex -1 makes any later loadNext return false until load succeeds again, and each
        // handler also clears its own reward state.
        curAdIndex = -1;
        curAds = null;
        loopCount = 0;
        rewardKey = "";
        rewardType = "";

        for(AdAbstract ad  : allAds) {
            if(ad != null)
                ad.resetReward();
        }
    }

    private static AdAbstract getActiveAd(int type) {
        for(AdAbstract ad  : activeAds) {
            if(ad.getType() == type)
                return ad;
        }

        return null;
    }

    /**
     * Returns false when the type is already active or no handler of that type exists yet, for
     * example before initAd, or for a non-AdColony type on Amazon; call order sets the fallback
     * order.
     */
    public static boolean addActiveAd(int type) {

        Log.d("check", "addActive : " + type);
        for(AdAbstract ad  : activeAds) {
            if(ad.getType() == type) {
                return false;
            }
        }

        boolean status = false;

        Log.d("check", "addActive allAds : " + allAds.size());
        for(AdAbstract ad  : allAds) {
            if(ad.getType() == type) {
                activeAds.add(ad);
                status = true;
                // In AppLovinManager and UnityManager, setActive starts loading at most once per
                // handler, because it returns early when active is already set.
                ad.setActive();
                break;
            }
        }

        return status;
    }

    private static boolean removeActiveAd(int type) {
        boolean status = false;
        for (Iterator<AdAbstract> iter = activeAds.iterator(); iter.hasNext(); ) {
            AdAbstract a = iter.next();
            if (a.getType() == type)  {
                iter.remove();
                status = true;
                break;
            }
        }

        return status;
    }

    //! active ads 갯수 리턴
    public static int syncStore(String storeName, boolean isOn) {
        return activeAds.size();
    }

    public static boolean load(String _rewardKey, String _rewardType) {

        boolean status = false;

        try {

            // Clearing the previous selection first means a failed call never leaves an older ad
            // in curAds.
            curAdIndex = -1;
            curAds = null;
            Log.d("Check", "active ads count : " + activeAds.size());

            if(activeAds.size() == 0)
                return false;

            // The reward is stored before an ad is chosen, so loadNext can retry later ads with
            // the same key.
            setReward(_rewardKey, _rewardType);

            // Example: active [AdMob not loaded, Unity loaded, AppLovin] gives 1 and reloads
            // AdMob; with none loaded it gives 2, and the last ad is tried anyway.
            int newIndex = getAdsReadyIndex();
            if(newIndex < 0)
                return false;

            AdAbstract ad = activeAds.get(newIndex);
            curAdIndex = newIndex;

            // A handler's start can return true before anything is shown, as AppLovinManager and
            // UnityManager do, so true here means an attempt began; later results arrive as state
            // callbacks.
            if(ad.isValid()) {
                if(ad.start(_rewardKey, _rewardType)) {
                    curAds = ad;
                    status = true;
                }
            }
        }
        catch (Throwable e) {
            Log.i(TAG, e.getMessage());
        }

        // On failure resetReward also sets curAdIndex to -1, so loadNext cannot follow a failed
        // load.
        if(!status)
            resetReward();
        return status;
    }

    public static boolean loadNext() {
        boolean status = false;

        try {
            if(curAdIndex < 0)
                return false;

            // Example: with three active ads and curAdIndex 0, the loop tries index 1, then 2; the
            // first handler that is valid and starts becomes curAds.
            curAdIndex++;
            // Returning here skips resetReward, so curAdIndex stays past the end and rewardKey
            // stays set until the next load or clearCurPlatform.
            if (curAdIndex >= activeAds.size())
                return false;

            // Unlike load, this checks no preload state; each handler decides in start whether it
            // can play or must load first.
            for (int i = curAdIndex; i < activeAds.size(); i++) {
                curAdIndex = i;
                AdAbstract ad = activeAds.get(curAdIndex);

                if (ad.isValid()) {
                    if (ad.start(rewardKey, rewardType)) {
                        curAds = ad;
                        status = true;
                        break;
                    }
                }
            }
        }

        catch (Throwable e) {
            Log.i(TAG, e.getMessage());
        }

        if(!status)
            resetReward();

        return status;
    }




    /**
     * Returns true whenever an ad is selected, whatever the handler's own changeState returns.
     */
    public static boolean changeState(int state) {

        boolean result = false;
        if(curAds != null) {
            result = true;
            curAds.changeState(state);
        }

        return result;
    }

    public static void clearCurPlatform() {
        resetReward();
    }


    //! Index of the first valid, loaded ad; ads passed on the way are reloaded.
    //! If none is loaded, the last index is returned (-1 when there are no active ads).
    public static int getAdsReadyIndex() {
        int index = -1;
        for(AdAbstract ad: activeAds) {
            index++;

            if(ad.isValid() && ad.preloadState == AdAbstract.PreloadState.LOADED) {
                break;
            }
            // When no ad is loaded, every active ad, the last one included, gets reLoadAds.
            ad.reLoadAds();
        }

        return index;
    }

    public native static void callbackAdvertisingId(String id );

    /**
     * Reads the advertising id on a background thread and passes it to native code on the GL
     * thread; if the lookup fails, idInfo stays null, getId throws and is caught, and an empty
     * string is sent.
     */
    public static void GetAdvertisingId(){
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // 이곳은 백그라운드 쓰레드입니다.
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    Log.d(TAG, "GooglePlayServicesRepairableException getAdvertisingId : " + e.toString());
                } catch (Exception e) {
                    Log.d(TAG, "GooglePlayServicesRepairableException getAdvertisingId : " + e.toString());
                    e.printStackTrace();
                }

                String advId = "";

                try {
                    advId = idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return advId;
            }

            @Override
            protected void onPostExecute(String advId) {
                // 이곳은 UI쓰레드입니다.
                SetAdvertisinId(advId);
            }
        };
        // AsyncTask.execute must be called from the UI thread, and onPostExecute also runs there.
        task.execute();
    }

    public static void onCreate(Activity _activity) {

        Log.i(TAG, "onCreate");
        // A null activity is ignored, and the previous one is kept.
        if(_activity == null)
            return;

        activity = _activity;


        // Handlers built before an activity was known receive it here.
        for(AdAbstract ad : allAds) {
            if(ad != null) {
                ad.onCreate(activity);
            }
        }
    }

    /**
     * onResume, onPause, onStop and onDestroy each forward to every handler in allAds, active or
     * not, in creation order.
     */
    public static void onResume() {
        Log.i(TAG, "onResume");
        for(AdAbstract ad : allAds) {
            if(ad != null) {
                ad.onResume();
            }
        }
    }

    public static void onPause() {
        for(AdAbstract ad : allAds) {
            if(ad != null) {
                ad.onPause();
            }
        }
    }

    public static void onStop() {
        for(AdAbstract ad : allAds) {
            if(ad != null) {
                ad.onStop();
            }
        }
    }

    public static void onDestroy() {
        for(AdAbstract ad : allAds) {
            if(ad != null) {
                ad.onDestroy();
            }
        }
    }

    private native static void callStateCallback(int adType, int state, String rewardKey, String displayReward, String msg);
    /**
     * The native callback is always invoked on the GL thread. While activity is null, the task
     * re-posts itself on every run. An empty key is replaced by the stored rewardKey and
     * rewardType, and the call is then re-posted; when the stored key is empty too, the call is
     * delivered as it is.
     */
    public static void callCallback(int adType, int state, String rewardKey, String displayReward, String msg) {
        final int curType = adType;
        final int curState = state;
        final String key = rewardKey;
        final String reward = displayReward;
        final String cbMsg = msg;


        // The arguments are copied into finals because the Runnable captures them and runs later
        // on the GL thread.
        PluginWrapper.runOnGLThread(new Runnable()
        {
            public void run()
            {
                if(activity == null) {
                    Log.i(TAG, "Activity is null");
                    callCallback(curType, curState, key, reward, cbMsg);
                    return;
                }

                // Example: key "" with stored rewardKey "k1" and rewardType "t1" re-posts with
                // those two, which also replace displayReward; that second pass has a non-empty
                // key and reaches callStateCallback.
                if(((key == null) || (key.equals(""))) && (AdsManager.rewardKey != null) && !AdsManager.rewardKey.equals("")) {
                    callCallback(curType, curState, AdsManager.rewardKey, AdsManager.rewardType, cbMsg);

                }
                else
                    callStateCallback(curType, curState, key, reward, cbMsg);
            }
        });
    }

    /**
     * Posts to the GL thread, so the native advertising-id callback runs on the same thread as
     * callStateCallback.
     */
    public static void SetAdvertisinId(String advId) {
        final String adId = advId;
        PluginWrapper.runOnGLThread(new Runnable() {
            public void run() {
                        callbackAdvertisingId(adId);
            }
        });        
    }
}
