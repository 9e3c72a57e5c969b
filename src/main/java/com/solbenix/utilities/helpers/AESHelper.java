/*
 * Both directions go through run, which derives the AES key and IV from a SHA-256 digest of SECRET
 * on every call. encrypt Base64-encodes the cipher output without line breaks, and decrypt
 * reverses that. Text is converted to and from bytes as UTF-8 both ways, so decrypt(encrypt(s))
 * returns s.
 */
package com.solbenix.utilities.helpers;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the credentials kept in the preferences (AES-128/CBC, Base64 text). Key and IV are
 * fixed, so a value always encrypts to the same text and decrypts after a restart.
 */
public class AESHelper {

    private static final String SECRET = "com.solbenix.syberapp.homeAddress";

    public static String encrypt(String plainText) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, plainText.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String encryptedText) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(encryptedText, Base64.NO_WRAP)), "UTF-8");
    }

    private static byte[] run(int mode, byte[] input) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        // The 32-byte digest is split in two: bytes 0 to 15 are the AES-128 key and bytes 16 to 31
        // are the IV.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        try {
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
            // PKCS5 padding rounds up to whole 16-byte blocks. For example, 5 bytes of text give
            // 16 bytes (24 Base64 characters) and 16 bytes give 32 bytes (44 characters).
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Padding, block-size, key and IV errors all surface as InvalidKeyException, so
            // callers catch one type.
            throw new InvalidKeyException(e);
        }
    }
}
