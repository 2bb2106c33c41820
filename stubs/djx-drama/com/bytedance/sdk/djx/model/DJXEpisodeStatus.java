/* Stand-in for the DJX drama SDK's DJXEpisodeStatus: whether one episode is still locked (fastjson writes index and locked). */
package com.bytedance.sdk.djx.model;

public class DJXEpisodeStatus {
    private final int index;
    private final boolean locked;

    public DJXEpisodeStatus(int index, boolean locked) {
        this.index = index;
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
