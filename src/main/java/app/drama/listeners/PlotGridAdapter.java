/*
 * Feeds one page of episode cells from CSJPlotDetailsActivity into a RecyclerView grid. The page
 * comes from the activity's selectedTab and pageLimit over allEpisodes, and the adapter keeps no
 * copy, reading those fields on every count and bind. Each cell is built in code as a FrameLayout
 * holding a number label, a lock badge and a check image; binding marks locked episodes,
 * highlights the current one and attaches a click listener.
 */
package app.drama.listeners;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.R;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;

import java.util.ArrayList;

public final class PlotGridAdapter extends RecyclerView.Adapter {
    public final CSJPlotDetailsActivity activity;

    public PlotGridAdapter(CSJPlotDetailsActivity cSJPlotDetailsActivity) {
        this.activity = cSJPlotDetailsActivity;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final int getItemCount() {
        CSJPlotDetailsActivity cSJPlotDetailsActivity = this.activity;
        // The count is what remains from the tab's first episode, capped at one page: with 25
        // episodes and pageLimit 10, tab 2 gives min(10, 25 - 20) = 5.
        return Math.min(cSJPlotDetailsActivity.pageLimit, cSJPlotDetailsActivity.allEpisodes.size() - (cSJPlotDetailsActivity.selectedTab * cSJPlotDetailsActivity.pageLimit));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CSJPlotDetailsActivity cSJPlotDetailsActivity = this.activity;
        FrameLayout frameLayout = new FrameLayout(cSJPlotDetailsActivity);
        int i2 = CSJPlotDetailsActivity.requestCode;
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(cSJPlotDetailsActivity.toPx(55), cSJPlotDetailsActivity.toPx(50));
        layoutParams.setMargins(0, 0, cSJPlotDetailsActivity.toPx(10), 0);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundResource(R.drawable.csj_btn_grid_unselected);
        TextView textView = new TextView(cSJPlotDetailsActivity);
        textView.setTextSize(14.0f);
        textView.setTextColor(-1);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -1);
        textView.setGravity(17);
        frameLayout.addView(textView, layoutParams2);
        TextView textView2 = new TextView(cSJPlotDetailsActivity);
        textView2.setText("🔒");
        textView2.setTextSize(8.0f);
        textView2.setTextColor(-1);
        textView2.setGravity(17);
        textView2.setBackgroundResource(R.drawable.csj_bg_lock_badge);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(cSJPlotDetailsActivity.toPx(20), cSJPlotDetailsActivity.toPx(15));
        layoutParams3.gravity = 8388661;
        frameLayout.addView(textView2, layoutParams3);
        ImageView imageView = new ImageView(cSJPlotDetailsActivity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setVisibility(8);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
        // The label goes in the default tag and the badge in a keyed tag, so binding finds them
        // without a search; the check image is read as child 2, so the order of the three addView
        // calls must stay.
        frameLayout.setTag(textView);
        frameLayout.setTag(2131362046, textView2);
        return new ItemViewHolder(frameLayout);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CSJPlotDetailsActivity cSJPlotDetailsActivity = this.activity;
        // The position is offset by the page start: position 3 on tab 1 with pageLimit 10 reads
        // index 13. A slot past the end is made invisible, not removed, so it still takes up its
        // space.
        int i2 = i + (cSJPlotDetailsActivity.selectedTab * cSJPlotDetailsActivity.pageLimit);
        ArrayList arrayList = cSJPlotDetailsActivity.allEpisodes;
        if (i2 >= arrayList.size()) {
            viewHolder.itemView.setVisibility(4);
            return;
        }
        viewHolder.itemView.setVisibility(0);
        JSONObject jSONObject = (JSONObject) arrayList.get(i2);
        int intValue = jSONObject.getIntValue("index");
        // A cell counts as locked when either the locked or the isLocked flag is true; a missing
        // flag reads as false.
        boolean z = jSONObject.getBooleanValue("locked") || jSONObject.getBooleanValue("isLocked");
        // The selected cell is found by comparing the episode's index field, not its list
        // position, with the index in dramaInfo.
        boolean z2 = intValue == cSJPlotDetailsActivity.dramaInfo.getIntValue("index");
        TextView textView = (TextView) viewHolder.itemView.getTag();
        TextView textView2 = (TextView) viewHolder.itemView.getTag(2131362046);
        ImageView imageView = (ImageView) ((FrameLayout) viewHolder.itemView).getChildAt(2);
        textView.setText(String.valueOf(intValue));
        textView2.setVisibility(z ? 0 : 8);
        // Both branches set each property the other changes, because holders are recycled and
        // would otherwise keep the previous cell's look.
        if (z2) {
            viewHolder.itemView.setBackgroundResource(R.drawable.csj_btn_grid_selected);
            textView.setTextColor(-39936);
            textView.setTypeface(null, 1);
            textView.setVisibility(8);
            imageView.setVisibility(0);
            CSJPlotDetailsActivity cSJPlotDetailsActivity2 = this.activity;
            Glide.with(cSJPlotDetailsActivity2).load(Integer.valueOf(R.drawable.csj_ic_check)).into(imageView);
        } else {
            viewHolder.itemView.setBackgroundResource(R.drawable.csj_btn_grid_unselected);
            textView.setTextColor(-1);
            textView.setTypeface(null, 0);
            textView.setVisibility(0);
            imageView.setVisibility(8);
        }
        // A new listener is attached on every bind, so a recycled cell never keeps the previous
        // episode's click target.
        viewHolder.itemView.setOnClickListener(new AdInteractionListener(this, jSONObject, intValue, z, 0));
    }
}
