/*
 * Tag holding a rit row's clickable container and label for reuse.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

public final class ItemHolder {
    public View container;
    public TextView label;

}
