/*
 * Grid of chased dramas backed by the item list that ChaseActivity owns. The adapter reads JSON
 * entries straight from activity.items and builds each cell in code. It also shows the activity's
 * editMode and each item's isCheck flag on a corner badge. Because the count and the binding both
 * read the activity's fields directly, the activity must call a notify method after changing items
 * or editMode. Clicks go to ActionClickListener together with the item's JSON object.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.elsavel.drama.ui.ChaseActivity;

import app.callback.AdControl;
import config.AppConstants;
import app.util.ValueHelper;

public final class ChaseEpisodeAdapter extends RecyclerView.Adapter {
    public final ChaseActivity activity;

    public ChaseEpisodeAdapter(ChaseActivity chaseActivity) {
        this.activity = chaseActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // The item count follows the activity's list, so there is no copy to keep in sync.
        return this.activity.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DramaItemViewHolder dramaItemViewHolder = (DramaItemViewHolder) viewHolder;
        ChaseActivity chaseActivity = this.activity;
        // Items are expected to be JSONObject entries; an entry of any other type fails this cast.
        JSONObject jSONObject = (JSONObject) chaseActivity.items.get(i);
        TextView textView = dramaItemViewHolder.titleText;
        ImageView imageView = dramaItemViewHolder.posterImage;
        ImageView imageView2 = dramaItemViewHolder.badgeImage;
        textView.setText(jSONObject.getString("name"));
        dramaItemViewHolder.subtitleText.setText(jSONObject.getString("txt"));
        // checkImage is passed to AdControl together with the item, so each bind sets up that
        // corner icon for the current entry.
        AdControl.showIfAi(dramaItemViewHolder.checkImage, jSONObject);
        String string = jSONObject.getString("img");
        // With no image path, the pending Glide load for this recycled view is cleared first.
        // Otherwise an older request could still finish and paint another item's poster over the
        // grey fill.
        if (TextUtils.isEmpty(string)) {
            Glide.with(chaseActivity).clear(imageView);
            imageView.setImageResource(android.R.color.darker_gray);
        } else {
            // Paths that don't start with "http" are treated as relative and joined to the
            // activity's ossBaseUrl through ValueHelper.concat before loading.
            if (!string.startsWith("http")) {
                string = ValueHelper.concat(new StringBuilder(), chaseActivity.ossBaseUrl, string);
            }
            ((RequestBuilder) ((RequestBuilder) Glide.with(chaseActivity).load(string).placeholder(android.R.color.darker_gray)).centerCrop()).into(imageView);
        }
        // The badge is set again on every bind, so toggling editMode only needs a data-set
        // refresh. In edit mode the drawable depends on isCheck; otherwise the badge is hidden and
        // takes no space.
        if (chaseActivity.editMode) {
            imageView2.setImageResource(jSONObject.getBooleanValue("isCheck") ? 2131230863 : 2131231045);
            imageView2.setVisibility(0);
        } else {
            imageView2.setVisibility(8);
        }
        // A new listener is created on each bind so that it captures the current item and not one
        // left over from an earlier position.
        dramaItemViewHolder.itemView.setOnClickListener(new ActionClickListener(1, this, jSONObject));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ChaseActivity chaseActivity = this.activity;
        LinearLayout linearLayout = new LinearLayout(chaseActivity);
        linearLayout.setOrientation(1);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
        layoutParams.setMargins(ChaseActivity.dpToPx(chaseActivity, 4), ChaseActivity.dpToPx(chaseActivity, 6), ChaseActivity.dpToPx(chaseActivity, 4), ChaseActivity.dpToPx(chaseActivity, 12));
        linearLayout.setLayoutParams(layoutParams);
        FrameLayout frameLayout = new FrameLayout(chaseActivity);
        // Cover height comes from a third of the screen width: (widthPixels - 24dp) / 3, rounded,
        // minus 8dp, then passed to AppConstants.coverHeight. For example, on a 1080px screen
        // where dpToPx gives 72 for 24dp and 24 for 8dp: (1080 - 72) / 3 = 336, and 336 - 24 =
        // 312.
        int calcImageHeight = AppConstants.coverHeight(Math.round((chaseActivity.getResources().getDisplayMetrics().widthPixels - ChaseActivity.dpToPx(chaseActivity, 24)) / 3.0f) - ChaseActivity.dpToPx(chaseActivity, 8));
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, calcImageHeight));
        ImageView imageView = new ImageView(chaseActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(2131231024);
        // Clipping to the outline lets the shape of the background drawable crop the
        // centre-cropped poster.
        imageView.setClipToOutline(true);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        // Badge overlay for edit mode; onBindViewHolder sets its image and visibility.
        ImageView imageView2 = new ImageView(chaseActivity);
        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ChaseActivity.dpToPx(chaseActivity, 24), ChaseActivity.dpToPx(chaseActivity, 24));
        layoutParams2.gravity = 8388661;
        layoutParams2.topMargin = ChaseActivity.dpToPx(chaseActivity, 6);
        layoutParams2.rightMargin = ChaseActivity.dpToPx(chaseActivity, 6);
        frameLayout.addView(imageView2, layoutParams2);
        // Fixed 13x11dp icon inset 6dp from the right and bottom; it becomes the holder's
        // checkImage, which AdControl receives.
        ImageView imageView3 = new ImageView(chaseActivity);
        imageView3.setImageResource(2131230813);
        imageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(ChaseActivity.dpToPx(chaseActivity, 13), ChaseActivity.dpToPx(chaseActivity, 11));
        layoutParams3.gravity = 8388693;
        layoutParams3.rightMargin = ChaseActivity.dpToPx(chaseActivity, 6);
        layoutParams3.bottomMargin = ChaseActivity.dpToPx(chaseActivity, 6);
        frameLayout.addView(imageView3, layoutParams3);
        linearLayout.addView(frameLayout);
        TextView textView = new TextView(chaseActivity);
        textView.setTextSize(14.0f);
        textView.setTextColor(-13421773);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.topMargin = ChaseActivity.dpToPx(chaseActivity, 4);
        linearLayout.addView(textView, layoutParams4);
        TextView textView2 = new TextView(chaseActivity);
        textView2.setTextSize(12.0f);
        textView2.setTextColor(-6710887);
        textView2.setMaxLines(1);
        linearLayout.addView(textView2);
        // The holder's view fields are filled in after construction; onBindViewHolder relies on
        // all five being set.
        DramaItemViewHolder dramaItemViewHolder = new DramaItemViewHolder(linearLayout);
        dramaItemViewHolder.posterImage = imageView;
        dramaItemViewHolder.titleText = textView;
        dramaItemViewHolder.subtitleText = textView2;
        dramaItemViewHolder.badgeImage = imageView2;
        dramaItemViewHolder.checkImage = imageView3;
        return dramaItemViewHolder;
    }
}
