/*
 * Serves the drama detail screen in two roles. As an insets listener it pads the top spacer by the
 * status bar height. As a module callback it hops to the UI thread and rebuilds the episodes in
 * the activity's allEpisodes, then sets loaded. It then builds one range tab per pageLimit
 * episodes, preselects the tab that holds the current episode, and installs a fresh
 * PlotGridAdapter.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;

/**
 * 短剧详情页的两用回调：作为 insets 监听把状态栏高度留给顶部占位；作为 getEpisodesStatus 的结果，
 * 填充全部剧集（集号、是否上锁），按 pageLimit 建分段标签，并给横向剧集列表装上 PlotGridAdapter。
 */
public final class PlotPageInsetsListener implements OnApplyWindowInsetsListener, ModuleCallback {
    public final CSJPlotDetailsActivity activity;

    public PlotPageInsetsListener(CSJPlotDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        // A zero top inset leaves any existing padding untouched. The insets are returned
        // unconsumed, so other listeners still see them.
        if (top > 0) activity.statusBarSpacer.setPadding(0, top, 0, 0);
        return insets;
    }

    @Override
    public void invoke(JSONObject data) {
        final CSJPlotDetailsActivity a = activity;
        // The result may arrive off the main thread, and fill touches views, so it must run on the
        // UI thread.
        a.runOnUiThread(() -> fill(a, data));
    }

    static void fill(CSJPlotDetailsActivity a, JSONObject data) {
        // Skips the rebuild once the activity is finishing or destroyed.
        if (a.isFinishing() || a.isDestroyed()) return;
        JSONArray statuses = data == null ? null : data.getJSONArray("data");
        a.allEpisodes.clear();
        int total = a.dramaInfo.getIntValue("total");
        // The episode count is the larger of dramaInfo total and the number of returned statuses.
        // A null response therefore still lists total episodes.
        int count = Math.max(total, statuses == null ? 0 : statuses.size());
        for (int i = 0; i < count; i++) {
            JSONObject status = statuses != null && i < statuses.size() ? statuses.getJSONObject(i) : null;
            JSONObject episode = new JSONObject();
            episode.put("index", i + 1);
            // When a status exists, either locked or isLocked marks the episode locked. Without
            // one, episodes after freeEpisodes are locked, e.g. freeEpisodes 5 locks episode 6
            // onward.
            boolean locked = status != null
                    ? (status.getBooleanValue("locked") || status.getBooleanValue("isLocked"))
                    : i + 1 > a.freeEpisodes;
            episode.put("locked", locked);
            a.allEpisodes.add(episode);
        }
        a.loaded = true;
        // 每 pageLimit 集一个分段标签，初始选中当前集所在的段
        int pages = (a.allEpisodes.size() + a.pageLimit - 1) / a.pageLimit;
        int current = Math.max(1, a.dramaInfo.getIntValue("index"));
        // Current episode 23 with pageLimit 10 selects tab 2. The result is clamped to 0..pages-1,
        // and with no episodes the outer max keeps it at 0.
        a.selectedTab = Math.max(0, Math.min(pages - 1, (current - 1) / a.pageLimit));
        a.tabContainer.removeAllViews();
        for (int page = 0; page < pages; page++) {
            LinearLayout tab = new LinearLayout(a);
            tab.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = a.toPx(16);
            TextView text = new TextView(a);
            text.setTextSize(14.0f);
            // Labels read like 21-25, because the last tab ends at the episode count rather than
            // at a full page.
            text.setText((page * a.pageLimit + 1) + "-" + Math.min((page + 1) * a.pageLimit, a.allEpisodes.size()));
            tab.addView(text);
            final int selected = page;
            // A tab click only changes selectedTab, restyles the tabs and redraws the existing
            // grid adapter; it does not replace the adapter.
            tab.setOnClickListener(v -> {
                a.selectedTab = selected;
                a.updateTabStyles();
                if (a.tabList.getAdapter() != null) a.tabList.getAdapter().notifyDataSetChanged();
            });
            a.tabContainer.addView(tab, params);
        }
        a.updateTabStyles();
        // The adapter is installed only after the tabs exist and selectedTab is final.
        a.tabList.setAdapter(new PlotGridAdapter(a));
    }
}
