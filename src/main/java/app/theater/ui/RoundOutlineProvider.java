/*
 * Gives a view an outline that covers its full width and height with rounded corners of 6dp, so
 * that a view which clips to its outline, such as the EpisodeAdapter poster, is drawn with rounded
 * corners.
 */
package app.theater.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.elsavel.drama.ui.adapter.TheaterAdapter;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final int type;
    /* An EpisodeViewHolder for type 0, otherwise a TheaterAdapter. */
    public final Object owner;

    public RoundOutlineProvider(Object obj, int i) {
        super();
        this.type = i;
        this.owner = obj;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // owner must match type, or the cast throws. Type 0 reads density from the
        // EpisodeViewHolder poster's resources, and any other type reads TheaterAdapter.density.
        // At density 2 the radius is 12px.
        switch (this.type) {
            case 0:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        ((EpisodeViewHolder) this.owner).poster.getResources().getDisplayMetrics().density * 6.0f);
                return;
            default:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ((TheaterAdapter) this.owner).density * 6.0f);
                return;
        }
    }
}
