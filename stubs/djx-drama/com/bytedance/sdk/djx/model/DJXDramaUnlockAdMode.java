/* Stand-in for the DJX drama SDK's DJXDramaUnlockAdMode: MODE_SPECIFIC = the app shows its own reward ad (showCustomAd). */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockAdMode {
    MODE_SPECIFIC
}
