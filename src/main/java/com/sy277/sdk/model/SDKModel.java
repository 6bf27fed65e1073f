package com.sy277.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide SDK state: init flag, SDK info from the server, the logged-in user and the
 * anti-addiction (id card / online time) state.
 */
public class SDKModel {

    private static final SDKModel instance = new SDKModel();

    public static SDKModel getInstance() {
        return instance;
    }

    private boolean isInit;
    private String appid;
    private SDKInfoBean sdkInfo;
    private String sdkPlatformTag;
    private String sdkVersion;
    private boolean emulator;
    private SDKUserInfoBean userInfo;

    /** seconds played today, as the server stored it plus the timer's ticks */
    public int onlineTime;
    /** seconds allowed before the certification dialog */
    public int maxTime;
    /** is_check_idcard: below 2 the user is not (fully) certified */
    public int idCardType;
    public String description = "";
    public String description2 = "";
    public int hourStart = -1;
    public int hourEnd = -1;

    public boolean isInit() {
        return isInit;
    }

    public void setIsInit(boolean init) {
        isInit = init;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    /**
     * @param response the whole init answer; its "data" becomes the SDK info
     */
    public void setSDKInfo(String response) {
        try {
            sdkInfo = new SDKInfoBean(new JSONObject(response).getJSONObject("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SDKInfoBean getSDKInfo() {
        return sdkInfo;
    }

    public int getPid() {
        return sdkInfo == null ? 0 : sdkInfo.getPid();
    }

    public void setSdkPlatformTag(String tag) {
        sdkPlatformTag = tag;
    }

    public void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public void setEmulator(boolean isEmulator) {
        emulator = isEmulator;
    }

    public boolean isEmulator() {
        return emulator;
    }

    public SDKUserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(SDKUserInfoBean info) {
        userInfo = info;
    }

    public void setIdInfo(int id, int maxTime, int onlineTime, String description, String description2, int hourStart, int hourEnd) {
        this.idCardType = id;
        this.maxTime = maxTime;
        this.onlineTime = onlineTime;
        this.description = description;
        this.description2 = description2;
        this.hourStart = hourStart;
        this.hourEnd = hourEnd;
    }
}
