/*
 * Builds the episode picker grid used with a PopupDialog on PlayerActivity. Each cell is a
 * FrameLayout made in code, holding a centered episode number and a small lock badge in its
 * top-end corner, sized to about a fifth of the parent's usable width. Binding reads each
 * episode's weigh and is_lock and highlights the cell whose weigh matches selectedWeigh. It also
 * attaches an EpisodeSelectListener that carries the free-episode count, the weigh array, the
 * position and the dialog.
 */
package app.drama.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.R;
import com.elsavel.drama.ui.PlayerActivity;

import app.permission.PopupDialog;

import java.util.ArrayList;

public final class EpisodeGridAdapter2 extends RecyclerView.Adapter {
    /**
     * A raw list whose elements must be fastjson JSONObjects, because onBindViewHolder casts each
     * one.
     */
    public final ArrayList episodes;
    public final app.permission.PopupDialog dialog;
    public final int freeEpisodes;
    /**
     * The episode number to highlight, matched against each item's weigh rather than its position.
     */
    public final int selectedWeigh;
    public final PlayerActivity activity;
    public final boolean halfWidth;
    public final int[] weighs;

    public EpisodeGridAdapter2(PlayerActivity activity, boolean halfWidth, ArrayList episodes, int selectedWeigh, int freeEpisodes, int[] weighs, PopupDialog dialog) {
        this.activity = activity;
        this.halfWidth = halfWidth;
        this.episodes = episodes;
        this.selectedWeigh = selectedWeigh;
        this.freeEpisodes = freeEpisodes;
        this.weighs = weighs;
        this.dialog = dialog;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PlayerActivity activity = this.activity;
        FrameLayout frameLayout = new FrameLayout(activity);
        int contentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // The parent has no width before its first layout, so the width is estimated from the
        // longer screen side, halved when halfWidth is set, minus dp(40).
        if (contentWidth <= 0) {
            int width = (int) ((this.halfWidth ? 0.5f : 1.0f) * Math.max(
                    activity.getResources().getDisplayMetrics().widthPixels,
                    activity.getResources().getDisplayMetrics().heightPixels));
            int n2 = PlayerActivity.DEFAULT_VALUE;
            contentWidth = width - activity.dp(40);
        }
        // Held at 1 or more so the clamp below starts from a positive number.
        contentWidth = Math.max(1, contentWidth / 5);
        int n3 = PlayerActivity.DEFAULT_VALUE;
        // Cell width is a fifth of the space minus dp(6), kept between dp(36) and dp(55); with
        // dp(6)=18 and dp(55)=165, a 1000 px space gives 200 per column, 182 after the gap, capped
        // to 165.
        int n6 = Math.min(activity.dp(55), Math.max(activity.dp(36), contentWidth - activity.dp(6)));
        RecyclerView.LayoutParams ps = new RecyclerView.LayoutParams(n6, activity.dp(50));
        // The right and bottom margins space the columns and rows apart.
        ps.setMargins(0, 0, activity.dp(6), activity.dp(10));
        frameLayout.setLayoutParams((ViewGroup.LayoutParams)ps);
        frameLayout.setBackgroundResource(R.drawable.bg_episode_grid);
        TextView textView = new TextView((Context)activity);
        textView.setTextSize(14.0f);
        textView.setTextColor(-13421773);
        FrameLayout.LayoutParams flg = new FrameLayout.LayoutParams(-1, -1);
        textView.setGravity(17);
        frameLayout.addView((View)textView, flg);
        TextView textView2 = new TextView((Context)activity);
        textView2.setText("\uD83D\uDD12");
        textView2.setTextSize(8.0f);
        textView2.setTextColor(-1);
        textView2.setGravity(17);
        textView2.setBackgroundResource(R.drawable.bg_vip_badge);
        FrameLayout.LayoutParams flg2 = new FrameLayout.LayoutParams(activity.dp(20), activity.dp(15));
        // 8388661 is Gravity.TOP | Gravity.END, which puts the badge in the top-end corner.
        flg2.gravity = 8388661;
        frameLayout.addView((View)textView2, flg2);
        // Both TextViews are kept as tags, the badge under the R.id.ivCover key, so
        // onBindViewHolder can find them without a view lookup and relies on this pairing.
        frameLayout.setTag((Object)textView);
        frameLayout.setTag(R.id.ivCover, (Object)textView2);
        return new EpisodeViewHolder2(frameLayout);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject jsonObject = (JSONObject)this.episodes.get(position);
        int weigh = jsonObject.getIntValue("weigh");
        // Only is_lock equal to 2 counts as locked; missing or other values leave the badge GONE
        // (8), while locked cells get VISIBLE (0).
        boolean isLock = jsonObject.getIntValue("is_lock") == 2;
        boolean isSelected = weigh == this.selectedWeigh;
        View itemView = holder.itemView;
        TextView tv = (TextView)itemView.getTag();
        TextView vipTv = (TextView)itemView.getTag(R.id.ivCover);
        tv.setText(String.valueOf(weigh));
        int visibility;
        if (isLock) {
            visibility = 0;
        } else {
            visibility = 8;
        }
        vipTv.setVisibility(visibility);
        if (isSelected) {
            holder.itemView.setBackgroundResource(R.drawable.bg_episode_grid_selected);
            tv.setTextColor(-39936);
            tv.setTypeface(null, 1);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_episode_grid);
            tv.setTextColor(-13421773);
            tv.setTypeface(null, 0);
        }
        // A new listener is set on each bind so it holds the current lock state, weigh and
        // position for this cell.
        holder.itemView.setOnClickListener((View.OnClickListener)new EpisodeSelectListener(this, isLock, weigh, this.freeEpisodes, this.weighs, position, this.dialog, 1));
    }

    @Override
    public final int getItemCount() {
        return this.episodes.size();
    }
}
