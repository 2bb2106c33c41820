/*
 * Ad view holder adding a frame layout for media content.
 */
package app.ads;

import android.widget.FrameLayout;

public final class FrameAdHolder extends AdViewHolder {
    public FrameLayout mediaContainer;
}
