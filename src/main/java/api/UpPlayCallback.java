/*
 * Behaves exactly like its parent and only passes kind through.
 */
package api;

/**
 * PlayerActivity 用的名字，同 PlayCountCallback。
 */
public final class UpPlayCallback extends PlayCountCallback {
    public UpPlayCallback(int kind) {
        super(kind);
    }
}
