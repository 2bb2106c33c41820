/*
 * Finishes a drama lookup and opens the detail screen. It takes the first entry of the result's
 * "data" array and adds fields from the list item captured at construction: ICP name, AI flag,
 * story, watermark, id and episode index. It then stores that entry back on the item and in
 * preferences under "DramaObj". Finally it opens the detail page with the item's free-episode
 * count and the captured position. The type field picks an activity or a fragment as the caller,
 * and both paths add the same fields.
 */
package app.drama.listeners;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.ui.MoreDramaListActivity;
import com.elsavel.drama.ui.frag.TheaterFragment;

import app.permission.ToastUtil;
import app.util3.PrefsStore;
import app.util2.ShareUtils;

public final class DramaDataCallback implements ModuleCallback {
    /**
     * The tapped list item: it supplies the extra fields and receives the enriched detail object
     * back.
     */
    public final JSONObject dramaInfo;
    public final int index;
    /**
     * Passed on to openDramaDetail after a narrowing cast to int.
     */
    public final long position;
    // 0: target is a MoreDramaListActivity, otherwise a TheaterFragment
    public final int type;
    public final Object target;

    public DramaDataCallback(Object obj, JSONObject jSONObject, int i, long j, int i2) {
        this.type = i2;
        this.target = obj;
        this.dramaInfo = jSONObject;
        this.index = i;
        this.position = j;
    }

    @Override // com.elsavel.drama.core.modules.ModuleCallback
    public final void invoke(JSONObject jSONObject) {
        int i2 = this.type;
        long j = this.position;
        int i3 = this.index;
        JSONObject jSONObject2 = this.dramaInfo;
        Object obj = this.target;
        switch (i2) {
            case 0:
                MoreDramaListActivity moreDramaListActivity = (MoreDramaListActivity) obj;
                int i4 = MoreDramaListActivity.DEFAULT_INDEX;
                JSONArray jSONArray = jSONObject.getJSONArray("data");
                // A missing or empty data array shows a load-failure toast instead of opening the
                // detail page.
                if (jSONArray != null && jSONArray.size() > 0) {
                    JSONObject jSONObject3 = jSONArray.getJSONObject(0);
                    // Keys are renamed on the way: icp_name becomes icpName, story becomes desc,
                    // and the item's id is stored as ourDramaId.
                    jSONObject3.put("icpName", jSONObject2.getString("icp_name"));
                    jSONObject3.put("is_ai", Integer.valueOf(jSONObject2.getIntValue("is_ai")));
                    jSONObject3.put("desc", jSONObject2.getString("story"));
                    Object obj2 = jSONObject2.get("watermark");
                    // The watermark is copied only when its string form is non-empty; a null or ""
                    // value leaves the response's own watermark in place.
                    if (obj2 != null && String.valueOf(obj2).length() > 0) {
                        jSONObject3.put("watermark", String.valueOf(obj2));
                    }
                    if (jSONObject2.get("id") != null) {
                        jSONObject3.put("ourDramaId", jSONObject2.get("id"));
                    }
                    // The index is added only when positive, so an index of 0 keeps whatever the
                    // response provided.
                    if (i3 > 0) {
                        jSONObject3.put("index", Integer.valueOf(i3));
                    }
                    // Writing the enriched object back onto the list item keeps it reachable from
                    // any code that still holds that item.
                    jSONObject2.put("DramaObj", jSONObject3);
                    PrefsStore.saveJson("DramaObj", jSONObject3);
                    ShareUtils.openDramaDetail(moreDramaListActivity, jSONObject3, jSONObject2.getIntValue("free_episodes"), false, (int) j);
                } else {
                    ToastUtil.show("短剧数据加载失败，请稍后再试");
                }
                break;
            default:
                TheaterFragment theaterFragment = (TheaterFragment) obj;
                // If the fragment is no longer added, the result is dropped, since the fragment's
                // context may be gone.
                if (theaterFragment.isAdded()) {
                    JSONArray jSONArray2 = jSONObject.getJSONArray("data");
                    if (jSONArray2 != null && jSONArray2.size() > 0) {
                        JSONObject jSONObject4 = jSONArray2.getJSONObject(0);
                        jSONObject4.put("icpName", jSONObject2.getString("icp_name"));
                        jSONObject4.put("is_ai", Integer.valueOf(jSONObject2.getIntValue("is_ai")));
                        jSONObject4.put("desc", jSONObject2.getString("story"));
                        Object obj3 = jSONObject2.get("watermark");
                        if (obj3 != null && String.valueOf(obj3).length() > 0) {
                            jSONObject4.put("watermark", String.valueOf(obj3));
                        }
                        if (jSONObject2.get("id") != null) {
                            jSONObject4.put("ourDramaId", jSONObject2.get("id"));
                        }
                        // Only this path copies the response's coverImage back into the item's
                        // img, and only when it is non-empty.
                        String string = jSONObject4.getString("coverImage");
                        if (string != null && !string.isEmpty()) {
                            jSONObject2.put("img", string);
                        }
                        if (i3 > 0) {
                            jSONObject4.put("index", Integer.valueOf(i3));
                        }
                        jSONObject2.put("DramaObj", jSONObject4);
                        PrefsStore.saveJson("DramaObj", jSONObject4);
                        ShareUtils.openDramaDetail(theaterFragment.getContext(), jSONObject4, jSONObject2.getIntValue("free_episodes"), false, (int) j);
                    } else {
                        ToastUtil.show("短剧数据加载失败，请稍后再试");
                    }
                }
                break;
        }
    }
}
