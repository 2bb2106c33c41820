package app.drama.listeners;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.ui.DramaViewActivity;
import com.elsavel.drama.ui.PlayerActivity;

import java.util.ArrayList;

import app.permission.PopupDialog;
import app.permission.ToastUtil;

/**
 * 选集弹窗（剧集播放页 DramaViewActivity，kind 0；播放页 PlayerActivity，kind 1）的两种点击：
 * 分段标签（每 25 集一段）切换页，格子点击跳到那一集。上锁的集只能按顺序从最早上锁的一集开始看。
 */
public final class EpisodeSelectListener implements View.OnClickListener {
    public final int kind;
    // 分段标签
    public final Object activity;
    public final int[] selectedPage;
    public final ArrayList pageItems;
    public final RecyclerView recyclerView;
    public final LinearLayout tabLayout;
    public final int page;
    // 格子
    public final Object adapter;
    public final boolean locked;
    public final int weigh;
    public final int lockIndex;
    public final int[] weighs;
    public final int position;
    public final PopupDialog dialog;

    /**
     * Page tab: the tab's page number is read from its tag when clicked.
     */
    public EpisodeSelectListener(Object activity, int[] selectedPage, ArrayList pageItems, RecyclerView recyclerView, LinearLayout tabLayout, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.selectedPage = selectedPage;
        this.pageItems = pageItems;
        this.recyclerView = recyclerView;
        this.tabLayout = tabLayout;
        this.page = -1;
        this.adapter = null;
        this.locked = false;
        this.weigh = 0;
        this.lockIndex = 0;
        this.weighs = null;
        this.position = 0;
        this.dialog = null;
    }

    /**
     * Episode cell: lockIndex is the lowest locked episode number.
     */
    public EpisodeSelectListener(Object adapter, boolean locked, int weigh, int lockIndex, int[] weighs, int position, PopupDialog dialog, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.locked = locked;
        this.weigh = weigh;
        this.lockIndex = lockIndex;
        this.weighs = weighs;
        this.position = position;
        this.dialog = dialog;
        this.activity = null;
        this.selectedPage = null;
        this.pageItems = null;
        this.recyclerView = null;
        this.tabLayout = null;
        this.page = -1;
    }

    @Override
    public void onClick(View v) {
        if (adapter == null) {
            onTab(v);
        } else {
            onCell();
        }
    }

    private void onTab(View v) {
        int index = -1;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            if (tabLayout.getChildAt(i) == v) index = i;
        }
        if (v.getTag() instanceof Integer) index = (Integer) v.getTag();
        if (index < 0 || index == selectedPage[0]) return;
        selectedPage[0] = index;
        JSONArray all = kind == 0 ? ((DramaViewActivity) activity).videoList : ((PlayerActivity) activity).videoList;
        pageItems.clear();
        for (int i = index * 25; i < Math.min((index + 1) * 25, all.size()); i++) {
            pageItems.add(all.getJSONObject(i));
        }
        if (kind == 0) {
            ((DramaViewActivity) activity).selectTab(tabLayout, index);
        } else {
            ((PlayerActivity) activity).highlightSelected(tabLayout, index);
        }
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void onCell() {
        if (locked && weigh != lockIndex) {
            ToastUtil.show("请按顺序解锁短剧！");
            return;
        }
        if (kind == 0) {
            DramaViewActivity a = ((DramaEpisodeAdapter) adapter).activity;
            int target = indexOfWeigh(a.videoList, weigh);
            if (target >= 0) {
                a.videoPager.setCurrentIndex(target);
                a.currentIndex = target;
                a.playVideoDetail = a.videoList.getJSONObject(target);
                a.updateLockState();
            }
        } else {
            PlayerActivity a = ((EpisodeGridAdapter2) adapter).activity;
            int target = indexOfWeigh(a.videoList, weigh);
            if (target >= 0) {
                a.videoPager.setCurrentIndex(target);
                a.currentIndex = target;
                a.playVideoDetail = a.videoList.getJSONObject(target);
                a.updateLockState();
            }
        }
        if (dialog != null) dialog.dismiss();
    }

    static int indexOfWeigh(JSONArray list, int weigh) {
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (item.getIntValue("weigh") == weigh) return i;
        }
        return weigh - 1 < list.size() ? weigh - 1 : -1;
    }
}
