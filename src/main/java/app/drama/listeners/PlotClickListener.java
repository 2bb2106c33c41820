/*
 * Handles clicks on the drama detail screen, with the behaviour fixed by the action code given at
 * construction. Every branch reads or updates the detail activity's shared fields: dramaInfo,
 * freeEpisodes, relatedDramas and currentPage. The favourite branch flips the isFavor flag in
 * dramaInfo first and then sends the new state to the server record and to the player module.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;

import api.request.ApiClient;
import app.permission.ToastUtil;
import app.util2.ShareUtils;

/**
 * 短剧详情页的按钮：0 返回；1 收藏/取消收藏；2 播放当前集；3 推荐换一批。
 */
public final class PlotClickListener implements View.OnClickListener {
    public final CSJPlotDetailsActivity activity;
    public final int action;

    public PlotClickListener(CSJPlotDetailsActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        CSJPlotDetailsActivity a = activity;
        switch (action) {
            case 0:
                a.finish();
                return;
            case 1: {
                // Both ids read as 0 when absent, so the favourite toggle is refused until at
                // least one positive id has loaded.
                long djxId = a.dramaInfo.getLongValue("id");
                long ourId = a.dramaInfo.getLongValue("ourDramaId");
                if (djxId <= 0 && ourId <= 0) {
                    ToastUtil.show("剧集信息加载中，请稍后再试");
                    return;
                }
                // The new state is the inverse of the stored flag, with a missing flag counting as
                // false. It is written back so that the next click toggles it again.
                boolean favor = !a.dramaInfo.getBooleanValue("isFavor");
                a.dramaInfo.put("isFavor", favor);
                if (v instanceof ImageView) ((ImageView) v).setImageResource(favor ? 2131230886 : 2131230885);
                // 我方追剧记录：收藏加记录，取消删记录
                if (ourId > 0) {
                    // Adding a record sends the id as vid with mid 0. Deleting sends it as a
                    // string under ids.
                    JSONObject params = new JSONObject();
                    if (favor) {
                        params.put("vid", ourId);
                        params.put("mid", 0);
                        ApiClient.sendAfterSignatureCheck("prv", "videorecordAdd", params, false, null);
                    } else {
                        params.put("ids", String.valueOf(ourId));
                        ApiClient.sendAfterSignatureCheck("prv", "videorecordDel", params, false, null);
                    }
                }
                // The module favourite is updated only when the player-side id is positive. The
                // two syncs are independent, so either one can run alone.
                if (djxId > 0) CSJDJModule.favorDrama(djxId, favor, null);
                ToastUtil.show(favor ? "已加入追剧" : "已取消追剧");
                return;
            }
            case 2: {
                // The episode index is clamped to at least 1, so a missing or zero index opens
                // episode 1. The clamped value is stored back before opening.
                int index = Math.max(1, a.dramaInfo.getIntValue("index"));
                a.dramaInfo.put("index", index);
                ShareUtils.openDramaDetail(a, a.dramaInfo, a.freeEpisodes, false, 0);
                return;
            }
            default: {
                // 换一批：轮换 videoDataRand 返回的下一组推荐
                if (a.relatedDramas.isEmpty()) return;
                // The index wraps around: with 3 groups and currentPage 2, the next click shows
                // group 0. The empty check above avoids a modulo by zero.
                a.currentPage = (a.currentPage + 1) % a.relatedDramas.size();
                a.fetchRecommended((JSONArray) a.relatedDramas.get(a.currentPage));
                return;
            }
        }
    }
}
