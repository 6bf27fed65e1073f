/*
 * Wraps the init answer's data object and reads each value from it on demand, so every getter
 * reflects the object as it is at call time.
 */
package com.sy277.sdk.model;

import org.json.JSONObject;

/**
 * The SDK info in the init answer's "data". Page URLs are absolute except buoy_url and
 * trial_url, which are paths on Constant.HTTP_URL.
 */
public class SDKInfoBean {
    private final JSONObject data;

    /**
     * data must not be null, because every getter calls it directly.
     */
    public SDKInfoBean(JSONObject data) {
        this.data = data;
    }

    public String getGameid() {
        // optString gives "" when the key is absent, so a missing field reads as an empty string
        // rather than null.
        return data.optString("gameid");
    }

    public int getPid() {
        // optInt gives 0 when the key is absent or not a number; a missing pid, for example, reads
        // as 0.
        return data.optInt("pid");
    }

    public String getLogin_url() {
        return data.optString("login_url");
    }

    public String getPay_url() {
        return data.optString("pay_url");
    }

    public String getClose_url() {
        return data.optString("close_url");
    }

    public String getBuoy_url() {
        return data.optString("buoy_url");
    }

    public String getTrialUrl() {
        return data.optString("trial_url");
    }

    public String getDown_url() {
        return data.optString("down_url");
    }

    public int getAndsvscode() {
        return data.optInt("andsvscode");
    }

    public String getUser_share() {
        return data.optString("user_share");
    }

    public String getTrial_icon() {
        return data.optString("trial_icon");
    }

    public String getBuoy_iocn() {
        // Reads the key buoy_iocn exactly as spelled here, unlike the other icon keys.
        return data.optString("buoy_iocn");
    }

    public String getBuoy_icon_left() {
        return data.optString("buoy_icon_left");
    }

    public String getBuoy_icon_right() {
        return data.optString("buoy_icon_right");
    }

    public String getBuoy_icon_top() {
        return data.optString("buoy_icon_top");
    }

    public String getBuoy_icon_bottom() {
        return data.optString("buoy_icon_bottom");
    }
}
