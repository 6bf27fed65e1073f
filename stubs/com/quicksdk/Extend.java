// Stand-in for QuickSDK's Extend class (plain stand-in): function 105 answers the current user's real-name
// state; the age is left out until the user has passed verification (User.verifyRealName).
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Extend {

    private static final Extend sInstance = new Extend();

    private boolean realNameSupported = true;

    public static Extend getInstance() {
        return sInstance;
    }

    /** Entry for a run: whether this channel offers function 105 (true by default). */
    public void setRealNameSupported(boolean supported) {
        realNameSupported = supported;
    }

    public boolean isFunctionSupported(int functionType) {
        return functionType == 105 && realNameSupported;
    }

    public void callFunctionWithParamsCallBack(Activity activity, int functionType, BaseCallBack callBack) {
        UserInfo user = User.getInstance().getCurrentUser();
        if (!isFunctionSupported(functionType) || user == null) {
            callBack.onFailed("unsupported or no user logged in");
            return;
        }
        try {
            JSONObject answer = new JSONObject();
            answer.put("uid", user.getUID());
            if (user.realName) {
                answer.put("age", user.age);
            }
            answer.put("realName", user.realName);
            answer.put("resumeGame", user.realName);
            answer.put("other", "");
            callBack.onSuccess(answer);
        } catch (JSONException e) {
            callBack.onFailed(e.getMessage());
        }
    }
}
