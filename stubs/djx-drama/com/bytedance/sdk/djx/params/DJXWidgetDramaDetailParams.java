/* Stand-in for the DJX drama SDK's DJXWidgetDramaDetailParams: which drama and episode a detail widget opens, and from where. */
package com.bytedance.sdk.djx.params;

import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

public class DJXWidgetDramaDetailParams {
    public enum DJXDramaEnterFrom {
        DRAMA_CARD
    }

    public final long id;
    /** 1-based episode to start with */
    public final int index;
    public final DJXDramaDetailConfig detailConfig;
    /** start position of that episode, ms */
    public int currentDuration;
    public String fromGid;
    public DJXDramaEnterFrom from = DJXDramaEnterFrom.DRAMA_CARD;

    private DJXWidgetDramaDetailParams(long id, int index, DJXDramaDetailConfig config) {
        this.id = id;
        this.index = Math.max(1, index);
        this.detailConfig = config;
    }

    public static DJXWidgetDramaDetailParams obtain(long id, int index, DJXDramaDetailConfig config) {
        return new DJXWidgetDramaDetailParams(id, index, config);
    }

    public DJXWidgetDramaDetailParams currentDuration(int ms) {
        this.currentDuration = Math.max(0, ms);
        return this;
    }

    public DJXWidgetDramaDetailParams fromGid(String gid) {
        this.fromGid = gid;
        return this;
    }

    public DJXWidgetDramaDetailParams from(DJXDramaEnterFrom from) {
        if (from != null) this.from = from;
        return this;
    }
}
