/*
 * Exercises AdsManager's static ad mediation under Robolectric. It covers which networks initAd
 * creates per platform, the fallback order built by addActiveAd, playing through load and
 * loadNext, state forwarding, preload states and their reloads, and the advertising id lookup. The
 * shadow catches both native callbacks. Each state callback is recorded as
 * "adType:state:rewardKey:displayReward"; in these tests AdColony, AdMob, Unity and AppLovin
 * report as types 0 to 3. AdsManager holds its lists and current network in statics, so
 * startTheApp empties them before every test. The tests idle the main looper because network
 * results are delivered there.
 */
package com.jaldaro.bigvegas.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jaldaro.bigvegas.Launch;
import com.jaldaro.bigvegas.ads.config.AdsConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsManagerTest.ShadowAdsManager.class)
public class AdsManagerTest
{
    /** What the game hears through AdsManager's native callbacks. */
    @Implements(AdsManager.class)
    public static class ShadowAdsManager
    {
        /**
         * Shared by all tests; startTheApp and play clear it so each assertion sees only the
         * callbacks it caused.
         */
        static final List<String> states = new ArrayList<String>();
        static String advertisingId = null;

        @Implementation
        protected static void callStateCallback(int adType, int state, String rewardKey, String displayReward, String msg)
        {
            // The msg argument is left out of the record, so assertions compare only type, state,
            // key and display reward.
            states.add(adType + ":" + state + ":" + rewardKey + ":" + displayReward);
        }

        @Implementation
        protected static void callbackAdvertisingId(String id)
        {
            advertisingId = id;
        }
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startTheApp()
    {
        // The statics are emptied before launching, so the launch and any callbacks it triggers
        // run against empty ad lists.
        AdsManager.allAds.clear();
        AdsManager.activeAds.clear();
        AdsManager.clearCurPlatform();
        Launch.start(null, null);
        idle();
        // Cleared after the idle so that callbacks caused by the launch are not counted.
        ShadowAdsManager.states.clear();
    }

    private static List<Integer> types(List<AdAbstract> ads)
    {
        List<Integer> types = new ArrayList<Integer>();
        for (AdAbstract ad : ads)
            types.add(ad.getType());
        return types;
    }

    private static AdAbstract ad(int type)
    {
        // Returns the first network of that type in allAds, or null when none was created.
        for (AdAbstract ad : AdsManager.allAds)
            if (ad.getType() == type)
                return ad;
        return null;
    }

    private static void initAndroid()
    {
        AdsManager.initAd(AdsManager.ADS_PLATFORM_ANDROID, false);
        idle();
    }

    @Test
    public void initAdCreatesThePlatformsNetworksOnce()
    {
        AdsManager.initAd(AdsManager.ADS_PLATFORM_AMAZON, false);
        // The Amazon platform creates only AdColony.
        assertEquals(Arrays.asList(AdsManager.ADCOLONY), types(AdsManager.allAds));

        initAndroid();
        AdsManager.initAd(AdsManager.ADS_PLATFORM_ANDROID, false);
        // Android adds AdMob, Unity and AppLovin after AdColony, and the repeated Android init
        // creates no duplicates.
        assertEquals(Arrays.asList(AdsManager.ADCOLONY, AdsManager.ADMOB, AdsManager.UNITY, AdsManager.APPLOVIN),
                types(AdsManager.allAds));
        for (AdAbstract ad : AdsManager.allAds)
            assertTrue(ad.isInit());
    }

    @Test
    public void addActiveAdSetsTheFallbackOrder()
    {
        // Before any init there is no active network, so load fails.
        assertFalse(AdsManager.load("key", "1"));

        initAndroid();
        assertTrue(AdsManager.addActiveAd(AdsManager.UNITY));
        assertTrue(AdsManager.addActiveAd(AdsManager.ADCOLONY));
        // A duplicate or UNKNOWN type is refused, and the active list keeps the order of the
        // accepted adds.
        assertFalse(AdsManager.addActiveAd(AdsManager.UNITY));
        assertFalse(AdsManager.addActiveAd(AdsManager.UNKNOWN));
        assertEquals(Arrays.asList(AdsManager.UNITY, AdsManager.ADCOLONY), types(AdsManager.activeAds));
        assertEquals(2, AdsManager.syncStore("google", true));
    }

    private static List<String> play(int type)
    {
        initAndroid();
        AdsManager.addActiveAd(type);
        idle();
        // Clearing here leaves only the callbacks caused by load. The live list is returned, so a
        // later clear empties the caller's result too.
        ShadowAdsManager.states.clear();
        assertTrue(AdsManager.load("key", "1"));
        idle();
        return ShadowAdsManager.states;
    }

    @Test
    public void adColonyPlaysAndRewards()
    {
        // AdColony reports states 4, 5 and 6 in that order; AdMob and AppLovin below report only
        // 6, and Unity reports 4 then 5.
        assertEquals(Arrays.asList("0:4:key:1", "0:5:key:1", "0:6:key:1"), play(AdsManager.ADCOLONY));
    }

    @Test
    public void adMobPlaysAndCloses()
    {
        assertEquals(Arrays.asList("1:6:key:1"), play(AdsManager.ADMOB));
    }

    @Test
    public void adMobClosedBeforeTheEndIsCancelled()
    {
        play(AdsManager.ADMOB);
        ShadowAdsManager.states.clear();
        AdMobManager adMob = (AdMobManager) ad(AdsManager.ADMOB);
        // The reward key is set again because the close is fired by hand, outside a play started
        // through load.
        adMob.setReward("key", "1");
        // Closing this way reports state 7 instead of the 6 seen when AdMob plays through.
        adMob.onRewardedVideoAdClosed();
        idle();
        assertEquals(Arrays.asList("1:7:key:1"), ShadowAdsManager.states);
    }

    @Test
    public void unityPlaysAndRewards()
    {
        assertEquals(Arrays.asList("2:4:key:1", "2:5:key:1"), play(AdsManager.UNITY));
    }

    @Test
    public void appLovinPlaysAndCloses()
    {
        assertEquals(Arrays.asList("3:6:key:1"), play(AdsManager.APPLOVIN));
    }

    private static void setOnline(boolean online)
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; online is a connected mobile
        // network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, true) : null);
    }

    @Test
    public void adMobLoadsThatFailOfflineReachTheGameAndShowNothingLater()
    {
        // The first load fails with no play pending: the game hears it with no key, at once.
        setOnline(false);
        AdsManager.initAd(AdsManager.ADS_PLATFORM_ANDROID, false);
        // Runs tasks one at a time, at most 50, until AdMob's failed first load arrives. The empty
        // key and reward show no play was pending.
        for (int i = 0; i < 50 && !ShadowAdsManager.states.contains("1:-1::"); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(ShadowAdsManager.states.contains("1:-1::"));
        idle();

        AdsManager.addActiveAd(AdsManager.ADMOB);
        assertTrue(AdsManager.load("key", "1"));
        idle();
        // A load attempted while offline reports -1 with the pending key and reward.
        assertTrue(ShadowAdsManager.states.contains("1:-1:key:1"));

        // Back online, after the no-fill back-off, a background reload must not show the failed play.
        ShadowAdsManager.states.clear();
        setOnline(true);
        // Moves the clock on by 181 seconds, beyond the back-off, so getAdsReadyIndex may start a
        // reload.
        SystemClock.sleep(181 * 1000);
        AdsManager.getAdsReadyIndex();
        idle();
        assertEquals(AdAbstract.PreloadState.LOADED, ad(AdsManager.ADMOB).preloadState);
        // The reload completes, yet nothing is reported, so the failed play is not shown later.
        assertEquals(Arrays.asList(), ShadowAdsManager.states);
    }

    @Test
    public void appLovinPlayThatFailsOfflineReportsItAndShowsNothingLater()
    {
        setOnline(false);
        initAndroid();
        AdsManager.addActiveAd(AdsManager.APPLOVIN);
        ShadowAdsManager.states.clear();
        assertTrue(AdsManager.load("key", "1"));
        idle();
        assertEquals(Arrays.asList("3:-1:key:1"), ShadowAdsManager.states);

        setOnline(true);
        AdsManager.getAdsReadyIndex();
        idle();
        // AppLovin reloads at once when back online with no clock change, and the list still holds
        // only the earlier failure.
        assertEquals(AdAbstract.PreloadState.LOADED, ad(AdsManager.APPLOVIN).preloadState);
        assertEquals(Arrays.asList("3:-1:key:1"), ShadowAdsManager.states);
    }

    @Test
    public void loadNextMovesOnToTheNextActiveNetwork()
    {
        initAndroid();
        AdsManager.addActiveAd(AdsManager.ADCOLONY);
        AdsManager.addActiveAd(AdsManager.UNITY);
        assertTrue(AdsManager.load("key", "1"));
        idle();
        ShadowAdsManager.states.clear();

        assertTrue(AdsManager.loadNext());
        // loadNext switches curAds to the next active network, Unity, and plays it.
        assertSame(ad(AdsManager.UNITY), AdsManager.curAds);
        idle();
        assertEquals(Arrays.asList("2:4:key:1", "2:5:key:1"), ShadowAdsManager.states);
        // With no active network after Unity, loadNext returns false.
        assertFalse(AdsManager.loadNext());
    }

    @Test
    public void changeStateForwardsToTheChosenNetwork()
    {
        initAndroid();
        AdsManager.addActiveAd(AdsManager.UNITY);
        assertTrue(AdsManager.load("key", "1"));
        // Runs only the first posted task, so Unity has reported state 4 and is still playing when
        // the reward arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();

        // While Unity plays, a reward from the game closes the ad.
        assertTrue(AdsManager.changeState(AdsManager.STATE_REWARD));
        idle();
        // The reward forwarded from the game makes Unity report 6.
        assertEquals(Arrays.asList("2:4:key:1", "2:6:key:1"), ShadowAdsManager.states);

        AdsManager.clearCurPlatform();
        // With no current network, changeState has nowhere to forward and returns false.
        assertFalse(AdsManager.changeState(AdsManager.STATE_REWARD));
    }

    @Test
    public void advertisingIdReachesTheGame()
    {
        // Makes AsyncTask work run inline, so the id lookup finishes within the idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AdsManager.GetAdvertisingId();
        idle();
        // Without the Play Services package installed the game receives an empty id.
        assertEquals("", ShadowAdsManager.advertisingId);

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        AdsManager.GetAdvertisingId();
        idle();
        assertTrue(!ShadowAdsManager.advertisingId.isEmpty());
    }

    @Test
    public void readyIndexIsTheFirstLoadedAndReloadsThoseBefore()
    {
        initAndroid();
        AdsManager.addActiveAd(AdsManager.ADCOLONY);
        AdsManager.addActiveAd(AdsManager.UNITY);
        AdsManager.addActiveAd(AdsManager.APPLOVIN);
        AdAbstract adColony = ad(AdsManager.ADCOLONY);
        AdAbstract unity = ad(AdsManager.UNITY);

        adColony.preloadState = AdAbstract.PreloadState.FAILED;
        // AdColony has FAILED, so the first loaded network is Unity at index 1; AdColony is set
        // back to STARTED to reload, and Unity is LOADED.
        assertEquals(1, AdsManager.getAdsReadyIndex());
        assertEquals(AdAbstract.PreloadState.STARTED, adColony.preloadState);
        assertEquals(AdAbstract.PreloadState.LOADED, unity.preloadState);

        for (AdAbstract ad : AdsManager.activeAds)
            ad.preloadState = AdAbstract.PreloadState.NONE;
        // With every state reset to NONE the index is 2, AppLovin's, while Unity before it is left
        // STARTED.
        assertEquals(2, AdsManager.getAdsReadyIndex());
        assertEquals(AdAbstract.PreloadState.STARTED, unity.preloadState);
    }

    @Test
    public void networksSortBySortOrderThenType()
    {
        AdAbstract adMob = new AdMobManager();
        AdAbstract unity = new UnityManager();
        AdAbstract appLovin = new AppLovinManager();
        AdAbstract adColony = new AdColonyManager(0);
        // A sort order of -1 puts AppLovin first although its type, 3, is the highest.
        appLovin.setSortOrder(-1);
        List<AdAbstract> ads = new ArrayList<AdAbstract>(Arrays.asList(unity, adColony, appLovin, adMob));
        Collections.sort(ads);
        // The other three then come in type order: AdColony 0, AdMob 1, Unity 2.
        assertEquals(Arrays.asList(appLovin, adColony, adMob, unity), ads);
    }

    @Test
    public void zoneIdsAreTheDistinctNonEmptyOnes()
    {
        AdAbstract ad = new UnityManager();
        HashMap<String, String> map = new HashMap<String, String>();
        assertNull(ad.getZoneIds(null));
        // A null map and an empty map both give null rather than an empty array.
        assertNull(ad.getZoneIds(map));
        map.put("a", "");
        map.put("b", null);
        // Empty and null values are skipped, so such a map gives an empty array.
        assertArrayEquals(new String[0], ad.getZoneIds(map));
        map.put("c", "z1");
        map.put("d", "z1");
        // Two keys sharing one zone id yield it once.
        assertArrayEquals(new String[] { "z1" }, ad.getZoneIds(map));
    }

    @Test
    public void zoneMapsHoldEveryPlacement()
    {
        HashMap<String, String> adColony = AdsConfig.getAdColonyZones();
        // The same map instance comes back on each call.
        assertSame(adColony, AdsConfig.getAdColonyZones());
        assertEquals(7, adColony.size());
        assertEquals(adColony.get(AdsConfig.ADS_ZONE_BUY), adColony.get(AdsConfig.ADS_ZONE_DEFAULT));
        // Seven placements, but buy and default share a zone, so six distinct ids.
        assertEquals(6, new AdColonyManager(0).getZoneIds(adColony).length);

        HashMap<String, String> adMob = AdsConfig.getAdMobZones();
        assertEquals(7, adMob.size());
        assertEquals(AdsConfig.ADMOB_LUCKY_VAULT_ZONEID, adMob.get(AdsConfig.ADS_ZONE_LUCKY_VAULT));
    }
}
