package app.drama.listeners;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.ui.DramaViewActivity;

import java.util.ArrayList;

import app.permission.PopupDialog;

/**
 * 剧集播放页选集弹窗的格子：显示当前分段（episodes 由分段标签换页填充）的集号，上锁的集带锁角标，
 * 正在播放的集显示播放动图。
 */
public final class DramaEpisodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final DramaViewActivity activity;
    public final boolean halfWidth;
    public final ArrayList episodes;
    public final int currentWeigh;
    public final int lockIndex;
    public final int[] selectedPage;
    public final PopupDialog dialog;

    public DramaEpisodeAdapter(DramaViewActivity activity, boolean halfWidth, ArrayList episodes, int currentWeigh, int lockIndex, int[] selectedPage, PopupDialog dialog) {
        this.activity = activity;
        this.halfWidth = halfWidth;
        this.episodes = episodes;
        this.currentWeigh = currentWeigh;
        this.lockIndex = lockIndex;
        this.selectedPage = selectedPage;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DramaViewActivity a = activity;
        FrameLayout cell = new FrameLayout(a);
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (width <= 0) {
            width = (int) (Math.max(a.getResources().getDisplayMetrics().widthPixels, a.getResources().getDisplayMetrics().heightPixels)
                    * (halfWidth ? 0.5f : 1.0f)) - a.dp(40);
        }
        int size = Math.min(a.dp(55), Math.max(a.dp(36), Math.max(1, width / 5) - a.dp(6)));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, a.dp(50));
        params.setMargins(0, 0, a.dp(6), a.dp(10));
        cell.setLayoutParams(params);
        TextView number = new TextView(a);
        number.setTextSize(14.0f);
        number.setGravity(17);
        cell.addView(number, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout lock = new FrameLayout(a);
        lock.setBackgroundResource(2131231040);
        FrameLayout.LayoutParams lockParams = new FrameLayout.LayoutParams(a.dp(24), a.dp(17));
        lockParams.gravity = 8388661;
        ImageView lockIcon = new ImageView(a);
        lockIcon.setImageResource(2131230904);
        lock.addView(lockIcon, new FrameLayout.LayoutParams(a.dp(12), a.dp(12), 17));
        cell.addView(lock, lockParams);
        ImageView playing = new ImageView(a);
        playing.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        playing.setVisibility(8);
        cell.addView(playing, new FrameLayout.LayoutParams(-1, -1));
        return new SimpleViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameLayout cell = (FrameLayout) holder.itemView;
        JSONObject item = (JSONObject) episodes.get(position);
        int weigh = item.getIntValue("weigh");
        if (weigh <= 0) weigh = selectedPage[0] * 25 + position + 1;
        boolean locked = item.getIntValue("is_lock") == 2;
        boolean current = weigh == currentWeigh;
        TextView number = (TextView) cell.getChildAt(0);
        ImageView playing = (ImageView) cell.getChildAt(2);
        number.setText(String.valueOf(weigh));
        cell.getChildAt(1).setVisibility(locked ? 0 : 8);
        if (current) {
            cell.setBackgroundColor(-5928);
            number.setVisibility(8);
            playing.setVisibility(0);
            Glide.with(activity).load(Integer.valueOf(2131230867)).into(playing);
        } else {
            cell.setBackgroundColor(-657931);
            number.setTextColor(-13421773);
            number.setVisibility(0);
            playing.setVisibility(8);
        }
        cell.setOnClickListener(new EpisodeSelectListener(this, locked, weigh, lockIndex, selectedPage, position, dialog, 0));
    }
}
