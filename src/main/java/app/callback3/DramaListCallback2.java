/*
 * Handles a banner list response for either fragment by reading its "data" array, gathering each
 * non-zero shortplay_id, and asking CSJDJModule.requestDrama for those dramas. The full array and
 * dramaId go to a DramaListCallback, which receives the drama data, so no merging happens in this
 * class. Mode 0 casts the fragment to MineFragment and forwards mode 0, and any other mode casts
 * it to TheaterFragment and forwards mode 1.
 */
package app.callback3;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.frag.MineFragment;
import com.elsavel.drama.ui.frag.TheaterFragment;

import java.util.ArrayList;

/**
 * 轮播列表回调：收集各项的 shortplay_id，再通过 CSJDJModule.requestDrama 补拉短剧数据。
 *
 * 根据 mode 选择实现：
 * - mode=0：MineFragment 的轮播回调
 * - 其它：TheaterFragment 的轮播回调
 */
public final class DramaListCallback2 implements api.request.ResultCallback {

    public final Fragment fragment;
    public final int mode;
    /**
     * Not read here; it is passed through unchanged to DramaListCallback.
     */
    public final long dramaId;

    public DramaListCallback2(Fragment fragment, long dramaId, int mode) {
        this.fragment = fragment;
        this.dramaId = dramaId;
        this.mode = mode;
    }

    @Override
    public void onSuccess(int type, Object data) {
        switch (mode) {
            case 0: {
                // MineFragment 轮播回调。
                if (data instanceof JSONObject) {
                    // Only a JSONObject payload with a "data" array goes further. Anything else
                    // ends the callback silently.
                    JSONArray adsArray = ((JSONObject) data).getJSONArray("data");
                    if (adsArray != null) {
                        MineFragment mineFragment = (MineFragment) fragment;
                        ArrayList<Long> adDramaIds = new ArrayList<Long>();
                        for (int index = 0; index < adsArray.size(); index++) {
                            JSONObject ad = adsArray.getJSONObject(index);
                            // fastjson yields 0 for a missing or null key, so entries without a
                            // shortplay_id are skipped. The check uses the int form but the stored
                            // id is the long form.
                            if (ad.getIntValue("shortplay_id") != 0) {
                                adDramaIds.add(ad.getLongValue("shortplay_id"));
                            }
                        }
                        // When no item carries an id, no request is made and DramaListCallback is
                        // never created.
                        if (!adDramaIds.isEmpty()) {
                            try {
                                // The whole adsArray is passed along, including items that had no
                                // shortplay_id, not just the collected ids.
                                CSJDJModule.requestDrama(adDramaIds, new DramaListCallback(mineFragment, adsArray, dramaId, 0));
                            } catch (Throwable t) {
                                // Any Throwable from requestDrama is only logged, and the request
                                // is not retried.
                                Log.e("####", "轮播短剧 requestDrama 失败", t);
                            }
                        }
                    }
                }
                break;
            }
            default: {
                // TheaterFragment 轮播回调。
                if (data instanceof JSONObject) {
                    JSONArray adsArray = ((JSONObject) data).getJSONArray("data");
                    if (adsArray != null) {
                        TheaterFragment theaterFragment = (TheaterFragment) fragment;
                        ArrayList<Long> adDramaIds = new ArrayList<Long>();
                        for (int index = 0; index < adsArray.size(); index++) {
                            JSONObject ad = adsArray.getJSONObject(index);
                            if (ad.getIntValue("shortplay_id") != 0) {
                                adDramaIds.add(ad.getLongValue("shortplay_id"));
                            }
                        }
                        if (!adDramaIds.isEmpty()) {
                            try {
                                // Forwards mode 1, the theater counterpart of mode 0 in the branch
                                // above.
                                CSJDJModule.requestDrama(adDramaIds, new DramaListCallback(theaterFragment, adsArray, dramaId, 1));
                            } catch (Throwable t) {
                                Log.e("####", "轮播短剧 requestDrama 失败", t);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onError(int type, String message) {
    }
}
