// Stand-in for the CSJ ad SDK: a location handed to the SDK by TTCustomController.
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
