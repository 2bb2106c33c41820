/*
 * Reacts to home-screen bus events for one HomeFragment, and the kind fixed at construction picks
 * the branch. Kind 0 runs a one-time account step. Kind 1 marks the listed videos as followed in
 * the fragment's videoList. Every other kind copies a collect or love status into the matching
 * video and pushes that item to the fragment's videoPager. The JSON items in videoList are edited
 * in place, so the fragment sees each change without reloading its list.
 */
package app.callback3;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.ui.frag.HomeFragment;

import app.device.DeviceChannelUtils;
import app.util2.ShareUtils;
import app.util3.PrefsStore;

// 首页事件总线监听，按 kind 分派
public final class HomeBusListener implements Bus.Listener {

    /**
     * Chooses the onEvent branch: 0 and 1 are special, and any other value, negative ones
     * included, selects the status-sync branch.
     */
    public final int kind;
    public final HomeFragment fragment;

    public HomeBusListener(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onEvent(Object event) {
        switch (kind) {
            // kind 0: 只处理一次；已绑定用户则打开登录页，否则注册游客
            case 0: {
                HomeFragment other = (HomeFragment) fragment;
                // adReadyFlag is set before either path runs, so every later event is ignored even
                // if the login page never opens or registerGuest fails.
                if (other.adReadyFlag) {
                    break;
                }
                other.adReadyFlag = true;
                if (DeviceChannelUtils.isUserBound()) {
                    // The prefs are cleared even when the fragment has no activity; only opening
                    // the login page needs one, and it is skipped when the activity is null.
                    PrefsStore.clear();
                    if (other.getActivity() == null) {
                        break;
                    }
                    ShareUtils.openLoginActivity(other.getActivity());
                    break;
                }
                other.registerGuest();
                break;
            }
            // kind 1: 将 ids 中的视频标记为已追
            case 1: {
                HomeFragment home = (HomeFragment) fragment;
                JSONArray items = home.videoList;
                // Events that are not JSON objects, or that carry no ids array, leave the list
                // untouched.
                if (!(event instanceof JSONObject)) {
                    break;
                }
                JSONObject data = (JSONObject) event;
                JSONArray filterIds = data.getJSONArray("ids");
                if (filterIds == null) {
                    break;
                }
                for (int i = 0; i < items.size(); ++i) {
                    JSONObject item = items.getJSONObject(i);
                    for (int j = 0; j < filterIds.size(); ++j) {
                        // Both ids go through String.valueOf, so a numeric 12 and a string "12"
                        // match. A match sets follow_status to 2, and the inner loop still checks
                        // the remaining ids.
                        String itemId = String.valueOf(item.get("id"));
                        String filterId = String.valueOf(filterIds.get(j));
                        if (itemId.equals(filterId)) {
                            item.put("follow_status", 2);
                        }
                    }
                }
                break;
            }
            // 其余 kind：同步收藏/点赞状态并刷新播放列表
            default: {
                HomeFragment home = (HomeFragment) fragment;
                JSONArray items = home.videoList;
                if (!(event instanceof JSONObject)) {
                    break;
                }
                JSONObject data = (JSONObject) event;
                JSONObject payload = data.getJSONObject("data");
                if (payload == null) {
                    break;
                }
                int i = 0;
                // Each item whose id string equals the payload vid is updated. For example, vid 7
                // with eventType upLoveStatus copies love_status, and give when present, into item
                // 7. Any other eventType leaves the item unchanged, but it is still sent to the
                // pager.
                while (i < items.size()) {
                    JSONObject target = items.getJSONObject(i);
                    String vid = String.valueOf(payload.get("vid"));
                    String itemId = String.valueOf(target.get("id"));
                    if (vid.equals(itemId)) {
                        String action = data.getString("eventType");
                        if ("upCollectStatus".equals(action)) {
                            target.put("follow_status", payload.get("follow_status"));
                        } else if ("upLoveStatus".equals(action)) {
                            target.put("love_status", payload.get("love_status"));
                            if (payload.containsKey("give")) {
                                target.put("give", payload.get("give"));
                            }
                        }
                        // The pager receives a one-element JSON array holding only the changed
                        // item, once for each matching item.
                        JSONArray singleArray = new JSONArray().fluentAdd(target);
                        String json = singleArray.toJSONString();
                        home.videoPager.updateVideoList(json);
                    }
                    i++;
                }
                break;
            }
        }
    }
}
