/*
 * Base holder of the views every native ad layout shares; subclasses add their image views.
 */
package app.ads;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class AdViewHolder {
    public ImageView logoImage;
    public TextView sourceText;
    public TextView descriptionText;
    public ImageView iconImage;
    public TextView titleText;
    public Button callToActionButton;
}
