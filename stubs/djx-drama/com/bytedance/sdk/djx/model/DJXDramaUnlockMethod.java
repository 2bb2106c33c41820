/* Stand-in for the DJX drama SDK's DJXDramaUnlockMethod: how the user pays for an unlock. */
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockMethod {
    METHOD_AD
}
