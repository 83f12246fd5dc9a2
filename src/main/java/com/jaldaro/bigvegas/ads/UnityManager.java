/*
 * Drives Unity Ads as one ad handler, with initialization and readiness reported back through the
 * IUnityAdsListener callbacks. init accepts a non-empty game id and activates the handler, and
 * initUnityAd posts UnityAds.initialize to the main thread. start stores the reward and then, on
 * the main thread, initializes on first use, shows the ad when the default zone is ready, or
 * reports STATE_PLAY_FAILED. onUnityAdsReady shows a pending ad, and onUnityAdsFinish reports the
 * result and reruns initialization for the next ad; the playing and reward flags link these steps.
 */
package com.jaldaro.bigvegas.ads;

import android.app.Activity;
import android.util.Log;

import com.jaldaro.bigvegas.ads.config.AdsConfig;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Random;

import org.cocos2dx.plugin.PluginWrapper;

public class UnityManager extends AdAbstract implements IUnityAdsListener {
    private static final String TAG = "AdsManager - Unity";

    private Random random;
    /**
     * Set as soon as initUnityAd is entered, even if initialization later fails, so start takes
     * the first-time path only before any initialization.
     */
    private boolean adInit = false;

    /**
     * True after a completed view; while it is set, onUnityAdsReady does not show an ad by itself,
     * and resetReward clears it.
     */
    private boolean reward = false;

    public UnityManager() {
        super();
        random = new Random();
        preload = true;
        adType = AdsManager.UNITY;
        adInit = false;
        reward = false;
    }

    @Override
    public boolean init(boolean test) {

        boolean status = false;
        this.test = test;
        valid = false;
        resetReward();
        try { 

            // An empty game id leaves valid false, so start rejects every call.
            if(AdsConfig.getUnityGameId().equals(""))
                return false;

            valid = true;
            status = true;
            setActive();
        }
        catch (Throwable e) {
            Log.d(TAG, e.getMessage());
        }

        return status;
    }

    @Override
    public void setActive() {
        if(active)
            return;
        // active is set before the validity check, so an invalid handler is still marked active,
        // and a later setActive does not retry.
        active = true;

        if(valid == false)
            return;

        if(isPreloadRequired()) {
            // initUnityAd returns false only when posting the Runnable throws; a failure inside
            // UnityAds.initialize clears valid later, on the main thread.
            valid = initUnityAd();
        }
    }

    private boolean initUnityAd() {
        boolean status = true;

        adInit = true;
        // STARTED is set before the Runnable runs; onUnityAdsReady later moves it to LOADED, or
        // onUnityAdsError to FAILED.
        setPreloadState(PreloadState.STARTED);
        try {
            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {
                    try {
                        if(playing) {
                            Log.d(TAG, "Unity Ad Load Started");
                        }
                        else {
                            Log.d(TAG, "Unity Ad Pre-Load Started");
                        }
                        UnityAds.initialize(activity, AdsConfig.getUnityGameId(), UnityManager.this, test);
                    } catch (Throwable e) {
                        Log.d(TAG, "UnityManager::init ->" + e.getMessage());
                        valid = false;
                        setPreloadState(PreloadState.FAILED);
                        if(playing == true) {
                            // Only a waiting play gets a load-failure report; a background preload
                            // fails without one.
                            setState(AdsManager.STATE_LOAD_FAILED, "Init Failed");
                        }
                    }
                }
            });


        } catch (Throwable e) {
            Log.d(TAG, e.getMessage());
            setPreloadState(PreloadState.FAILED);
            valid = false;
            status = false;

        }

        return status;
    }

    @Override
    public boolean isInit() {
        return valid;
    }

    @Override
    public boolean start(String key, String reward) {
        if(activity == null || valid == false)
            return false;

        // true means the work was posted, not that an ad played; the outcome arrives through
        // setState.
        boolean status = true;

        try {
            resetReward();
            rewardKey = key;
            rewardType = reward;

            PluginWrapper.runOnMainThread(new Runnable() {
                public void run() {
                    try {

                        if(adInit == false) {
                            UnityManager.this.reward = false;
                            playing = true;
                            // initUnityAd posts another Runnable, so initialize runs after this
                            // one returns; STATE_LOADING is reported first, and onUnityAdsReady
                            // later shows the ad because playing is true and reward is false.
                            if (initUnityAd()) {
                                setState(AdsManager.STATE_LOADING);
                            } else {

                                setPreloadState(PreloadState.FAILED);
                                setState(AdsManager.STATE_LOAD_FAILED);
                            }
                        }
                        else if(isReady()) {
                            setState(AdsManager.STATE_PLAYING);
                            playing = true;
                            UnityManager.this.reward = false;
                            UnityAds.show(activity, AdsConfig.UNITY_DEFAULT_ZONEID);
                        } else {
                            // An initialized but not-ready zone fails at once without waiting, and
                            // AdsManager sees this as a state rather than through start's return
                            // value.
                            setState(AdsManager.STATE_PLAY_FAILED);
                        }
                    } catch (Throwable e) {
                        setState(AdsManager.STATE_PLAY_FAILED);
                        Log.d(TAG, "UnityManager::load ->"+e.getMessage());
                    }
                }
            });
        } catch (Throwable e) {
            Log.d(TAG, "UnityManager::load ->"+e.getMessage());
            status = false;
        }
        return status;
    }

    @Override
    protected boolean play() {
        return false;
    }

    @Override
    protected boolean isReady() {
        if(!valid)
            return false;
        boolean status = false;

        try { 
            status = UnityAds.isReady(AdsConfig.UNITY_DEFAULT_ZONEID);

        } catch (Throwable e) {
            Log.d(TAG, "UnityManager::isReady ->" + e.getMessage());
        }

        return status;
    }


    @Override
    public boolean changeState(int state) {
        // Acts only while playing; onUnityAdsFinish clears playing before reporting, so a change
        // sent after the finish returns false. During play, STATE_REWARD is reported as
        // STATE_CLOSE.
        if(playing) {
            if (state == AdsManager.STATE_REWARD) {
                setState(AdsManager.STATE_CLOSE);
                return true;
            } else if (state == AdsManager.STATE_CLOSE) {
                resetReward();
                return true;
            }
        }

        return false;
    }

    @Override
    public void resetReward() {
        reward = false;
        super.resetReward();
    }
    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
    }


    @Override
    public void reLoadAds() {        

        // Each call reruns UnityAds.initialize and sets STARTED again; getAdsReadyIndex calls it
        // whenever this handler is not loaded.
        initUnityAd();
    }

    @Override
    public void onUnityAdsReady(String zoneId) {
        // Readiness of any other zone is ignored.
        if(zoneId.equals(AdsConfig.UNITY_DEFAULT_ZONEID)) {
            setPreloadState(PreloadState.LOADED);
            // Shows only for a play that began before the ad was ready; after a completed view,
            // reward blocks a second automatic show.
            if(playing && !reward) {
                Log.d(TAG, "onUintyAdsReady : Laod Completed ->" + zoneId);
                try {
                    setState(AdsManager.STATE_PLAYING);
                    UnityAds.show(activity, AdsConfig.UNITY_DEFAULT_ZONEID);
                } catch (Throwable e) {
                    setState(AdsManager.STATE_PLAY_FAILED, e.getMessage());
                }
            } else {
                Log.d(TAG, "onUintyAdsReady : Pre-Laod Completed ->" + zoneId);
            }
        }
    }

    @Override
    public void onUnityAdsStart(String zoneId) {
    }

    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {

        // A finish with no pending play, such as a repeated callback, is ignored.
        if(playing == true) {

            playing = false;
            // COMPLETED reports STATE_REWARD, while a skipped or failed finish reports
            // STATE_CLOSE.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                reward = true;
                setState(AdsManager.STATE_REWARD);
            } else {
                setState(AdsManager.STATE_CLOSE);
            }

            // Rerunning initialization prepares the next ad; playing is already false, so its
            // ready callback only marks LOADED.
            initUnityAd();
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        setPreloadState(PreloadState.FAILED);
        // Only a pending play is reported as STATE_PLAY_FAILED; otherwise the error is recorded
        // only in the preload state.
        if(playing) {
            playing = false;
            setState(AdsManager.STATE_PLAY_FAILED);
        }
    }
}
