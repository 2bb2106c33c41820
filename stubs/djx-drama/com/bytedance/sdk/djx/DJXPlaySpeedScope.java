/* Stand-in for the DJX drama SDK's DJXPlaySpeedScope: which episodes a speed applies to. */
package com.bytedance.sdk.djx;

public enum DJXPlaySpeedScope {
    /** every episode of the drama shown */
    DJX_VIDEO_SPEED_SCOPE_DRAMA
}
