/*
 * Ad view holder for image mode 16, adding one main image.
 */
package app.ads;

import android.widget.ImageView;

public final class ImageModeSixteenHolder extends AdViewHolder {
    public ImageView mainImage;
}
