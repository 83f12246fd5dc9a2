/*
 * Base for the ad network wrappers: it holds the state they share (validity, activity, zone map,
 * reward key and type, playing flag, preload state) and funnels every ad event through setState
 * into AdsManager.callCallback, clearing the reward when a play ends. Subclasses supply init,
 * start, play and the lifecycle hooks, and onCreate stores the activity their init needs.
 * Instances sort by sortOrder, then by adType.
 */
package com.jaldaro.bigvegas.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract  class AdAbstract implements Comparable {
    private static final String TAG = "AdAbstract";

    //SDK
    protected boolean valid = false;
    protected boolean active = false;
    protected Activity activity;
    protected int adType = -1;
    protected String appId;
    protected HashMap<String, String> zoneMap;
    protected boolean test = false;
    protected String rewardKey = "";//報酬（String）
    protected String rewardType = "";//報酬（String）
    protected int sortOrder = 0; //Sort Order 由上到下為生效順序
    /**
     * True while a play requested through start is in progress; in this class only resetReward
     * clears it.
     */
    protected boolean playing=false;
    protected boolean preload = false; //true=預先載入廣告 false=廣告動態載入(不是中止時)
    protected PreloadState preloadState= PreloadState.NONE; //預先載入狀態(只有preload=true有效)
    protected enum PreloadState {
        NONE, //預設值
        STARTED, //開始
        LOADED, //載入完成
        FAILED //無法填充
    }

    public boolean isValid() {
        return this.valid;
    }
    public abstract boolean isInit();
    /**
     * Returns null when there is no zone map or no entry for adsName.
     */
    protected String  getZoneId(String adsName) {
        if (zoneMap == null) {
            return null;
        }
        return zoneMap.get(adsName);
    }
    /**
     * Collects each distinct, non-empty zone id from the map's values in HashMap iteration order,
     * e.g. {a:z1, b:z1, c:""} gives [z1]. A null or empty map gives null, but a map holding only
     * empty ids gives an empty array.
     */
    protected String[] getZoneIds(HashMap<String, String> map) {
        ArrayList<String> list = new ArrayList<>();
        String id;
        if (map == null) {  return null; }
        if (map.size() == 0) {  return null;  }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            id = entry.getValue();
            if (id != null && !id.equals("")) {
                if (!list.contains(id)) {
                    list.add(id);
                }
            }
        }
        return list.toArray(new String[] {        });
    }
    public abstract boolean init (boolean test);

    public void setReward (String key, String type) {
        this.rewardKey = key;
        this.rewardType = type;
    }
    public void resetReward() {
        this.rewardKey = "";
        this.rewardType = "";
        this.playing = false;
    }
    public abstract void setActive();

    public abstract boolean start (String key, String type);
    public abstract void reLoadAds();

    //Sort Order
    @Override
    public int compareTo(Object obj) {
        // A sortOrder tie falls back to adType, so (sort 0, type 5) precedes (sort 1, type 0) and
        // (sort 2, type 1) precedes (sort 2, type 3). The cast throws ClassCastException for any
        // object that is not an AdAbstract.
        AdAbstract ob = (AdAbstract)obj;
        if (this.sortOrder == ob.sortOrder) {
            if (this.adType > ob.adType) {
                return 1;
            } else  if (this.adType < ob.adType) {
                return -1;
            }
        }
        else {
            if (this.sortOrder > ob.sortOrder) {
                return 1;
            } else  if (this.sortOrder < ob.sortOrder) {
                return -1;
            }
        }
        return 0;
    }

    protected abstract boolean play();
    /**
     * With preload off the call is ignored, so preloadState stays NONE.
     */
    protected void setPreloadState (PreloadState state) {
        if (!preload) return;
        preloadState=state;
    }
    protected boolean isPreloadRequired() {
        if (!preload) return false;
        return true;
    }

    /**
     * The default reports ready; the AdColony wrapper overrides it.
     */
    protected boolean isReady() {
        return true;
    }
    public void setState (int state) {
        setState(state,"");
    }
    /**
     * The callback runs before the reset, so it still receives the reward key and type of the play
     * that is ending.
     */
    public void setState (int state, String detail) {
        if (detail == null) {
            detail="";
        }
        AdsManager.callCallback(this.adType, state, this.rewardKey, this.rewardType, detail);
        // Any negative state (error) and STATE_CLOSE end the play: reward and playing are reset.
        if (state < 0) {
            this.resetReward();
        }
        else if (state == AdsManager.STATE_CLOSE) {
            this.resetReward();
        }
    }

    public int getType() {
        return this.adType;
    }
    public int getSortOrder() {
        return this.sortOrder;
    }
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onDestroy();
    public void onCreate(Activity a){ this.activity = a; }

    public abstract void onStop();

    public boolean changeState(int state) {
        return true;
    }
}
