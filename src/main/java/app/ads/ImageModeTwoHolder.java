/*
 * Ad view holder for image mode 2 with one main image.
 */
package app.ads;

import android.widget.ImageView;

public final class ImageModeTwoHolder extends AdViewHolder {
    public ImageView mainImage;
}
