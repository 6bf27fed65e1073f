// Stand-in for the x7 mall SDK (not served by any registry): SMPlatformManager. getMallStatus
// answers parameterError naming the first empty field of the request, else succeeded.
package com.smwl.smsdk.app;

import com.smwl.smsdk.abstrat.SMMallStatusObserver;
import com.smwl.smsdk.bean.mall.MallEntryRequestBean;

public class SMPlatformManager {

    private static final SMPlatformManager INSTANCE = new SMPlatformManager();

    public static SMPlatformManager getInstance() {
        return INSTANCE;
    }

    public void getMallStatus(MallEntryRequestBean bean, SMMallStatusObserver observer) {
        String[][] fields = {{"guid", bean.guid}, {"roleCE", bean.roleCE}, {"roleId", bean.roleId},
                {"roleLevel", bean.roleLevel}, {"roleName", bean.roleName},
                {"roleRechargeAmount", bean.roleRechargeAmount}, {"roleStage", bean.roleStage},
                {"serverId", bean.serverId}, {"serverName", bean.serverName}};
        for (String[] field : fields) {
            if (field[1] == null || field[1].isEmpty()) {
                observer.parameterError(field[0] + " is empty");
                return;
            }
        }
        observer.succeeded();
    }
}
