package com.sy277.sdk.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    /**
     * Encrypts data with the Base64 X.509 public key (RSA/ECB/PKCS1Padding).
     *
     * @return the cipher text as Base64, or null when the key or data is unusable
     */
    public static String encryptByPublic(String data, String key) {
        try {
            byte[] keyBytes = android.util.Base64.decode(key, android.util.Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
