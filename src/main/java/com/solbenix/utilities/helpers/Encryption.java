package com.solbenix.utilities.helpers;

import android.util.Base64;

import com.solbenix.utilities.SuperApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

import timber.log.Timber;

/**
 * PINs for the payment gateway, and the QR payload encoding.
 *
 * A PIN goes out as Base64(RSA/ECB/PKCS1Padding(transactionId + PIN)), UTF-8, under the gateway's
 * public key from the initialization data (Base64 X.509). A QR payload is Base64(GZIP(UTF-8 text)).
 */
public class Encryption {

    /** Under the "EBS Consumer" key; null when that key is missing or unusable. */
    public static String encryptIPIN(String pin, UUID transactionId) {
        return encrypt(SuperApplication.get().getConsumerPublicKey(), pin, transactionId);
    }

    /** Under the "EBS IPIN Generation" key; null when that key is missing or unusable. */
    public static String encryptGenerateIPIN(String pin, UUID transactionId) {
        return encrypt(SuperApplication.get().getGenerateIpinPublicKey(), pin, transactionId);
    }

    /**
     * Shared by both PIN calls. Any key or cipher failure is logged and gives null, never an
     * exception.
     */
    private static String encrypt(String publicKey, String pin, UUID transactionId) {
        if (publicKey == null) {
            Timber.e("No public key from the initialization data");
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The UUID's 36-character text comes first and the PIN after it, with no separator.
            byte[] encrypted = cipher.doFinal((transactionId.toString() + pin).getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the result on one line, without line breaks.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Timber.e(e, e.getMessage());
            return null;
        }
    }

    public static String compressToString(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before toByteArray so that the GZIP trailer is written; reading the
        // bytes earlier would give an incomplete payload.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Timber.e(e, e.getMessage());
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Throws IOException when the text is not Base64 or not GZIP data.
     */
    public static String decompressFromString(String compressed) throws IOException {
        byte[] data;
        try {
            data = Base64.decode(compressed, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[1024];
            // read gives -1 at the end of the data.
            for (int n; (n = gzip.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A Base64 payload ("sppdata") as text; "" when it is not Base64. */
    public static String decodeString(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            Timber.e(e, e.getMessage());
            return "";
        }
    }
}
