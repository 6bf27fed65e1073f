package com.veltevio.sdk.access;

/**
 * One purchase the game asks the bridge to pay.
 */
public class GPSDKGamePayment {
    public String mServerId;
    public String mServerName;
    public String mPlayerNickName;
    public String mPlayerId;
    /** The game's order number. */
    public String mSerialNumber;
    public String mItemName;
    public String mPaymentDes;
    public int mItemCount;
    /** Price to pay, in yuan. */
    public float mItemPrice;
    public String mItemId;
    public String mExt;
}
