/* Stand-in for the DJX drama SDK's DJXOthers: extra facts of a list answer. */
package com.bytedance.sdk.djx.model;

public class DJXOthers {
    /** whether a further page may exist */
    public boolean hasMore;

    public DJXOthers(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
