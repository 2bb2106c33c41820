/*
 * Shows one page of up to 25 episode cells for the player, as a grid of built-in-code
 * FrameLayouts. The page number is read from a shared one-element array, and each cell's episode
 * is found by adding the page offset to its position. A cell shows the episode number, or for the
 * selected episode a highlighted look with an image. A badge appears when the episode is locked.
 * Each click goes to an EpisodeClickListener with the lock state, episode number, drama id and
 * popup.
 */
package app.drama.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.ui.DramaPlayerActivity;

import java.util.ArrayList;

import app.permission.PopupDialog;

public final class EpisodeGridAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final DramaPlayerActivity activity;
    public final boolean halfWidth;
    /**
     * Only element 0 is used, and it is read on each call. Writes to it by whoever holds the array
     * change the shown page without a new adapter.
     */
    public final int[] pageIndex;
    public final ArrayList episodes;
    public final int selectedPosition;
    public final int dramaId;
    public final PopupDialog selectListener;

    public EpisodeGridAdapter3(DramaPlayerActivity dramaPlayerActivity, boolean z2, int[] iArr, ArrayList arrayList, int i2, int i3, PopupDialog popupDialog) {
        this.activity = dramaPlayerActivity;
        this.halfWidth = z2;
        this.pageIndex = iArr;
        this.episodes = arrayList;
        this.selectedPosition = i2;
        this.dramaId = i3;
        this.selectListener = popupDialog;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        // The count is the number of episodes left from the page's start, capped at 25: with 60
        // episodes, page 0 gives 25 and page 2 gives min(25, 10) = 10.
        return Math.min(25, this.episodes.size() - (this.pageIndex[0] * 25));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i2) {
        // Maps the grid position to an index in the full list, e.g. page 1, position 3 gives index
        // 28.
        int i3 = (this.pageIndex[0] * 25) + i2;
        ArrayList arrayList = this.episodes;
        // A cell past the end of the list is hidden but keeps its space, and gets no text or click
        // handler.
        if (i3 >= arrayList.size()) {
            viewHolder.itemView.setVisibility(4);
            return;
        }
        viewHolder.itemView.setVisibility(0);
        JSONObject jSONObject = (JSONObject) arrayList.get(i3);
        // A missing or non-positive "weigh" falls back to the 1-based index, so index 28 shows as
        // episode 29; this number is also compared with selectedPosition.
        int intValue = jSONObject.getIntValue("weigh");
        if (intValue <= 0) {
            intValue = i3 + 1;
        }
        // Only an is_lock value of 2 counts as locked and shows the badge frame.
        boolean z = jSONObject.getIntValue("is_lock") == 2;
        boolean z2 = intValue == this.selectedPosition;
        // The children are fetched by index 0, 1 and 2, so they must stay in the order
        // onCreateViewHolder adds them: text, badge frame, image.
        TextView textView = (TextView) ((FrameLayout) viewHolder.itemView).getChildAt(0);
        View childAt = (FrameLayout) ((FrameLayout) viewHolder.itemView).getChildAt(1);
        ImageView imageViewChildAt = (ImageView) ((FrameLayout) viewHolder.itemView).getChildAt(2);
        textView.setText(String.valueOf(intValue));
        childAt.setVisibility(z ? 0 : 8);
        if (z2) {
            ((FrameLayout) viewHolder.itemView).setBackgroundColor(-5928);
            textView.setTextColor(-39936);
            textView.setTypeface(null, 1);
            textView.setVisibility(8);
            imageViewChildAt.setVisibility(0);
            Glide.with((FragmentActivity) this.activity).load(Integer.valueOf(2131230867)).into(imageViewChildAt);
        } else {
            ((FrameLayout) viewHolder.itemView).setBackgroundColor(-657931);
            textView.setTextColor(-13421773);
            textView.setTypeface(null, 0);
            textView.setVisibility(0);
            imageViewChildAt.setVisibility(8);
        }
        // A new listener on each bind makes a recycled cell act on the episode it now shows.
        viewHolder.itemView.setOnClickListener(new EpisodeClickListener(this, z, intValue, this.dramaId, this.selectListener));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i2) {
        FrameLayout frameLayout = new FrameLayout(this.activity);
        frameLayout.setBackgroundColor(-657931);
        // The parent's inner width is 0 before layout, so this path covers the first cells made
        // before measuring.
        int width = viewGroup.getWidth() - viewGroup.getPaddingLeft() - viewGroup.getPaddingRight();
        if (width <= 0) {
            // The fallback uses the larger screen side, halved when halfWidth is set, minus 40dp
            // for margins.
            int iMax = (int) (Math.max(this.activity.getResources().getDisplayMetrics().widthPixels, this.activity.getResources().getDisplayMetrics().heightPixels) * (this.halfWidth ? 0.5f : 1.0f));
            int i3 = DramaPlayerActivity.defaultCode;
            width = iMax - this.activity.dpToPx(40);
        }
        // Splits the width into five columns; max(1, …) keeps the column from being zero.
        int iMax2 = Math.max(1, width / 5);
        int i4 = DramaPlayerActivity.defaultCode;
        // The cell width is the column minus 6dp, clamped between 36dp and 55dp. For example, if
        // dpToPx scales by 3, a 1000px width gives 200 − 18 = 182px, which is capped at 165px.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(Math.min(this.activity.dpToPx(55), Math.max(this.activity.dpToPx(36), iMax2 - this.activity.dpToPx(6))), this.activity.dpToPx(50));
        layoutParams.setMargins(0, 0, this.activity.dpToPx(6), this.activity.dpToPx(10));
        frameLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(this.activity);
        textView.setTextSize(14.0f);
        textView.setGravity(17);
        frameLayout.addView(textView, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout frameLayout2 = new FrameLayout(this.activity);
        frameLayout2.setBackgroundResource(2131231040);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(this.activity.dpToPx(24), this.activity.dpToPx(17));
        layoutParams2.gravity = 8388661;
        frameLayout.addView(frameLayout2, layoutParams2);
        ImageView imageView = new ImageView(this.activity);
        imageView.setImageResource(2131230904);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(this.activity.dpToPx(12), this.activity.dpToPx(12), 19);
        layoutParams3.leftMargin = this.activity.dpToPx(6);
        frameLayout2.addView(imageView, layoutParams3);
        ImageView imageView2 = new ImageView(this.activity);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView2.setVisibility(8);
        frameLayout.addView(imageView2, new FrameLayout.LayoutParams(-1, -1));
        // SimpleViewHolder holds no view references; onBindViewHolder finds the children by index.
        return new SimpleViewHolder(frameLayout);
    }
}
