/*
 * Wraps the AppLovin rewarded interstitial as one ad handler. init starts SDK initialization, and
 * its completion callback marks the handler valid and calls setActive, which creates the
 * interstitial and preloads it. start stores the reward and calls play, which shows the ad on the
 * main thread when one is ready; otherwise it sets playing and loads, and adReceived repeats the
 * show once the ad arrives. The end of playback reports close or cancel, drops the interstitial
 * and preloads a new one, while the reward-validation callbacks only log.
 */
package com.jaldaro.bigvegas.ads;

import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.jaldaro.bigvegas.ads.config.AdsConfig;

import java.util.Map;

import org.cocos2dx.plugin.PluginWrapper;

public class AppLovinManager  extends AdAbstract  implements AppLovinAdLoadListener, AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener, AppLovinAdRewardListener
{
        private static final String TAG = "AdsManager- AppLovin";

        /**
         * Null until load creates it; it is set back to null after a failed preload and after each
         * playback, so the next load builds a new one.
         */
        private AppLovinIncentivizedInterstitial incentivizedInterstitial = null;

        public AppLovinManager() {
                super();
                // preload starts false here, and init sets it to true.
                preload =  false;
                adType = AdsManager.APPLOVIN;
                preloadState = PreloadState.NONE;
        } 

        @Override
        public boolean init(boolean test) {
                // status is never set to true, so init returns false in every path;
                // AdsManager.initAdFromType ignores this result.
                boolean status = false;
                try {
                        preload = true;
                        // Initialization finishes asynchronously, so valid stays false until the
                        // callback runs, and start fails until then.
                        AppLovinSdk.getInstance(activity).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                                @Override
                                public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                                    Log.d(TAG, "init state : " + configuration);
                                        valid = true;
                                        // If AdsManager.addActiveAd ran first, active is already
                                        // true while valid was false, so this call returns without
                                        // loading; the first preload then comes from reLoadAds or
                                        // play.
                                        setActive();
                                }
                        });

                }
                catch (Exception e) {
                        valid = false;
                }

                return status;
        }

        @Override
        public void setActive() {
                // The active flag guards the load, so activation from both init and addActiveAd
                // preloads only once.
                if(active) {
                        return;
                }

                active = true;
                load();
        }

        public void load() {

                if (valid == false)
                        return;

                        // While an interstitial exists this does nothing, so reLoadAds and a
                        // not-ready play never start a second preload on the same instance.
                        if(incentivizedInterstitial == null) {
                                incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(AdsConfig.APPLOVIN_DEFAULT_ZONEID, AppLovinSdk.getInstance(activity));


                                incentivizedInterstitial.preload( this );
                        }

        }

        @Override
        public boolean isInit() {
                return valid;
        }

        @Override
        public boolean start(String key, String reward) {

                boolean status = false;

                // Reward state is cleared before the validity check, so even a rejected start
                // discards the previous key.
                resetReward();

                if(!valid)
                        return status;

                try {
                        // status is set before play because play always returns true; a not-ready
                        // ad still counts as started, and its outcome arrives later through
                        // setState.
                        status = true;
                        setReward(key, reward);
                        play();
                }
                catch (Throwable e) {

                        status = false;
                        resetReward();
                        Log.e(TAG, e.getMessage());
                }
                return status;
        }

        @Override
        protected boolean play() {

                if(incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay()) {
                        // show runs on the main thread with this handler as listener; errors there
                        // are only logged, not reported as a state.
                        PluginWrapper.runOnMainThread(new Runnable() {
                                public void run() {
                                        if(valid) {
                                                try {
                                                        
                                                        incentivizedInterstitial.show(activity, AppLovinManager.this, AppLovinManager.this);
                                                        Log.i(TAG, "Load Start " + "AppLovinManager" + " AppId = " + appId);
                                                }
                                                catch (Throwable e) {
                                                        Log.i(TAG, e.getMessage());
                                                }
                                        }


                                }
                        });
                }
                else {
                        // playing marks a show that is waiting on a load; adReceived clears it and
                        // calls play again.
                        playing = true;
                        load();

                }
                return true;
        }

        @Override
        public void reLoadAds() {
                load();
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
        public void adReceived(AppLovinAd appLovinAd)
        {
                Log.d(TAG, "adReceived completed");
                setPreloadState(PreloadState.LOADED);
                // playing is cleared before play, so a second not-ready check sets it again
                // instead of looping here.
                if(playing == true) {
                        playing = false;
                        play();
                }
        }

        /**
         * Dropping the instance lets the next load create a new one. A play waiting for this load
         * fails with STATE_LOAD_FAILED, which also clears playing.
         */
        @Override
        public void failedToReceiveAd(int errorCode) {
                Log.d(TAG, "adReceived error code: " + errorCode);
                incentivizedInterstitial = null;
                setPreloadState(PreloadState.FAILED);
                if(playing == true)
                        setState(AdsManager.STATE_LOAD_FAILED);
        }

 @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        preloadState = PreloadState.STARTED;
        Log.d(TAG, "Video Started");
    }


        @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        Log.d(TAG, "Video Ended");
        Log.d(TAG, "Video End getAdIdNumber: " + ad.getAdIdNumber());
        Log.d(TAG, "Video End getType:" + ad.getType());
        Log.d(TAG, "Video End percentViewed:" + percentViewed);
        Log.d(TAG, "Video End fullyWatched:" + fullyWatched);

        // A fully watched video reports STATE_CLOSE and any other ending reports STATE_CANCEL;
        // this handler never reports STATE_REWARD.
        if(fullyWatched == true)
            setState(AdsManager.STATE_CLOSE);
        else
            setState(AdsManager.STATE_CANCEL);

        // Dropping the used interstitial lets load create and preload the next one right away.
        incentivizedInterstitial = null;
        load();
        preloadState = PreloadState.NONE;
    }
 @Override
    public void adDisplayed(AppLovinAd ad) {
        Log.d(TAG, "Ad Displayed");
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        Log.d(TAG, "Ad Dismissed");
    }
 @Override
    public void adClicked(AppLovinAd ad) {
        Log.d(TAG, "Ad Click");
    }

    @Override
    public void userRewardVerified(final AppLovinAd ad, final Map response)
    {
        // Both values are cast to String and only logged; the outcome reaches AdsManager through
        // videoPlaybackEnded instead.
        final String currencyName = (String) response.get( "currency" );
        final String amountGivenString = (String) response.get( "amount" );

        Log.d(TAG,  "Rewarded " + amountGivenString + " " + currencyName );
    }
    @Override
    public void userOverQuota(final AppLovinAd ad, final Map response)
    {
        Log.d(TAG, "Reward validation request exceeded quota with response: " + response );
    }
    @Override
    public void userRewardRejected(final AppLovinAd ad, final Map response)
    {
        Log.d(TAG, "Reward validation request was rejected with response: " + response );
    }
    @Override
    public void validationRequestFailed(final AppLovinAd ad, final int responseCode)
    {
        Log.d(TAG, "Reward validation request failed with error code: " + responseCode);
    }

    @Override
    public void userDeclinedToViewAd(final AppLovinAd ad)
    {
        Log.d(TAG, "User declined to view ad");
    }

}
