/*
 * Holds what the game reports about the logged-in user and role as plain get/set fields.
 * checkGameData is the only check and looks at four strings only, so level, server and op stay at
 * whatever was set, 0 by default.
 */
package com.sy277.sdk.model;

import android.text.TextUtils;

import com.sy277.sdk.log.Debugger;

/**
 * The role's data the game reports through BaseSDK.reFreshGameData.
 */
public class GameDataParams {
    private String username;
    private String token;
    private int game_level;
    private int serverid;
    /** the game event being reported, as the game numbers it */
    private int op;
    private String servername;
    private String role_id;
    private String role_name;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public int getGame_level() { return game_level; }
    public void setGame_level(int game_level) { this.game_level = game_level; }
    public int getServerid() { return serverid; }
    public void setServerid(int serverid) { this.serverid = serverid; }
    public int getOp() { return op; }
    public void setOp(int op) { this.op = op; }
    public String getServername() { return servername; }
    public void setServername(String servername) { this.servername = servername; }
    public String getRole_id() { return role_id; }
    public void setRole_id(String role_id) { this.role_id = role_id; }
    public String getRole_name() { return role_name; }
    public void setRole_name(String role_name) { this.role_name = role_name; }

    /**
     * @return false (and logs the field) when the user or the role is missing
     */
    public boolean checkGameData() {
        // The fields are checked in this order, so with token and role_name both empty only token
        // is logged; each pair keeps the field's name beside its value for the log line.
        String[][] required = {{"username", username}, {"token", token}, {"role_id", role_id}, {"role_name", role_name}};
        for (String[] field : required) {
            // TextUtils.isEmpty is true for null and for "", so both count as missing.
            if (TextUtils.isEmpty(field[1])) {
                Debugger.e("GameDataParams: " + field[0] + "必填");
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // token is left out of the text, so logging this object does not print it.
        return "GameDataParams{username=" + username + ", game_level=" + game_level + ", serverid=" + serverid
                + ", op=" + op + ", servername=" + servername + ", role_id=" + role_id + ", role_name=" + role_name + "}";
    }
}
