// Stand-in for the EasyCrypt library's ECSymmetric: password-based AES-256/GCM on a background thread.
package com.pvryan.easycrypt.symmetric;

import com.pvryan.easycrypt.ECResultListener;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text with a key derived from a password (PBKDF2WithHmacSHA256, random salt).
 * The cipher text is Base64 (no line breaks) of salt(16) + iv(12) + AES/GCM output.
 * Work runs on a new thread; the listener is called on that thread.
 */
public class ECSymmetric {
    private static final int SALT_LEN = 16;
    private static final int IV_LEN = 12;
    private static final int ITERATIONS = 10000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public ECSymmetric() {
    }

    /** Encrypts {@code input.toString()} with {@code password}; onSuccess gets the Base64 text. */
    public <T> void encrypt(T input, String password, ECResultListener listener) {
        run(input, password, listener, true);
    }

    /** Decrypts Base64 text made by {@link #encrypt}; onSuccess gets the plain text. */
    public <T> void decrypt(T input, String password, ECResultListener listener) {
        run(input, password, listener, false);
    }

    private void run(Object input, String password, ECResultListener listener, boolean encrypt) {
        Thread worker = new Thread(() -> {
            String result;
            try {
                if (input == null || password == null) {
                    throw new IllegalArgumentException(input == null ? "Input is null" : "Password is null");
                }
                // In this stub any input is taken as the text of its toString(), unlike EasyCrypt,
                // which also encrypts and decrypts byte arrays, input streams and files by their
                // content.
                result = encrypt ? seal(input.toString(), password) : open(input.toString(), password);
            } catch (Exception e) {
                String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                listener.onFailure((encrypt ? "Encryption failed: " : "Decryption failed: ") + message, e);
                return;
            }
            listener.onSuccess(result);
        }, encrypt ? "ECSymmetric-encrypt" : "ECSymmetric-decrypt");
        worker.setDaemon(true);
        worker.start();
    }

    private static String seal(String plain, String password) throws Exception {
        byte[] salt = new byte[SALT_LEN];
        byte[] iv = new byte[IV_LEN];
        RANDOM.nextBytes(salt);
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        ByteBuffer out = ByteBuffer.allocate(SALT_LEN + IV_LEN + body.length);
        out.put(salt).put(iv).put(body);
        return Base64.getEncoder().encodeToString(out.array());
    }

    private static String open(String text, String password) throws Exception {
        byte[] all = Base64.getDecoder().decode(text.trim());
        if (all.length < SALT_LEN + IV_LEN + 16) {
            throw new IllegalArgumentException("Input is not a valid cipher text");
        }
        byte[] salt = java.util.Arrays.copyOfRange(all, 0, SALT_LEN);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(password, salt), new GCMParameterSpec(128, all, SALT_LEN, IV_LEN));
        byte[] plain = cipher.doFinal(all, SALT_LEN + IV_LEN, all.length - SALT_LEN - IV_LEN);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec key(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        try {
            byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return new SecretKeySpec(raw, "AES");
        } finally {
            spec.clearPassword();
        }
    }
}
