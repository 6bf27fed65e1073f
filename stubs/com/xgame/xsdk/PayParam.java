// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): PayParam, one purchase's order and role.
package com.xgame.xsdk;

import android.app.Activity;

public class PayParam {
    public Activity activity;
    public String productId;
    public float singlePrice;
    public int count;
    public String orderId;
    public String productName;
    public String productDesc;
    public String ext;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    public float rate;
}
