/*
 * Stand-in for the ByteDance app-log SDK's EncryptorUtil (its native cipher is not served here).
 * It encrypts nothing: encrypt answers null, which callers treat as "send the payload as it is".
 */
package com.bytedance.applog.encryptor;

public final class EncryptorUtil {
    private EncryptorUtil() {
    }

    public static byte[] encrypt(byte[] data, int length) {
        return null;
    }
}
