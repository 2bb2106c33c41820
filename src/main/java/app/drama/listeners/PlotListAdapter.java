/*
 * Feeds a RecyclerView of drama cards from the gridItems list on CSJPlotDetailsActivity. The list
 * is read live on every call, so the activity must notify the adapter after changing it. Each card
 * is built in code: a cover frame holding the poster, a corner text badge and a small image badge,
 * followed by a one-line title. Binding fills these from a JSON item's name, is_new and img
 * fields, resolves relative image paths against ossBaseUrl, and attaches a click listener that
 * carries the item.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.AdControl;
import app.util.ValueHelper;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;

import config.AppConstants;

public final class PlotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final CSJPlotDetailsActivity activity;

    public PlotListAdapter(CSJPlotDetailsActivity a) {
        this.activity = a;
    }

    @Override
    public final int getItemCount() {
        return this.activity.gridItems.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final CSJPlotDetailsActivity a = this.activity;
        LinearLayout card = new LinearLayout(a);
        card.setOrientation(LinearLayout.VERTICAL);
        // MATCH_PARENT width and WRAP_CONTENT height; the margins below space the cards apart.
        RecyclerView.LayoutParams after = new RecyclerView.LayoutParams(-1, -2);
        int defaultIndex = CSJPlotDetailsActivity.DEFAULT_INDEX;
        after.setMargins(a.toPx(10), a.toPx(12), a.toPx(10), a.toPx(12));
        card.setLayoutParams(after);

        FrameLayout coverFrame = new FrameLayout(a);
        // 三列封面宽度
        int width = Math.round(
                (a.getResources().getDisplayMetrics().widthPixels - a.toPx(64) - a.toPx(60)) / 3.0f);
        coverFrame.setLayoutParams(
                new LinearLayout.LayoutParams(-1, AppConstants.coverHeight(width)));

        ImageView coverImage = new ImageView(a);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setBackgroundResource(2131231024);
        // Clipping to the outline keeps the cropped image inside the shape of its background.
        coverImage.setClipToOutline(true);
        coverFrame.addView(coverImage, new FrameLayout.LayoutParams(-1, -1));

        TextView newBadge = new TextView(a);
        newBadge.setText("\u65b0\u5267");
        newBadge.setTextSize(10.0f);
        newBadge.setTextColor(-1);
        newBadge.setGravity(Gravity.CENTER);
        newBadge.setBackgroundResource(2131231012);
        FrameLayout.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(a.toPx(40), a.toPx(20));
        badgeLayoutParams.gravity = Gravity.TOP | Gravity.START;
        coverFrame.addView(newBadge, badgeLayoutParams);

        ImageView aiBadge = new ImageView(a);
        aiBadge.setImageResource(2131230813);
        aiBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams aiBadgeLayoutParams = new FrameLayout.LayoutParams(a.toPx(13), a.toPx(11));
        aiBadgeLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        aiBadgeLayoutParams.rightMargin = a.toPx(6);
        aiBadgeLayoutParams.bottomMargin = a.toPx(6);
        coverFrame.addView(aiBadge, aiBadgeLayoutParams);

        card.addView(coverFrame);

        TextView titleText = new TextView(a);
        titleText.setTextSize(13.0f);
        titleText.setTextColor(-1);
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        titleLayoutParams.topMargin = a.toPx(5);
        card.addView(titleText, titleLayoutParams);

        // The holder keeps direct references, so binding does not search the view tree; subtitle
        // is the corner text badge and badge is the image badge.
        CardViewHolder holder = new CardViewHolder(card);
        holder.poster = coverImage;
        holder.title = titleText;
        holder.subtitle = newBadge;
        holder.badge = aiBadge;
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder viewHolder = (CardViewHolder) holder;
        final CSJPlotDetailsActivity a = this.activity;
        JSONObject item = (JSONObject) a.gridItems.get(position);
        TextView titleText = viewHolder.title;
        ImageView coverImage = viewHolder.poster;
        titleText.setText(item.getString("name"));
        AdControl.showIfAi(viewHolder.badge, item);
        // getIntValue yields 0 for a missing key, so an item without is_new hides the corner
        // badge.
        int isNew = item.getIntValue("is_new");
        viewHolder.subtitle.setVisibility(isNew == 1 ? View.VISIBLE : View.GONE);
        String img = item.getString("img");
        // A missing or empty img clears any pending Glide load and sets a gray fill, replacing
        // whatever a recycled holder last showed.
        if (TextUtils.isEmpty(img)) {
            Glide.with(a).clear(coverImage);
            coverImage.setImageResource(android.R.color.darker_gray);
        } else {
            // A value starting with "http", https included, is used as is; any other value is
            // treated as relative and gets ossBaseUrl prepended.
            if (!img.startsWith("http")) {
                img = ValueHelper.appendTwo(new StringBuilder(), a.ossBaseUrl, img);
            }
            Glide.with(a).load(img)
                    .placeholder(android.R.color.darker_gray)
                    .centerCrop().into(coverImage);
        }
        // A new listener is set on every bind, so a recycled card opens the item it now shows
        // rather than the one it showed before.
        viewHolder.itemView.setOnClickListener(new ActionClickListener(0, this, item));
    }
}
