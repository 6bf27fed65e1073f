// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): RoleInfo, the role data reported with setRoleInfo.
package com.xgame.xsdk;

public class RoleInfo {
    public int type;
    public String roleOldName;
    public String roleLevel;
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
    public String roleProfession;
    public String roleGender;
    public String roleVip;
    public String roleBalance;
    public String roleFightValue;
    public String rolePartyName;
}
