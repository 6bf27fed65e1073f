/*
 * Parses a JSON string of role and server details into a MallEntryRequestBean and passes it to
 * SMPlatformManager.getMallStatus. The observer for that call only logs the result. getString
 * throws on any missing key; the catch of Throwable then prints the stack trace, so no request is
 * sent.
 */
package com.veltevio.h5;

import android.util.Log;

import com.smwl.smsdk.abstrat.SMMallStatusObserver;
import com.smwl.smsdk.app.SMPlatformManager;
import com.smwl.smsdk.bean.mall.MallEntryRequestBean;

import org.json.JSONObject;

public class XiaoqiShopUtil {

    private static final String TAG = "XiaoqiShopUtil";

    public static void openX7Shop(String str){
        try {
            Log.i(TAG,"openX7Shop str "+str);

            JSONObject jsonObject = new JSONObject(str);
            MallEntryRequestBean requestBean = new MallEntryRequestBean();
            // All nine keys are required, and values stored as numbers in the JSON come back from
            // getString as strings.
            requestBean.guid = jsonObject.getString("guid");
            requestBean.roleCE = jsonObject.getString("roleCE");
            requestBean.roleId = jsonObject.getString("roleId");
            requestBean.roleLevel = jsonObject.getString("roleLevel");//角色等级
            requestBean.roleName = jsonObject.getString("roleName");//角色名
            requestBean.roleRechargeAmount = jsonObject.getString("roleRechargeAmount");
            requestBean.roleStage = jsonObject.getString("roleStage");//游戏阶段
            requestBean.serverId = jsonObject.getString("serverId");//服务器Id
            requestBean.serverName = jsonObject.getString("serverName");//服务器名

            SMPlatformManager.getInstance().getMallStatus(requestBean, new SMMallStatusObserver() {
                // All three outcomes are only logged; nothing is returned to the caller.
                @Override
                public void fail(String result) {
                    Log.i(TAG,"showX7Shop fail "+result);
                }

                @Override
                public void succeeded() {
                    Log.i(TAG,"showX7Shop succeeded");
                }

                @Override
                public void parameterError(String msg) {
                    Log.i(TAG,"showX7Shop parameterError "+msg);
                }
            });

        }catch (Throwable t){
            t.printStackTrace();

        }
    }


}
