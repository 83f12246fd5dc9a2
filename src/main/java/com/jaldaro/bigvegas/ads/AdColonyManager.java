/*
 * Wraps the AdColony interstitial SDK behind the AdAbstract contract. init reads the app id and
 * zones from AdsConfig, configures the SDK, registers this object as reward listener, builds the
 * interstitial listener and calls setActive, which starts the first preload when enabled. start
 * either plays a ready preloaded ad or requests one with playing set, and the listener then plays
 * it or reports failure; all outcomes reach AdsManager through setState. A no-fill opens a
 * 180-second window during which reLoadAds skips requests.
 */
package com.jaldaro.bigvegas.ads;

import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.jaldaro.bigvegas.ads.config.AdsConfig;

import java.util.Random;

/**
 * AdColony interstitial, adType ADCOLONY. On ADS_PLATFORM_ANDROID it keeps one ad preloaded and
 * reloads after each close; otherwise it requests an ad only when start is called.
 */
public class AdColonyManager extends AdAbstract implements  AdColonyRewardListener{
    private static String TAG = "AdsManager- AdColony";
    private static final long NOT_FILL_INTERVAL = 180*1000; //MILLISECONDS 180 seconds

    private Random random = new Random();
    //AdColony
    private int    platform = 0; // 0 = preload enabled
    /**
     * Incremented on each successful reward in onReward.
     */
    private long	rewardCount  = 0;
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    /**
     * Time of the last no-fill in milliseconds, or 0 when none is pending; a fill or an expiry
     * clears it.
     */
    private long lastNotFillTime = 0;
    public AdColonyManager(int platform) {
        this.platform = platform;
        this.adType = AdsManager.ADCOLONY;
        if (this.platform == AdsManager.ADS_PLATFORM_ANDROID) {
            preload = true;
        }
        else {
            preload = false;
        }
        preloadState = PreloadState.NONE;
    }


    /**
     * Needs onCreate to have set the activity first. Every early return, a failed configure or
     * reward-listener registration, and any thrown error leave valid false; in test mode configure
     * also gets options with test mode enabled.
     */
    @Override
    public boolean init(boolean test) {
        try {
            this.valid = false;
            this.test = test;
            this.resetReward();
            if (activity == null) {
                return this.valid;
            }
            this.appId = AdsConfig.getAdColonyId();
            this.zoneMap = AdsConfig.getAdColonyZones();
            if (this.appId == null || this.appId.isEmpty()) {

                return this.valid;
            }
            if (this.zoneMap == null || this.zoneMap.size() == 0) {

                return this.valid;
            }

            // Duplicate and empty zone ids are dropped before they are passed to configure.
            String[] zoneIds = this.getZoneIds(this.zoneMap);
            if (zoneIds == null || zoneIds.length == 0) {

                return this.valid;
            }

            if (this.test == true)
            {
                AdColonyAppOptions options = new AdColonyAppOptions().setTestModeEnabled(true);
                //Must
                this.valid = AdColony.configure( activity, options, this.appId, zoneIds);
            }
            else {
                //Must
                this.valid = AdColony.configure( activity, this.appId, zoneIds);
            }
            if (!this.valid) {

                return this.valid;
            }
            // valid takes this result, so the manager stays unusable if registering the reward
            // listener fails.
            this.valid = AdColony.setRewardListener(this);
            if (!this.valid) {

                return this.valid;
            }
            // The listener must exist before setActive, since load hands it to
            // requestInterstitial.
            this.initListener();

            this.setActive();
        }
        catch(Throwable e) {
            Log.e(TAG,e.getMessage());
            this.valid = false;
        }
        return this.valid;
    }

    /**
     * Runs only once: active is set even when valid is false, so a later call after a failed init
     * does not preload.
     */
    @Override
    public void setActive() {
        if (active)  return;
        this.active = true;
        if (!this.valid) return;
        if (this.isPreloadRequired()) {
            this.load(true);
        }
    }

    private boolean initListener() {

        this.listener = new AdColonyInterstitialListener() {
            // A fill stores the ad and clears the no-fill time, so reLoadAds is not held back by
            // an earlier failure.
            public void onRequestFilled(AdColonyInterstitial ad) {
                AdColonyManager.this.ad = ad;
                clearNotFillTime();
                setPreloadState(PreloadState.LOADED);
                // playing tells a load started by start apart from a background preload: the
                // former plays at once (STATE_LOADED) or reports STATE_LOAD_FAILED, the latter only
                // records the preload state.
                if (AdColonyManager.this.playing) {
                    Log.i(TAG, "Load Completed");
                    AdColonyManager.this.setState(AdsManager.STATE_LOADED);
                    AdColonyManager.this.play();
                }
                else {
                    Log.i(TAG, "Pre-Load Completed");
                }
            }
            // A no-fill drops any held ad and opens the 180-second window checked by reLoadAds.
            public void onRequestNotFilled(AdColonyZone zone) {
                AdColonyManager.this.ad = null;
                AdColonyManager.this.setNotFillTime();
                AdColonyManager.this.setPreloadState(PreloadState.FAILED);
                if (AdColonyManager.this.playing) {
                    Log.i(TAG, "Load Failed");
                    AdColonyManager.this.setState(AdsManager.STATE_LOAD_FAILED,"onRequestNotFilled");
                }
                else {
                    Log.i(TAG, "Pre-Load Failed");
                }
            }
            public void onOpened(AdColonyInterstitial ad) {
                Log.i(TAG, "onOpened");
            }
            public void onClosed(AdColonyInterstitial ad) {
                Log.i(TAG, "onClosed");
                // STATE_CLOSE clears playing before the reload below, so that load is a preload and
                // does not send STATE_LOADING.
                AdColonyManager.this.setState(AdsManager.STATE_CLOSE);
                AdColonyManager.this.ad = null;
                AdColonyManager.this.setPreloadState(PreloadState.NONE);
                if (AdColonyManager.this.isPreloadRequired()) {
                    AdColonyManager.this.load(true);
                }
            }
            public void onExpiring(AdColonyInterstitial ad) {
                Log.i(TAG, "onExpiring");
                // expired drops the ad and, when nothing is playing, starts a new preload. A play
                // in progress is then failed with STATE_LOAD_FAILED.
                AdColonyManager.this.expired();
                if (AdColonyManager.this.playing) {
                    AdColonyManager.this.setState(AdsManager.STATE_LOAD_FAILED,"onExpiring");
                }
            }
        };


        return true;
    }

    @Override
    public boolean isInit() {
        return this.valid;
    }

    /**
     * The preload argument only picks the log message; whether STATE_LOADING is sent depends on
     * playing. Preload state goes NONE, then STARTED, then FAILED if the request is refused or
     * throws, or stays STARTED until a listener callback. Every request uses the default zone from
     * AdsConfig.
     */
    private boolean load(boolean preload) {
        boolean result  = false;
        this.setPreloadState(PreloadState.NONE);
        if (!this.valid) {
            this.setPreloadState(PreloadState.FAILED);
            return false;
        }
        if (preload)
            Log.d(TAG, "Ad Pre-Load Started");
        else
            Log.d(TAG, "Ad Load Started");

        try {
            this.setPreloadState(PreloadState.STARTED);
            result = AdColony.requestInterstitial(AdsConfig.ADCOLONY_DEFAULT_ZONEID, this.listener);
            if (result) {
                // STATE_LOADING is sent only for a load that start triggered and the SDK accepted.
                if (this.playing) {
                    this.setState(AdsManager.STATE_LOADING);
                }
            }
            else {
                this.setPreloadState(PreloadState.FAILED);
            }
        }
        catch (Throwable e) {
            Log.e(TAG, e.getMessage());
            this.setPreloadState(PreloadState.FAILED);
        }
        return result;
    }

    @Override
    protected boolean isPreloadRequired() {
        return super.isPreloadRequired();
    }

    /**
     * Ready only while an ad is held and has not expired.
     */
    @Override
    protected boolean isReady() {
        return !(this.ad == null || this.ad.isExpired());
    }
    /**
     * Falls back to the default zone when there is no map or adsName maps to null or an empty
     * string; e.g. a name absent from the map yields ADCOLONY_DEFAULT_ZONEID.
     */
    @Override
    protected String getZoneId (String adsName) {
        String zoneId = AdsConfig.ADCOLONY_DEFAULT_ZONEID;
        if (this.zoneMap == null) {
            return zoneId;
        }
        zoneId = this.zoneMap.get(adsName);
        if (zoneId == null || zoneId.isEmpty()) {
            zoneId =AdsConfig.ADCOLONY_DEFAULT_ZONEID;
        }

        return zoneId;
    }
    /**
     * With preload on, a ready ad plays at once and returns true, while a preload still in flight
     * (STARTED) returns false so no second request is made. Otherwise, including a failed or
     * expired preload and every call when preload is off, an ad is requested; a refused request or
     * an exception resets the reward.
     */
    @Override
    public boolean start(String key, String type) {
        boolean result = false;
        this.resetReward();
        if (!this.valid) {
            return false;
        }
        try {
            this.setReward(key, type);

            if (this.preload) {
                if (this.isReady()) {
                    this.playing= true;
                    this.play();
                    result = true;
                }
                else {
                    if (this.preloadState == PreloadState.STARTED) {
                        return false;
                    }
                }
            }
            if (!result) {
                // playing must be set before load, or the fill would be handled as a background
                // preload and not played.
                this.playing= true;
                result = this.load(false);
                if (!result) {
                    this.resetReward();
                }
            }
        }
        catch (Throwable e) {
            this.resetReward();
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    @Override
    public boolean play() {
        boolean result = false;

        try {
            // Any failure here (invalid, no ad, expired, or show returning false) reports
            // STATE_PLAY_FAILED, which resets the reward through setState. STATE_PLAYING is sent
            // before show is called.
            if (!this.valid || this.ad == null || this.ad.isExpired() ) {
                this.setPreloadState(PreloadState.NONE);
                throw new Exception("Ads is Not Valid");
            }
            this.setPreloadState(PreloadState.NONE);
            this.setState(AdsManager.STATE_PLAYING);
            // The boolean from show decides between success and STATE_PLAY_FAILED; the ad
            // reference stays until onClosed clears it.
            result = this.ad.show();
            if (!result) {
                throw new Exception("Ad Show Failed");
            }
        }
        catch (Throwable e) {
            this.setState(AdsManager.STATE_PLAY_FAILED,e.getMessage());
            Log.e(TAG, e.getMessage());
        }
        return result;
    }

    private void clearNotFillTime() {
        lastNotFillTime = 0;
    }
    private void setNotFillTime() {
        lastNotFillTime = System.currentTimeMillis();
    }
    /**
     * True when no no-fill is recorded or at least 180000 ms have passed since it; e.g. a no-fill
     * at time t blocks a check at t+60000 (60000 < 180000) and allows one at t+180000.
     */
    private boolean checkNotFillTime() {
        if (lastNotFillTime == 0) return true;
        if (System.currentTimeMillis() - lastNotFillTime < NOT_FILL_INTERVAL) return false;
        return true;
    }
    /**
     * Clearing the no-fill time lets the next reLoadAds request at once. While a play is running
     * no preload starts here; the onExpiring callback then reports the failure.
     */
    public void expired() {

        this.setPreloadState(PreloadState.NONE);
        this.clearNotFillTime();
        try {
            if (this.ad != null) {
                this.ad = null;
            }
            if (!this.playing) {
                if (this.isPreloadRequired()) {
                    this.load(true);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Requests through load(true) whatever the preload field holds, skipping the request inside
     * the no-fill window.
     */
    @Override
    public void reLoadAds() {
        if (this.checkNotFillTime()) {
            this.load(true);
        }
    }

    @Override
    public void onReward(AdColonyReward reward) {
        Log.i(TAG, "onReward");
        if (reward == null) {
            this.setState(AdsManager.STATE_REWARD_FAILED,"Reward is null");
            return;
        }
        // STATE_REWARD marks the reward as earned. A null or unsuccessful reward reports
        // STATE_REWARD_FAILED, which clears the reward.
        if( reward.success() ) {
            this.setState(AdsManager.STATE_REWARD);
            rewardCount ++;
        }
        else {
            this.setState(AdsManager.STATE_REWARD_FAILED,"Reward is not successful");
        }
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
    public void onDestroy() {

    }
}
