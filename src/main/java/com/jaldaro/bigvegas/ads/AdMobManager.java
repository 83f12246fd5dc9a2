/*
 * Wraps the AdMob rewarded-video SDK behind the AdAbstract contract. init checks the config and
 * posts a runnable that initializes MobileAds, obtains the rewarded ad, registers this object as
 * its listener, sets valid and issues the first load. start stores the reward and calls play,
 * which shows a loaded ad or requests one and flags adsPlayNow so onRewardedVideoAdLoaded plays
 * it. Closing the ad requests the next one, and a failed load opens a 180-second window during
 * which reLoadAds skips requests.
 */
package com.jaldaro.bigvegas.ads;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.ads.mediation.inmobi.InMobiAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jaldaro.bigvegas.ads.config.AdsConfig;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

import java.security.MessageDigest;

import org.cocos2dx.plugin.PluginWrapper;

/**
 * AdMob rewarded video, adType ADMOB, always preloading, with mediation extras for AppLovin, AdColony,
 * Facebook and InMobi. Every SDK call is posted to the main thread through PluginWrapper.
 */
public class AdMobManager extends AdAbstract implements RewardedVideoAdListener{
    private final static String TAG = "AdsManager- AdMob";
    private final static String REWARD_TYPE = "Reward";

    private final static int 	REWARD_AMOUNT= 1;
    private static final long NOT_FILL_INTERVAL = 180*1000; //MILLISECONDS 180 seconds

    private RewardedVideoAd ad;
    /**
     * Time of the last failed load in milliseconds, 0 when none; a successful load clears it.
     */
    private long lastNotFillTime = 0;

    /**
     * Ad unit id used for every loadAd call.
     */
    final String adId = AdsConfig.ADMOB_DEFAULT_ZONEID;
    /**
     * Set when play had to request an ad, so the next load callback shows it; cleared on show, in
     * that callback and on load failure.
     */
    private boolean adsPlayNow = false;
    /**
     * Reset by adsLoad and set by onRewardedVideoCompleted; decides whether a close reports
     * STATE_CLOSE or STATE_CANCEL.
     */
    private boolean adsCompleted = false;

    public AdMobManager() {
        this.adType = AdsManager.ADMOB;
    }

    /**
     * Preload is forced on, so preload state is tracked. Returns true once the runnable is handed
     * to PluginWrapper; valid is set only inside it, so isInit can still be false right after init
     * returns, and it turns false again if the runnable throws.
     */
    public boolean init (boolean test) {
        boolean result = false;

        try {
            this.preload = true;
            this.valid = false;
            this.test = test;
            this.resetReward();

            if (activity == null) {
                Log.i(TAG, "Activity is null");
                return false;
            }
            this.appId = AdsConfig.getAdMobId();
            this.zoneMap = AdsConfig.getAdMobZones();
            if (this.appId == null) {
                return false;
            }
            if (this.zoneMap == null || this.zoneMap.size() == 0) {
                return false;
            }

            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        //Init
                        //Must
                        MobileAds.initialize(AdMobManager.this.activity, AdMobManager.this.appId);
                        Log.i(TAG, "AppID = "+AdMobManager.this.appId);
                        // Without an instance the runnable throws, leaving valid false.
                        AdMobManager.this.ad = MobileAds.getRewardedVideoAdInstance(AdMobManager.this.activity);
                        if ( AdMobManager.this.ad == null ) {
                            throw new Exception("getRewardedVideoAdInstance is null");
                        }

                        //Must
                        AdMobManager.this.ad.setRewardedVideoAdListener(AdMobManager.this);
                        // valid is set before the request is built, so a test-device failure below
                        // clears it again in the catch.
                        AdMobManager.this.valid = true;

                        // Asks the AdColony adapter to show its popups before and after a rewarded
                        // ad.
                        AdColonyBundleBuilder.setShowPrePopup(true);
                        AdColonyBundleBuilder.setShowPostPopup(true);

                        // The mediation extras are rebuilt on each init run: AppLovin with muted
                        // audio, Facebook with native banner, and an InMobi bundle with an
                        // AREA_CODE entry.
                        Bundle appLovinBundle = new AppLovinExtras.Builder().setMuteAudio( true ).build();
                        Bundle bundle = new FacebookExtras().setNativeBanner( true ).build();
                        Bundle inMobiBundle = new Bundle();
                        inMobiBundle.putString("AREA_CODE", "YOUR_INMOBI_PLACEMENT_ID");//inMobi的Placements ID
                        AdRequest request =null;
                        // In test mode the request carries the fixed and the hashed device ids and
                        // must report this device as a test device, or the runnable throws.
                        if (AdMobManager.this.test) {
                            AdRequest.Builder  builder =new AdRequest.Builder();
                            final String device = getTestDeviceId();
                            if (device != null && !device.isEmpty()) {
                                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"); // Test Device ID
                                builder.addTestDevice(device);
                                request = builder
                                        .addNetworkExtrasBundle(ApplovinAdapter.class,appLovinBundle)
                                        .addNetworkExtrasBundle(AdColonyAdapter.class,AdColonyBundleBuilder.build())
                                        .addNetworkExtrasBundle(FacebookAdapter.class,bundle)
                                        .addNetworkExtrasBundle(InMobiAdapter.class,inMobiBundle)
                                        .build();
                                if ( !request.isTestDevice(AdMobManager.this.activity) ) {
                                    throw new Exception ("Not Test Device");
                                }
                            }
                            Log.i(TAG, "Test Device = "+device);
                        }
                        else {
                            request =  new AdRequest.Builder()
                                    .addNetworkExtrasBundle(ApplovinAdapter.class,appLovinBundle)
                                    .addNetworkExtrasBundle(AdColonyAdapter.class,AdColonyBundleBuilder.build())
                                    .addNetworkExtrasBundle(FacebookAdapter.class,bundle)
                                    .addNetworkExtrasBundle(InMobiAdapter.class,inMobiBundle)
                                    .build();
                        }
                        Log.i(TAG, "Load Start AdMob AppId = "+appId+", Zone = "+adId);
                        AdMobManager.this.ad.loadAd(adId, request);

                    } catch( Throwable e) {
                        AdMobManager.this.valid = false;
                        Log.i(TAG,e.getMessage());
                    }
                }
            });
            result = true;
        }
        catch (Throwable e) {
            result = false;
            Log.e(TAG,e.getMessage());
        }
        return result;
    }
    public boolean isInit() {
        return this.valid;
    }

    @Override
    public void setActive() {
        if (active)  return;
        this.active = true;
    }

    /**
     * Returns the MD5 of ANDROID_ID as 32 uppercase hex digits. Each byte is masked and OR'ed with
     * 0x100 so it always yields three hex digits, of which substring(1,3) keeps the last two: byte
     * 0x0A gives 0x10A, then "10a", then "0a". Any failure returns an empty string.
     */
    private final String getTestDeviceId() {
        String deviceId = "";
        try {
            String id = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = id.getBytes();
            byte[] array = digest.digest(bytes);
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                hex.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            deviceId = hex.toString().toUpperCase();
        }
        catch (Throwable e) {

        }
        return deviceId;
    }
    /**
     * Clears adsCompleted before the request, so a close only counts as complete if the next ad
     * finishes. Unlike init, the request carries no mediation extras. Nothing is requested unless
     * valid, and a failure while building the request opens the no-fill window.
     */
    private void adsLoad() {
        this.adsCompleted = false;
        //Load
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (AdMobManager.this.valid) {
                    AdRequest request = null;
                    try {
                        if (AdMobManager.this.test) {
                            AdRequest.Builder builder = new AdRequest.Builder();
                            final String device = getTestDeviceId();
                            if (device != null && !device.isEmpty()) {
                                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"); // Test Device ID
                                builder.addTestDevice(device);
                                request = builder.build();
                                if (!request.isTestDevice(AdMobManager.this.activity)) {
                                    throw new Exception("Not Test Device");
                                }
                            }
                            Log.i(TAG, "Test Device = " + device);
                        }
                        else {
                            request = new AdRequest.Builder().build();
                        }
                        Log.i(TAG, "Load Start AdMob AppId = "+appId+", Zone = "+adId);
                        AdMobManager.this.ad.loadAd(adId, request);

                    }
                    catch( Throwable e) {
                        Log.i(TAG,e.getMessage());
                        AdMobManager.this.setNotFillTime();
                    }
                }
            }
        });
    }
    /**
     * Returns true as soon as play has posted its runnable, ignoring play's own result (always
     * false); the show or its failure happens later on the main thread.
     */
    public boolean start(String key, String type) {
        Log.i(TAG, "load");
        if (!this.valid) {
            return false;
        }
        if (this.ad == null) {
            return false;
        }
        boolean result = false;
        try {
            this.rewardKey = key;
            this.rewardType= type;
            this.play();
            result = true;
        } catch (Throwable e) {
            Log.e(TAG,e.getMessage());
            this.resetReward();
        }
        return result;
    }
    /**
     * On the main thread, a loaded ad is shown and adsPlayNow cleared; otherwise a new request is
     * sent with adsPlayNow set, so onRewardedVideoAdLoaded calls play again. Errors inside the
     * runnable are only logged.
     */
    @Override
    public boolean play () {
        Log.i(TAG, "play");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!AdMobManager.this.valid || AdMobManager.this.ad == null) {
                        throw new Exception("Invalid Video Reward");
                    }
                    if (AdMobManager.this.ad.isLoaded()) {
                        AdMobManager.this.ad.show();
                        AdMobManager.this.adsPlayNow = false;
                    }
                    else {
                        AdRequest request =null;
                        if (AdMobManager.this.test) {
                            AdRequest.Builder builder =new AdRequest.Builder();
                            final String device = getTestDeviceId();
                            if (device != null && !device.isEmpty()) {
                                builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"); // Test Device ID
                                builder.addTestDevice(device);
                                request = builder.build();
                                if ( !request.isTestDevice(AdMobManager.this.activity) ) {
                                    throw new Exception ("Not Test Device");
                                }
                            }
                            Log.i(TAG, "Test Device = "+device);
                        }
                        else {
                            request =  new AdRequest.Builder().build();
                        }
                        Log.i(TAG, "Load Start AdMob AppId = "+appId+", Zone = "+adId);
                        AdMobManager.this.ad.loadAd(AdMobManager.this.adId,request);
                        AdMobManager.this.adsPlayNow = true;
                    }
                }
                catch (Throwable e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        });
        return false;
    }


    /**
     * The lifecycle hooks forward to the rewarded ad with the stored activity and do nothing
     * before init's runnable has created it; errors are only logged.
     */
    public void onResume() {
        try {
            if (this.ad != null) {
                this.ad.resume(this.activity);
            }
        }
        catch (Throwable e) {
            Log.i(TAG,e.getMessage());
        }
    }
    public void onPause() {
        try {
            if (this.ad != null) {
                this.ad.pause(this.activity);
            }
        }
        catch (Throwable e) {
            Log.i(TAG,e.getMessage());
        }
    }
    public void onStop() {

    }
    public void onDestroy() {
        try {
            if (this.ad != null) {
                this.ad.destroy(this.activity);
            }
        }
        catch (Throwable e) {
            Log.i(TAG,e.getMessage());
        }
    }
    /**
     * Skips the load while the no-fill window is open.
     */
    public void reLoadAds() {
        if (this.checkNotFillTime()) {
            this.adsLoad();
        }
    }

    /**
     * Only logs; the close callback relies on onRewardedVideoCompleted to tell a finished ad from
     * a cancelled one.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i(TAG,"onRewarded");
    }

    /**
     * A close after onRewardedVideoCompleted reports STATE_CLOSE, which resets the reward through
     * setState; otherwise it reports STATE_CANCEL. The next ad is requested straight away, without
     * the no-fill check.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Log.i(TAG,"onRewardedVideoAdClosed");
        if (this.adsCompleted) {
            this.setState(AdsManager.STATE_CLOSE);
        }
        else {
            this.setState(AdsManager.STATE_CANCEL);
        }
        this.adsLoad();
    }

    /**
     * The error code is only logged. Clearing adsPlayNow stops a later load from showing an ad for
     * the failed play.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int error) {
        Log.i(TAG,"onRewardedVideoAdFailedToLoad RV : "+error);
        this.adsPlayNow = false;
        this.setNotFillTime();
        this.setPreloadState(PreloadState.FAILED);
        this.setState(AdsManager.STATE_LOAD_FAILED);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.i(TAG,"onRewardedVideoCompleted");
        this.adsCompleted = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i(TAG,"onRewardedVideoAdLeftApplication");
    }

    /**
     * A successful load clears the no-fill time, and a play left waiting by play() is shown now.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i(TAG,"onRewardedVideoAdLoaded");
        this.clearNotFillTime();
        this.setPreloadState(PreloadState.LOADED);

        if (this.adsPlayNow) {
            this.adsPlayNow = false;
            this.play();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.i(TAG,"onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i(TAG,"onRewardedVideoStarted");
    }

    private void clearNotFillTime() {
        lastNotFillTime = 0;
    }
    private void setNotFillTime() {
        lastNotFillTime = System.currentTimeMillis();
    }
    /**
     * True when no failure is recorded or 180000 ms have passed since it; e.g. a failure and then
     * a check 179999 ms later returns false, while a check 180000 ms later returns true.
     */
    private boolean checkNotFillTime() {
        if (lastNotFillTime == 0) return true;
        if (System.currentTimeMillis() - lastNotFillTime < NOT_FILL_INTERVAL) return false;
        return true;
    }
}
