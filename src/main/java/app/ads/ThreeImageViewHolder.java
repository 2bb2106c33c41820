/*
 * Ad view holder for group image mode 4, adding three images.
 */
package app.ads;

import android.widget.ImageView;

public final class ThreeImageViewHolder extends AdViewHolder {
    public ImageView groupImageOne;
    public ImageView groupImageThree;
    public ImageView groupImageTwo;
}
