/*
 * Ad view holder for image mode 3, adding one main image.
 */
package app.ads;

import android.widget.ImageView;

public final class ImageModeThreeHolder extends AdViewHolder {
    public ImageView mainImage;
}
