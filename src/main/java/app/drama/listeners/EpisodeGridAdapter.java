/*
 * Feeds the episode grid on the details screen one tab at a time: the activity's pendingItems list
 * is split into tabs of maxItems, and selectedTab picks which slice is shown. Each cell is a frame
 * holding a number label, an animated image and a lock badge, built in code and found again
 * through view tags. Binding marks the cell whose id equals the activity's playId and hands each
 * tap to AdInteractionListener with the episode data.
 */
package app.drama.listeners;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.ui.ParticularsActivity;

/**
 * 选集网格适配器
 */
public final class EpisodeGridAdapter extends RecyclerView.Adapter {
    public final ParticularsActivity activity;

    public EpisodeGridAdapter(ParticularsActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        ParticularsActivity activity = this.activity;
        // Counts what remains from the tab's start, capped at a full tab: with 57 items, maxItems
        // 25 and selectedTab 2, min(25, 57 - 50) gives 7 cells.
        return Math.min(activity.maxItems, activity.pendingItems.size() - (activity.selectedTab * activity.maxItems));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ParticularsActivity activity = this.activity;
        FrameLayout pendingItem = new FrameLayout(activity);
        int ignored = ParticularsActivity.ZERO;
        int width = activity.dpToPx(55);
        int height = activity.dpToPx(50);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, height);
        layoutParams.setMargins(0, 0, activity.dpToPx(10), 0);
        pendingItem.setLayoutParams(layoutParams);
        pendingItem.setBackgroundResource(2131231032);
        TextView textView = new TextView(activity);
        textView.setTextSize(14.0f);
        textView.setTextColor(-1);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(-1, -1);
        textView.setGravity(17);
        pendingItem.addView(textView, textParams);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(8);
        pendingItem.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        TextView lockView = new TextView(activity);
        lockView.setText("🔒");
        lockView.setTextSize(8.0f);
        lockView.setTextColor(-1);
        lockView.setGravity(17);
        lockView.setBackgroundResource(2131231040);
        int lockWidth = activity.dpToPx(20);
        int lockHeight = activity.dpToPx(15);
        FrameLayout.LayoutParams lockParams = new FrameLayout.LayoutParams(lockWidth, lockHeight);
        lockParams.gravity = 8388661;
        pendingItem.addView(lockView, lockParams);
        // The label goes in the untagged slot and the image and badge under two keys;
        // onBindViewHolder reads them back with the same keys, so these must change together.
        pendingItem.setTag(textView);
        pendingItem.setTag(2131362050, imageView);
        pendingItem.setTag(2131362046, lockView);
        return new ItemViewHolder(pendingItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ParticularsActivity activity = this.activity;
        // Adapter positions are relative to the tab, so the tab offset is added; position 3 on tab
        // 1 with maxItems 25 reads item 28.
        int index = (activity.selectedTab * activity.maxItems) + i;
        if (index >= activity.pendingItems.size()) {
            // An index past the list's end hides the cell instead of reading from the list.
            viewHolder.itemView.setVisibility(4);
            return;
        }
        viewHolder.itemView.setVisibility(0);
        JSONObject item = (JSONObject) activity.pendingItems.get(index);
        int intValue = item.getIntValue("weigh");
        // An is_lock of 2 marks a locked episode and shows the badge; any other value hides it.
        boolean isLocked = item.getIntValue("is_lock") == 2;
        boolean isCurrent = item.getLongValue("id") == activity.playId;
        TextView textView = (TextView) viewHolder.itemView.getTag();
        ImageView imageView = (ImageView) viewHolder.itemView.getTag(2131362050);
        TextView lockView = (TextView) viewHolder.itemView.getTag(2131362046);
        lockView.setVisibility(isLocked ? 0 : 8);
        // The playing episode swaps its number for the animated image, unless it is locked, in
        // which case the number stays and gets a different color and bold type.
        if (isCurrent) {
            viewHolder.itemView.setBackgroundResource(2131231031);
            if (!isLocked) {
                textView.setVisibility(4);
                imageView.setVisibility(0);
                Glide.with(activity).asGif().load(Integer.valueOf(2131230867)).into(imageView);
            } else {
                textView.setVisibility(0);
                imageView.setVisibility(8);
                textView.setText(String.valueOf(intValue));
                textView.setTextColor(-39936);
                textView.setTypeface(null, 1);
            }
        } else {
            // Non-current cells reset background, color and typeface explicitly because recycled
            // holders may still carry the current-episode styling.
            viewHolder.itemView.setBackgroundResource(2131231032);
            textView.setVisibility(0);
            imageView.setVisibility(8);
            textView.setText(String.valueOf(intValue));
            textView.setTextColor(-1);
            textView.setTypeface(null, 0);
        }
        viewHolder.itemView.setOnClickListener(new AdInteractionListener(this, item, intValue, isLocked, 1));
    }
}
