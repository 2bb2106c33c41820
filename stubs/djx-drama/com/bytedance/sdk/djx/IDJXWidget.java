/* Stand-in for the DJX drama SDK's IDJXWidget: a drama player the app mounts as a fragment and drives. */
package com.bytedance.sdk.djx;

import androidx.fragment.app.Fragment;

public interface IDJXWidget {
    Fragment getFragment();

    /** jump to a 1-based episode */
    void setCurrentDramaIndex(int index);

    /** seek in the current episode, ms */
    void seekTo(long positionMs);

    void setSpeedPlay(float speed, DJXPlaySpeedScope scope);

    void destroy();
}
