/*
 * Tag holding a toggle row's icon for MixedListAdapter to update.
 */
package app.adapter;

import android.widget.ImageView;

public final class ImageHolder {
    public ImageView iconView;

}
