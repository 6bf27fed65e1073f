// Stand-in for the x7 mall SDK (not served by any registry): MallEntryRequestBean, the role and
// server data of a mall request.
package com.smwl.smsdk.bean.mall;

public class MallEntryRequestBean {
    public String guid;
    public String roleCE;
    public String roleId;
    public String roleLevel;
    public String roleName;
    public String roleRechargeAmount;
    public String roleStage;
    public String serverId;
    public String serverName;
}
