/*
 * Stand-in for the ByteDance app-log SDK's TTEncryptUtils (its native cipher is not served here).
 * It encrypts nothing: a answers null, which callers treat as "send the payload as it is".
 */
package com.bytedance.embedapplog.util;

public final class TTEncryptUtils {
    private TTEncryptUtils() {
    }

    public static byte[] a(byte[] data, int length) {
        return null;
    }
}
