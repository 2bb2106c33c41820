/* Stand-in for the DJX drama SDK's DJXUnlockModeType: a single unlock or one continuing the previous. */
package com.bytedance.sdk.djx.model;

public enum DJXUnlockModeType {
    UNLOCKTYPE_DEFAULT,
    UNLOCKTYPE_CONTINUES
}
