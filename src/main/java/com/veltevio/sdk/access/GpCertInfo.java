/*
 * Holds a player's certification data (age, oversea flag, id type, id, verify status, birthday),
 * with setters that return this for chaining. It turns the data into a JSON object with matching
 * keys and reports whether any field has been set.
 */
package com.veltevio.sdk.access;

import android.text.TextUtils;

import com.veltevio.sdk.util.LogTool;

import org.json.JSONObject;

public class GpCertInfo {

    private final static String TAG = "GpCertInfo";

    /**
     * Defaults of 0, false and empty string are what isValid counts as unset.
     */
    private int age = 0;
    private boolean oversea = false;
    private int id_type = 0;
    private String id = "";
    private int verify_status = 0;
    private String birthday = "";

    public int getAge() {
        return age;
    }

    public GpCertInfo setAge(int age) {
        this.age = age;
        return this;
    }

    public boolean isOversea() {
        return oversea;
    }

    public GpCertInfo setOversea(boolean oversea) {
        this.oversea = oversea;
        return this;
    }

    public int getId_type() {
        return id_type;
    }

    public GpCertInfo setId_type(int id_type) {
        this.id_type = id_type;
        return this;
    }

    public String getId() {
        return id;
    }

    public GpCertInfo setId(String id) {
        this.id = id;
        return this;
    }

    public int getVerify_status() {
        return verify_status;
    }

    public GpCertInfo setVerify_status(int verify_status) {
        this.verify_status = verify_status;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public GpCertInfo setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    /**
     * Each value is also logged; if a put throws, the trace is printed and the object comes back
     * with only the keys added before it.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("age", this.age);
            jsonObject.put("oversea", this.oversea);
            jsonObject.put("id_type", this.id_type);
            jsonObject.put("id", this.id);
            jsonObject.put("verify_status", this.verify_status);
            jsonObject.put("birthday", this.birthday);

            LogTool.i(TAG, "age : " + this.age);
            LogTool.i(TAG, "oversea : " + this.oversea);
            LogTool.i(TAG, "id_type : " + this.id_type);
            LogTool.i(TAG, "id : " + this.id);
            LogTool.i(TAG, "verify_status : " + this.verify_status);
            LogTool.i(TAG, "birthday : " + this.birthday);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean isValid() {
        // True as soon as one field differs from its default: a fresh object gives false, while
        // setId_type(1) alone gives true. A negative age counts as unset, and TextUtils.isEmpty
        // treats a null id or birthday as unset.
        return this.age > 0 || this.oversea || this.id_type != 0 || !TextUtils.isEmpty(this.id) || this.verify_status != 0 || !TextUtils.isEmpty(this.birthday);
    }
}
