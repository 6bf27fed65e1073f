package com.veltevio.sdk.access;

/**
 * The player's role as the game reports it; mType 102 reports a role just created.
 */
public class GPSDKPlayerInfo {
    public String mServerId;
    public String mServerName;
    public String mPlayerNickName;
    public String mPlayerId;
    public String mGameLevel;
    public String mGameVipLevel;
    public int mType;
    /** When the role was created, in seconds since 1970. */
    public long mRoleCreateTime;
}
