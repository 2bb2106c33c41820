/*
 * Handles the detail response for a single drama opened from the home page. It takes the first
 * element of data and copies the icp name, AI flag, story, watermark and ids from the listing
 * entry onto it. The detail and the listing are then linked to each other, the detail is cached in
 * PrefsStore under "DramaObj", and the detail screen is opened. A missing or empty data array
 * shows a toast instead.
 */
package app.callback3;

import app.permission.ToastUtil;
import app.util3.PrefsStore;
import app.util2.ShareUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.frag.HomeFragment;

public final class DramaDetailCallback implements ModuleCallback {
    public final int episodeLimit;
    public final JSONObject dramaInfo;
    public final long dramaId;
    public final int index;
    public final HomeFragment fragment;

    public DramaDetailCallback(HomeFragment homeFragment, JSONObject dramaInfo, long dramaId, int index, int episodeLimit) {
        this.fragment = homeFragment;
        this.dramaInfo = dramaInfo;
        this.dramaId = dramaId;
        this.index = index;
        this.episodeLimit = episodeLimit;
    }

    @Override
    public final void invoke(JSONObject result) {
        // Responses that arrive after the fragment is detached are dropped before its context is
        // used.
        if (!this.fragment.isAdded())
            return;
        JSONArray dataArray = result.getJSONArray("data");
        if (dataArray != null && dataArray.size() > 0) {
            JSONObject detail = dataArray.getJSONObject(0);
            JSONObject info = this.dramaInfo;
            detail.put("icpName", info.getString("icp_name"));
            detail.put("is_ai", Integer.valueOf(info.getIntValue("is_ai")));
            detail.put("desc", info.getString("story"));
            Object watermark = info.get("watermark");
            // Watermark is copied only when its string form is non-empty, and a null value is
            // skipped.
            if (watermark != null && String.valueOf(watermark).length() > 0)
                detail.put("watermark", String.valueOf(watermark));
            // A positive dramaId overrides the listing's id; when both are absent, no ourDramaId
            // is set.
            if (this.dramaId > 0L) {
                detail.put("ourDramaId", Long.valueOf(this.dramaId));
            } else if (info.get("id") != null) {
                detail.put("ourDramaId", info.get("id"));
            }
            // An index of 0 or less leaves the detail's own index, if any, untouched.
            if (this.index > 0)
                detail.put("index", Integer.valueOf(this.index));
            String coverImage = detail.getString("coverImage");
            // The listing entry takes the detail's cover, so both show the same image.
            if (coverImage != null && !coverImage.isEmpty())
                info.put("img", coverImage);
            info.put("DramaObj", detail);
            PrefsStore.putJson("DramaObj", detail);
            // The free-episode count comes from the listing; fastjson's getIntValue yields 0 when
            // the key is missing.
            ShareUtils.openDramaDetail(this.fragment.getContext(), detail, info.getIntValue("free_episodes"), false, this.episodeLimit);
            return;
        }
        ToastUtil.show("短剧数据加载失败，请稍后再试");
    }
}
