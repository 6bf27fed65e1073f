package com.sy277.sdk.encrypt;

public class Base64 {
    /** Standard Base64 without line breaks. */
    public static byte[] encodeBase64(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
