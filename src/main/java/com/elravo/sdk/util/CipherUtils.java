/*
 * Encrypts with AES-GCM under the key read from the SDK setting at each call, and decrypts that
 * format back to a UTF-8 string. Output is the random 12-byte IV followed by the ciphertext and
 * its 16-byte tag. For example, a 5-byte input becomes 33 bytes.
 */
package com.elravo.sdk.util;

import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.common.net.request.ReportRequests;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with the key of the SDK setting aes_key (16, 24 or 32 bytes); the 12-byte IV leads the
 * encrypted bytes.
 */
public class CipherUtils {

    private static final int IV_LENGTH = 12;

    public static byte[] aesEncrypt(byte[] bytes, AdEngine engine) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV is made on every call, because GCM must not reuse an IV with the
            // same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv, engine);
            byte[] sealed = cipher.doFinal(bytes);
            // copyOf places the IV at the front and leaves room behind it for the sealed bytes.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            // Wrapped as unchecked: a bad key fails loudly on encryption, while decrypt returns
            // null instead.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the bytes don't open with the key.
     */
    public static String decrypt(byte[] bytes, AdEngine engine) {
        try {
            // The first 12 bytes are the IV. Input shorter than that fails inside the try and
            // gives null.
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(bytes, IV_LENGTH), engine);
            // A wrong key or altered bytes fail the tag check with a GeneralSecurityException,
            // which is caught and gives null.
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv, AdEngine engine) throws GeneralSecurityException {
        // The key is read again on every call, so a changed setting applies to the next call. A
        // key not 16, 24 or 32 bytes long makes init throw.
        byte[] key = engine.getSdkConfig().getString(ReportRequests.AES_KEY_SETTING, "").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag, which adds the 16 bytes in the output length.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
