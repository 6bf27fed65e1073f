// Stand-in for QuickSDK's User class (sign-in, plain stand-in): each login makes a new channel user; keeps
// the role info reported; one entry plays the user's account switch, one the user's real-name verification.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {

    private static final User sInstance = new User();

    private int usersMade;
    private UserInfo currentUser;
    private GameRoleInfo gameRoleInfo;
    private boolean createRole;

    public static User getInstance() {
        return sInstance;
    }

    public void login(Activity activity) {
        currentUser = newUser();
        QuickSDK.getInstance().getLoginNotifier().onSuccess(currentUser);
    }

    public void logout(Activity activity) {
        currentUser = null;
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        gameRoleInfo = roleInfo;
        createRole = isCreateRole;
    }

    /** Entry for a run: the user switches to another account inside the channel. */
    public void switchAccount() {
        currentUser = newUser();
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(currentUser);
    }

    /** Entry for a run: the current user passes the channel's real-name verification at this age. */
    public void verifyRealName(int age) {
        currentUser.realName = true;
        currentUser.age = age;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public boolean isCreateRole() {
        return createRole;
    }

    private UserInfo newUser() {
        usersMade++;
        return new UserInfo(String.valueOf(10000 + usersMade), "player" + usersMade, UUID.randomUUID().toString());
    }
}
