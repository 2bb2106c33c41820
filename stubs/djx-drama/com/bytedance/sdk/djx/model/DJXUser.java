/* Stand-in for the DJX drama SDK's DJXUser: the user signed in to the drama service. */
package com.bytedance.sdk.djx.model;

public class DJXUser {
    /** the app's user id the sign string carried */
    public String ouid;

    public DJXUser(String ouid) {
        this.ouid = ouid;
    }
}
