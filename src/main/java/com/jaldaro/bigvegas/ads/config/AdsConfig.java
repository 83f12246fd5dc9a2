/*
 * Holds the ad ids for AdMob, AdColony, Unity and AppLovin, and maps the game's zone names to
 * AdMob and AdColony zone ids. Each zone map is static and is filled on the first call to its
 * getter. Later calls return that same map object. The fields are public and not final, so a
 * zone-id field must be reassigned before the first getter call for that network, or the map keeps
 * the earlier value.
 */
package com.jaldaro.bigvegas.ads.config;

import java.util.HashMap;

public class AdsConfig {
    /**
     * These zone names are the keys of both zone maps, so the same name looks up a zone id for
     * either network.
     */
    public static String ADS_ZONE_BUY = "Buy";
    public static String ADS_ZONE_LOBBY = "Lobby";
    public static String ADS_ZONE_ALL_INS = "AllIns";
    public static String ADS_ZONE_SCRATCH = "Scratch";
    public static String ADS_ZONE_LUCKY_VAULT = "LuckyVault";
    public static String ADS_ZONE_DOWNLOAD = "Download";
    public static String ADS_ZONE_DEFAULT = "Default";

    // Unity Config
    public static String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
    public static String UNITY_DEFAULT_ZONEID = "Miracle_AdsZone";

    /**
     * Stays empty until getAdMobZones fills it. The getter skips its fill whenever the map is
     * non-empty, so an entry put here first would leave the other six zones unmapped.
     */
    public static HashMap<String,String> adMobZones = new HashMap<>();
    public static String getAdMobId()
    {
        return ADMOB_APP_ID;
    }

    public static String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static String ADMOB_BUY_ZONEID = "YOUR_ADMOB_BUY_ZONE_ID";
    public static String ADMOB_LOBBY_ZONEID = "YOUR_ADMOB_LOBBY_ZONE_ID";
    public static String ADMOB_ALLINS_ZONEID = "YOUR_ADMOB_ALLINS_ZONE_ID";
    public static String ADMOB_SCRATCH_ZONEID = "YOUR_ADMOB_SCRATCH_ZONE_ID";
    public static String ADMOB_LUCKY_VAULT_ZONEID = "YOUR_ADMOB_LUCKY_VAULT_ZONE_ID";
    public static String ADMOB_DOWNLOAD_ZONEID = "YOUR_ADMOB_DOWNLOAD_ZONE_ID";
    public static String ADMOB_DEFAULT_ZONEID = "YOUR_ADMOB_DEFAULT_ZONE_ID";

    public static HashMap<String,String> getAdMobZones()
    {
        // A non-empty map counts as already built, so the seven puts below run at most once while
        // the map keeps its entries.
        if(adMobZones.size() > 0)
        {
            return adMobZones;
        }

        adMobZones.put(ADS_ZONE_BUY,ADMOB_BUY_ZONEID);

        adMobZones.put(ADS_ZONE_LOBBY,ADMOB_LOBBY_ZONEID);

        adMobZones.put(ADS_ZONE_ALL_INS,ADMOB_ALLINS_ZONEID);

        adMobZones.put(ADS_ZONE_SCRATCH,ADMOB_SCRATCH_ZONEID);

        adMobZones.put(ADS_ZONE_LUCKY_VAULT,ADMOB_LUCKY_VAULT_ZONEID);

        adMobZones.put(ADS_ZONE_DOWNLOAD,ADMOB_DOWNLOAD_ZONEID);

        adMobZones.put(ADS_ZONE_DEFAULT,ADMOB_DEFAULT_ZONEID);

        return adMobZones;
    }

    public static HashMap<String,String> adColonyZones = new HashMap<>();
    public static String ADCOLONY_APPID = "YOUR_ADCOLONY_APP_ID";
    public static String ADCOLONY_BUY_ZONEID = "YOUR_ADCOLONY_ZONE_ID_1";
    public static String ADCOLONY_LOBBY_ZONEID = "YOUR_ADCOLONY_ZONE_ID_2";
    public static String ADCOLONY_ALLINS_ZONEID = "YOUR_ADCOLONY_ZONE_ID_3";
    public static String ADCOLONY_SCRATCH_ZONEID = "YOUR_ADCOLONY_ZONE_ID_4";
    public static String ADCOLONY_LUCKY_VAULT_ZONEID = "YOUR_ADCOLONY_ZONE_ID_5";
    public static String ADCOLONY_DOWNLOAD_ZONEID    = "YOUR_ADCOLONY_ZONE_ID_6";
    /**
     * Default holds the same id string as Buy, so in the AdColony map the keys Buy and Default
     * share one value.
     */
    public static String ADCOLONY_DEFAULT_ZONEID    = "YOUR_ADCOLONY_ZONE_ID_1";

    public static String getAdColonyId()
    {
        return ADCOLONY_APPID;
    }

    public static HashMap<String,String> getAdColonyZones()
    {
        // This is the same fill-once rule as getAdMobZones: the first call copies the current
        // field values, and later changes to those fields do not reach the map.
        if(adColonyZones.size() > 0)
        {
            return adColonyZones;
        }

        adColonyZones.put(ADS_ZONE_BUY,ADCOLONY_BUY_ZONEID);

        adColonyZones.put(ADS_ZONE_LOBBY,ADCOLONY_LOBBY_ZONEID);

        adColonyZones.put(ADS_ZONE_ALL_INS,ADCOLONY_ALLINS_ZONEID);

        adColonyZones.put(ADS_ZONE_SCRATCH,ADCOLONY_SCRATCH_ZONEID);

        adColonyZones.put(ADS_ZONE_LUCKY_VAULT,ADCOLONY_LUCKY_VAULT_ZONEID);

        adColonyZones.put(ADS_ZONE_DOWNLOAD,ADCOLONY_DOWNLOAD_ZONEID);

        adColonyZones.put(ADS_ZONE_DEFAULT,ADCOLONY_DEFAULT_ZONEID);

        return adColonyZones;
    }

    public static String getUnityGameId()
    {
        return UNITY_GAME_ID;
    }


    /**
     * AppLovin has only this single default zone id, with no per-zone map or getter.
     */
    public static String APPLOVIN_DEFAULT_ZONEID = "YOUR_APPLOVIN_ZONE_ID";
}
