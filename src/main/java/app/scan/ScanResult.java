/*
 * Read-only holder for what a scan page returned: decoded text, format name, raw bytes,
 * orientation, error correction level, image path, the result intent and flags. Each field is set
 * once in the constructor, and the byte array is kept as passed, not copied.
 */
package app.scan;

import android.content.Intent;

/**
 * 扫码页返回的结果（SCAN_RESULT* 附加数据）；取消扫码时 content 为 null。
 */
public final class ScanResult {
    public final String content;
    public final String formatName;
    public final byte[] rawBytes;
    /**
     * Boxed, so it can be null when no orientation was given.
     */
    public final Integer orientation;
    public final String errorCorrectionLevel;
    public final String imagePath;
    public final Intent originalIntent;
    public final int flags;

    public ScanResult(String content, String formatName, byte[] rawBytes, Integer orientation,
                      String errorCorrectionLevel, String imagePath, Intent originalIntent, int flags) {
        this.content = content;
        this.formatName = formatName;
        this.rawBytes = rawBytes;
        this.orientation = orientation;
        this.errorCorrectionLevel = errorCorrectionLevel;
        this.imagePath = imagePath;
        this.originalIntent = originalIntent;
        this.flags = flags;
    }
}
