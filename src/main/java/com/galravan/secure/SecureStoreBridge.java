/*
 * Encrypts string values with an AES-256-GCM key kept in the Android Keystore and stores the
 * Base64 result in a private SharedPreferences file under caller-chosen keys. put encrypts and
 * writes, get reads and decrypts, and remove deletes one entry. put and get both obtain the key
 * through getOrCreateKey, which creates it on first use. Failures are only logged. When the
 * exception's class name marks the key as permanently invalidated or unrecoverable,
 * handleKeyFailure deletes the key and wipes every stored value, so get returns "" until put
 * stores again under a fresh key.
 */
package com.galravan.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Android Keystore 기반 AES-256-GCM 암호화 저장소.
 *
 * Keystore에 생성된 마스터 키로 값을 암호화하고
 * 암호문을 SharedPreferences에 저장한다. 키 무효화 등으로 복호화에 실패하면
 * 빈 문자열을 반환한다.
 */
public final class SecureStoreBridge {

    private static final String TAG = "SecureStore";
    private static final String PREFS_NAME = "cosmos_secure_store";
    private static final String KEYSTORE_TYPE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "cosmos_secure_store_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * The 128-bit (16-byte) tag is appended to the ciphertext by doFinal, so every stored blob is
     * at least 12 + 16 bytes long.
     */
    private static final int GCM_TAG_BITS = 128;
    /**
     * put stores whatever cipher.getIV() returns with no length field, and get always splits the
     * blob at this offset, so the two must agree.
     */
    private static final int GCM_IV_BYTES = 12;

    private SecureStoreBridge() {}

    // ── 공개 API ──────────────────────────────────────────────────────────

    /** value를 AES-256-GCM으로 암호화해 SharedPreferences에 저장. null/빈 값은 key 삭제 처리. */
    public static void put(Context context, String key, String value) {
        // Null and empty are handled alike by deleting the entry, so a later get returns "" in
        // both cases, the same as for a key never stored.
        if (value == null || value.isEmpty()) {
            remove(context, key);
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the cipher generates a fresh one for each encryption. It is read
            // back next and stored with the ciphertext because decryption needs it.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            byte[] iv = cipher.getIV();
            // ct holds the ciphertext plus the tag. For "hello" (5 UTF-8 bytes), ct is 21 bytes,
            // the blob is 12 + 21 = 33 bytes, and the NO_WRAP Base64 string is 44 characters.
            byte[] ct = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));

            // [IV(12bytes)][ciphertext+GCM tag] 로 직렬화
            byte[] blob = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, blob, 0, iv.length);
            System.arraycopy(ct, 0, blob, iv.length, ct.length);

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a get right after put already sees the new value.
            prefs(context).edit()
                    .putString(key, Base64.encodeToString(blob, Base64.NO_WRAP))
                    .apply();
        } catch (Throwable t) {
            // Only the exception's class name is logged, never the value or the message.
            Log.w(TAG, "put 실패 key=" + key + " : " + t.getClass().getSimpleName());
            handleKeyFailure(context, t);
        }
    }

    /** 저장된 암호문을 AES-256-GCM으로 복호화해 반환. 없거나 키 무효 시 "" 반환. */
    public static String get(Context context, String key) {
        // A missing entry and a stored empty string both give "". Callers cannot tell "never set"
        // from "cleared".
        String enc = prefs(context).getString(key, null);
        if (enc == null || enc.isEmpty()) return "";
        try {
            byte[] blob = Base64.decode(enc, Base64.NO_WRAP);
            // A blob no longer than the IV has no ciphertext to split off. Blobs of 13 to 27 bytes
            // still reach doFinal, which fails the tag check and ends in the catch below.
            if (blob.length <= GCM_IV_BYTES) return "";

            byte[] iv = new byte[GCM_IV_BYTES];
            System.arraycopy(blob, 0, iv, 0, GCM_IV_BYTES);
            byte[] ct = new byte[blob.length - GCM_IV_BYTES];
            System.arraycopy(blob, GCM_IV_BYTES, ct, 0, ct.length);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The tag length must match the one the cipher used during put; a mismatch makes
            // decryption throw.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(),
                    new GCMParameterSpec(GCM_TAG_BITS, iv));
            // doFinal checks the GCM tag before returning data. Altered or foreign ciphertext
            // throws a bad-tag exception, whose name matches neither pattern in handleKeyFailure,
            // so the stored values are kept.
            return new String(cipher.doFinal(ct), StandardCharsets.UTF_8);
        } catch (Throwable t) {
            Log.w(TAG, "get 실패 key=" + key + " : " + t.getClass().getSimpleName());
            handleKeyFailure(context, t);
            return "";
        }
    }

    /** 지정한 key의 암호문을 삭제. */
    public static void remove(Context context, String key) {
        try {
            prefs(context).edit().remove(key).apply();
        } catch (Throwable t) {
            Log.w(TAG, "remove 실패 key=" + key + " : " + t.getClass().getSimpleName());
        }
    }

    // ── 내부 ──────────────────────────────────────────────────────────────

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means the same preferences file is opened
        // whichever Context the caller passes.
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keystore 마스터 키를 로드하거나 새로 생성.
     * AES-256, GCM, NoPadding.
     */
    private static SecretKey getOrCreateKey() throws Exception {
        KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
        // A Keystore instance must be loaded before getEntry or deleteEntry can be used. The
        // Android provider takes null here.
        ks.load(null);

        KeyStore.Entry entry = ks.getEntry(KEY_ALIAS, null);
        // Only a secret-key entry under the alias is reused. Otherwise a new key is generated
        // under the same alias.
        if (entry instanceof KeyStore.SecretKeyEntry) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }

        // The purposes, GCM block mode and no-padding set below bind the key, so TRANSFORMATION
        // must keep to them or cipher.init fails.
        KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_TYPE);
        kg.init(new KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return kg.generateKey();
    }

    /**
     * 키 영구 무효화 감지 시 Keystore 키 + 저장값 초기화.
     * 이후 get()은 빈 문자열을 반환하고 put() 호출로 새 키가 생성된다.
     */
    private static void handleKeyFailure(Context context, Throwable t) {
        String name = t.getClass().getSimpleName();
        // Matching on the simple class name catches KeyPermanentlyInvalidatedException and
        // UnrecoverableKeyException. Any other failure, such as a bad tag or Base64 error, leaves
        // both the key and the data untouched.
        if (name.contains("KeyPermanentlyInvalidated") || name.contains("UnrecoverableKey")) {
            try {
                KeyStore ks = KeyStore.getInstance(KEYSTORE_TYPE);
                ks.load(null);
                ks.deleteEntry(KEY_ALIAS);
                // Every entry is cleared, not just the failing one, because all of them were
                // encrypted with the deleted key and can no longer be decrypted.
                prefs(context).edit().clear().apply();
                Log.w(TAG, "키 무효화 감지 — 저장소 초기화");
            } catch (Throwable ignored) {
            }
        }
    }
}
