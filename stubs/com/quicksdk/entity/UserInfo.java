// Stand-in for QuickSDK's UserInfo entity: a channel user, plus the real-name state the Extend stand-in answers.
package com.quicksdk.entity;

public class UserInfo {

    private final String uid;
    private final String userName;
    private final String token;

    public boolean realName;
    public int age;

    public UserInfo(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUID() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
