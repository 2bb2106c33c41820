/*
 * Handles two TheaterFragment events. A card tap reads the saved play position and episode for the
 * item, then opens the built-in player when it has no shortplay_id. Otherwise it opens the detail
 * screen from a merged "DramaObj", or, when that is missing, fetches the drama through
 * CSJDJModule.requestDrama and lets DramaDataCallback continue. A pull-to-refresh clears the
 * current cache entry, resets paging and requests the first page.
 */
package app.callback3;

import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.frag.TheaterFragment;

import java.util.ArrayList;

import app.drama.listeners.DramaDataCallback;
import app.permission.ToastUtil;
import app.util3.PrefsStore;
import app.theater.ui.ItemSelectListener;
import app.util2.ShareUtils;

/**
 * TheaterFragment 的短剧点击与下拉刷新回调：
 * - onItemSelected()：点击短剧卡片，按播放记录打开；本地没有短剧数据时调用 CSJDJModule.requestDrama 补拉
 * - onRefresh()：SwipeRefreshLayout 刷新，清掉当前缓存后从第一页重拉
 */
public final class TheaterRefreshListener implements ItemSelectListener, SwipeRefreshLayout.OnRefreshListener {

    public final TheaterFragment fragment;

    public TheaterRefreshListener(TheaterFragment fragment) {
        this.fragment = fragment;
    }

    // ---- onItemSelected：用户点击短剧卡片 ----

    @Override
    public void onItemSelected(JSONObject item) {
        Object iid = item.get("id");
        if (iid == null) {
            return;
        }
        // Accepts numeric or string ids; a non-numeric string throws NumberFormatException.
        long aid = (iid instanceof Number) ? ((Number) iid).longValue() : Long.parseLong(String.valueOf(iid));
        long[] lastTime = ShareUtils.getVideoPlayTimeRecord(aid);
        long startMs = lastTime[0];
        long lastIndex = lastTime[1];
        // The record is read as start position followed by episode index, and an index of 0 or
        // less falls back to episode 1.
        int initialIndex = lastIndex > 0L ? (int) lastIndex : 1;
        int shortPlayId = item.getIntValue("shortplay_id");
        if (shortPlayId == 0) {
            // The player takes a zero-based episode, so a stored index of 3 opens index 2.
            fragment.openPlayer(initialIndex - 1, aid, startMs);
            return;
        }
        JSONObject dramaObj = item.getJSONObject("DramaObj");
        if (dramaObj != null) {
            // initialIndex is at least 1 here, so the index is always written.
            if (initialIndex > 0) {
                dramaObj.put("index", initialIndex);
            }
            // The object is saved to preferences before the detail screen opens.
            PrefsStore.put("DramaObj", dramaObj);
            ShareUtils.openDramaDetail(fragment.getContext(), dramaObj, item.getIntValue("free_episodes"), false, (int) startMs);
            return;
        }
        // Reached only when an item has a shortplay_id but no merged "DramaObj", and the id is
        // read again as a long for the request.
        long shortplayIdLong = item.getLongValue("shortplay_id");
        if (shortplayIdLong == 0L) {
            return;
        }
        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(shortplayIdLong);
        try {
            // DramaDataCallback gets the item, episode index and start position along with mode 1,
            // and continues once the data arrives.
            CSJDJModule.requestDrama(ids, new DramaDataCallback(fragment, item, initialIndex, startMs, 1));
        } catch (Throwable t) {
            // Failures are logged and shown to the user as a toast, and nothing is opened.
            Log.e("####", "按需补拉短剧失败", t);
            ToastUtil.show("短剧数据加载失败，请稍后再试");
        }
    }

    // ---- onRefresh：下拉刷新 ----

    @Override
    public void onRefresh() {
        // Drops the cached entry for the current key and resets the page and page count to 1
        // before requesting again.
        fragment.pageCache.remove(fragment.cacheKey());
        fragment.page = 1;
        fragment.pageCount = 1;
        fragment.requestPage();
    }
}
