// Stand-in for the XSDK sign-in and billing SDK (not served by any registry): SdkInterface. Init answers
// initCode (0 unless a test sets another); each login makes a new account; pay answers unpaid (1)
// unless a test sets paid; exit shows a panel whose exit button answers 1 and cancel 2; run entry
// logoutInSdk() plays the player logging out in the SDK's own screens.
// last is the interface handed out most recently; it keeps the last pay and role info.
package com.xgame.xsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.UUID;

public class SdkInterface {

    public static int initCode = 0;
    public static boolean paid = false;
    public static SdkInterface last;

    public PayParam lastPayParam;
    public RoleInfo lastRoleInfo;

    private static int logins;

    private final Activity activity;
    private LoginChangeListener loginChangeListener;
    private String uin;
    private String token;
    private String accountName;

    SdkInterface(Activity activity) {
        this.activity = activity;
        last = this;
    }

    public void setLoginChangeListener(LoginChangeListener listener) {
        loginChangeListener = listener;
    }

    public void initSdk(Activity activity, InitListener listener) {
        listener.onInitCallback(new InitMessage(initCode));
    }

    public void login(Activity activity, LoginListener listener) {
        logins++;
        uin = String.valueOf(10000 + logins);
        token = UUID.randomUUID().toString();
        accountName = "player" + logins;
        listener.onLoginCallback(new LoginMessage(0));
    }

    public String getLoginUin() {
        return uin;
    }

    public String getLoginToken() {
        return token;
    }

    public String getAccountName() {
        return accountName;
    }

    public void logout() {
        uin = null;
        token = null;
        accountName = null;
    }

    /** Entry for a run: the player logs out inside the SDK; the account is cleared and the listener told. */
    public void logoutInSdk() {
        logout();
        loginChangeListener.onOnlySdkLogout();
    }

    public void pay(PayParam payParam, PayListener listener) {
        lastPayParam = payParam;
        listener.onPayCallback(new PayMessage(paid ? 0 : 1));
    }

    public void exit(final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitCallback(new ExitMessage(1));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitCallback(new ExitMessage(2));
                    }
                })
                .show();
    }

    public void setRoleInfo(RoleInfo roleInfo, SetRoleInfoListener listener) {
        lastRoleInfo = roleInfo;
        listener.onSetRoleInfoCallback(new SetRoleInfoMessage(0));
    }
}
