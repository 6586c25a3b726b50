/*
 * Turns a text and a key string into a Base64 token: AES-GCM encryption under a key derived by
 * hashing, with the random IV stored in front, the layout the test's decrypt helper takes apart.
 */
package com.pelnevel.android.lyyd.report.baseapp.common.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccessTokenUtil {

    /**
     * AES-GCM with the SHA-256 of the key; the result is Base64 of the 12-byte IV followed by the
     * cipher text.
     */
    public static String encrypt(String text, String key) throws Exception {
        // A fresh random 12-byte IV on every call, so the same text and key give a different token
        // each time; GCM must not reuse an IV under one key.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        // Hashing the key string always yields 32 bytes, an AES-256 key, whatever the length of
        // the key text.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128-bit tag: doFinal appends it to the cipher text, so sealed is the text's byte length
        // plus 16.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // IV first, then cipher text and tag; for example, a 10-byte text gives 12 + 10 + 16 = 38
        // bytes, which is 52 Base64 characters.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        // NO_WRAP keeps the token on one line, as an HTTP header value requires.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
