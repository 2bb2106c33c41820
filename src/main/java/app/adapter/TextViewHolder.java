/*
 * Tag holding a group row's title and subtitle views for reuse.
 */
package app.adapter;

import android.widget.TextView;

public final class TextViewHolder {
    public TextView titleView;
    public TextView subtitleView;

}
