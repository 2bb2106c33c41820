/*
 * Routes clicks from list items, banners, dialogs and buttons through one switch on the action
 * code fixed at construction. The target field holds the owning adapter, activity, fragment,
 * dialog or Context, and payload holds the clicked data. Each case casts both fields to the types
 * it expects, so whoever builds the listener must pair the code with matching objects, or the cast
 * throws ClassCastException on click. The play cases share one rule: an item with a nonzero
 * shortplay_id is stored under "DramaObj" in PrefsStore and opened through
 * ShareUtils.openDramaDetail, and any other item starts PlayerActivity with vid and mid extras.
 */
package app.drama.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elsavel.drama.MainActivity;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;
import com.elsavel.drama.ui.ChaseActivity;
import com.elsavel.drama.ui.ChildrenListActivity;
import com.elsavel.drama.ui.MemberActivity;
import com.elsavel.drama.ui.MoreDramaListActivity;
import com.elsavel.drama.ui.ParticularsActivity;
import com.elsavel.drama.ui.PlayerActivity;
import com.elsavel.drama.ui.SearchActivity;
import com.elsavel.drama.ui.WithdrawalActivity;
import com.elsavel.drama.ui.adapter.ChaseAdapter;
import com.elsavel.drama.ui.adapter.DramaGroupAdapter;
import com.elsavel.drama.ui.frag.MineFragment;
import com.elsavel.drama.ui.frag.TheaterFragment;

import api.request.ApiClient;
import app.callback3.BannerPagerAdapter;
import app.callback3.DramaListCallback2;
import app.callback3.HomeVideoEventListener;
import app.permission.DispatchRunnable;
import app.permission.PopupDialog;
import app.permission.PopupDialog2;
import app.permission.ToastUtil;
import dialog.DialogUtil;
import app.util3.PrefsStore;
import app.theater.ui.EpisodeAdapter;
import app.util2.ShareUtils;

import java.util.ArrayList;

/**
 * 按 action 分派的点击监听器:
 * action 0 — CSJ 剧情点击播放
 * action 1 — 追剧集点击播放/编辑
 * action 2 — 金币不足提示
 * action 3 — 确认支付
 * action 4 — 选套餐点击
 * action 5 — 详情页点击播放
 * action 6 — 搜索历史项点击
 * action 7 — 搜索结果项点击
 * action 8 — 复制链接
 * action 9 — 下载二维码
 * action 10 — 追剧列表点击
 * action 11 — 分组头更多
 * action 12 — 剧集列表点击
 * action 13 — MineFragment 轮播点击
 * action 14 — TheaterFragment 轮播点击
 * 其他 — 关闭弹窗后执行回调
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the switch branch in onClick. Values 0 to 14 have their own branches, and any other
     * value falls to the default, which dismisses a dialog and then runs a callback.
     */
    public final int action;
    /**
     * The object the action works on, such as an adapter, activity, fragment, dialog or Context.
     * Its required type depends on action.
     */
    public final Object target;
    /**
     * The data carried by the click, such as a JSONObject item, a String, a String array or a
     * DispatchRunnable. Its type also depends on action.
     */
    public final Object payload;

    /**
     * Stores the three values unchecked, so a wrong pairing only shows up later as a failed cast
     * inside onClick.
     */
    public ActionClickListener(int action, Object target, Object payload) {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        // Reads the fields into locals once, and each case then casts them to its own types.
        int nid = this.action;
        Object comments = this.payload;
        Object itemDeviceId = this.target;
        switch (nid) {
            case 0: {
                // action=0 — CSJ 剧情点击播放
                JSONObject item = (JSONObject) comments;
                // The adapter's Context is used both to start PlayerActivity and as the host for
                // openDramaDetail.
                PlotListAdapter plotListAdapter = (PlotListAdapter) itemDeviceId;
                Context activity = plotListAdapter.activity;
                int REQUEST_CODE = CSJPlotDetailsActivity.requestCode;
                // When the item has no id, the click does nothing and shows no toast.
                Object idObj = item.get("id");
                if (idObj != null) {
                    // The id may arrive as a number or as text: 123 and "123" both give 123L,
                    // while non-numeric text throws NumberFormatException, which is not caught
                    // here.
                    long id = idObj instanceof Number
                            ? ((Number) idObj).longValue()
                            : Long.parseLong(String.valueOf(idObj));
                    // getIntValue gives 0 for a missing key, so items without shortplay_id take
                    // the PlayerActivity branch.
                    int shortdramaId = item.getIntValue("shortplay_id");
                    if (shortdramaId != 0) {
                        JSONObject obj = item.getJSONObject("DramaObj");
                        if (obj != null) {
                            PrefsStore.put("DramaObj", obj);
                            // Passes free_episodes (0 when absent) and a last argument of 0,
                            // whereas the resume paths in actions 1 and 7 pass the recorded play
                            // time in that position.
                            ShareUtils.openDramaDetail(activity, obj, item.getIntValue("free_episodes"), false, 0);
                        } else {
                            ToastUtil.show("短剧数据加载失败，请稍后再试");
                        }
                    } else {
                        Intent intent = new Intent(activity, PlayerActivity.class);
                        intent.putExtra("vid", id);
                        intent.putExtra("mid", 0);
                        activity.startActivity(intent);
                    }
                }
                return;
            }
            case 1: {
                // action=1 — 追剧集点击播放/编辑
                JSONObject item = (JSONObject) comments;
                ChaseEpisodeAdapter adapter = (ChaseEpisodeAdapter) itemDeviceId;
                ChaseActivity activity = adapter.activity;
                // In edit mode a click toggles the row's selection instead of playing it.
                if (activity.editMode) {
                    ArrayList selected = activity.selectedItems;
                    // Keeps the item's isCheck flag in step with activity.selectedItems: checking
                    // adds the vid and unchecking removes it, so the list mirrors the checked
                    // rows.
                    boolean wasChecked = item.getBooleanValue("isCheck");
                    item.put("isCheck", !wasChecked);
                    long id = item.getLongValue("vid");
                    if (!wasChecked) {
                        selected.add(Long.valueOf(id));
                    } else {
                        // Wrapping the id in Long.valueOf makes this ArrayList.remove(Object),
                        // which removes by value, rather than remove(int), which removes by index.
                        selected.remove(Long.valueOf(id));
                    }
                    // A full refresh redraws every row's check state after the toggle.
                    activity.recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    // Falls back from vid to vl_id to id and keeps the first nonzero value. For
                    // example, vid 0 and vl_id 42 give 42.
                    long vid = item.getLongValue("vid");
                    if (vid == 0) vid = item.getLongValue("vl_id");
                    if (vid == 0) vid = item.getLongValue("id");
                    // Element 0 is taken as the play time and element 1 as the episode number,
                    // which becomes 1 when it is not positive. A record of [3500, 4] gives num 4,
                    // play_nums 3 and currentPlayTime 3500. A record of [0, 0] gives num 1 and
                    // play_nums 0.
                    long[] playRecord = ShareUtils.getVideoPlayTimeRecord(vid);
                    long rawPlayTime = playRecord[0];
                    int num = (int) (playRecord[1] > 0 ? playRecord[1] : 1);
                    int shortplayId = item.getIntValue("shortplay_id");
                    if (shortplayId != 0) {
                        JSONObject dramaObj = item.getJSONObject("DramaObj");
                        if (dramaObj != null) {
                            // num is at least 1 here, so index is always written. Only this
                            // followed-list path also sets ourFollowed to 1; action 7 does not.
                            if (num > 0) dramaObj.put("index", num);
                            dramaObj.put("ourFollowed", 1);
                            PrefsStore.put("DramaObj", dramaObj);
                            // The recorded play time is narrowed to int for this call.
                            ShareUtils.openDramaDetail(activity, dramaObj, item.getIntValue("free_episodes"), false, (int) rawPlayTime);
                        } else {
                            ToastUtil.show("短剧数据加载失败，请稍后再试");
                        }
                    } else {
                        Intent i = new Intent(activity, PlayerActivity.class);
                        i.putExtra("vid", vid);
                        i.putExtra("mid", 0);
                        i.putExtra("play_nums", Math.max(0, num - 1));
                        i.putExtra("currentPlayTime", rawPlayTime);
                        activity.startActivity(i);
                    }
                }
                return;
            }
            case 2: {
                // action=2 — 金币不足提示
                JSONObject item = (JSONObject) comments;
                ChildrenListAdapter adapter = (ChildrenListAdapter) itemDeviceId;
                ChildrenListActivity activity = adapter.activity;
                // A missing coin_amount counts as 0 and so triggers the toast. At 10000 or more
                // the click has no effect.
                long coin = item.getLongValue("coin_amount");
                if (coin < 10000) {
                    ToastUtil.show("当前用户金币数量不足10000！");
                }
                return;
            }
            case 3: {
                // action=3 — 确认支付
                PopupDialog dialog = (PopupDialog) comments;
                MemberActivity memberActivity = (MemberActivity) itemDeviceId;
                int onSubmit = MemberActivity.DEFAULT_INDEX;
                // The dialog is dismissed before any check, so it closes even when one of the
                // toasts below follows.
                dialog.dismiss();
                // Payment goes ahead only once the activity's initialized flag is set. The toast
                // asks the user to accept the membership service agreement first.
                if (!memberActivity.initialized) {
                    ToastUtil.show("请先阅读并同意《会员服务协议》");
                    return;
                }
                // selectedItem is the plan stored by action 4. A plan without an id stops here
                // with a toast asking the user to pick one.
                Object kmItemId = memberActivity.selectedItem.get("id");
                if (kmItemId == null) {
                    ToastUtil.show("请选择套餐");
                    return;
                }
                JSONObject payParams = new JSONObject();
                payParams.put("id", kmItemId);
                payParams.put("pay_type", memberActivity.itemType);
                // Sends the plan id and pay_type to the "prv"/"pay" endpoint through
                // sendAfterSignatureCheck, and MemberPayCallback, built with flag 1, receives the
                // result.
                ApiClient.sendAfterSignatureCheck("prv", "pay", payParams, false, new MemberPayCallback(memberActivity, 1));
                return;
            }
            case 4: {
                // action=4 — 选套餐点击
                JSONObject item = (JSONObject) comments;
                MemberActivity memberActivity = (MemberActivity) itemDeviceId;
                // Pairs with action 3: it stores the chosen plan that the payment later reads,
                // then re-renders the plan list to show the choice.
                memberActivity.selectedItem = item;
                memberActivity.renderPayList();
                return;
            }
            case 5: {
                // action=5 — 详情页点击播放
                JSONObject item = (JSONObject) comments;
                // Uses the same routing as action 0, except that the activity itself is the
                // Context.
                ParticularsActivity particularsActivity = (ParticularsActivity) itemDeviceId;
                ParticularsActivity activity = particularsActivity;
                int type = ParticularsActivity.defaultTab;
                Object idObj = item.get("id");
                if (idObj != null) {
                    long id = idObj instanceof Number
                            ? ((Number) idObj).longValue()
                            : Long.parseLong(String.valueOf(idObj));
                    int shortdramaId = item.getIntValue("shortplay_id");
                    if (shortdramaId != 0) {
                        JSONObject obj = item.getJSONObject("DramaObj");
                        if (obj != null) {
                            PrefsStore.put("DramaObj", obj);
                            ShareUtils.openDramaDetail(activity, obj, item.getIntValue("free_episodes"), false, 0);
                        } else {
                            ToastUtil.show("短剧数据加载失败，请稍后再试");
                        }
                    } else {
                        Intent intent = new Intent(activity, PlayerActivity.class);
                        intent.putExtra("vid", id);
                        intent.putExtra("mid", 0);
                        activity.startActivity(intent);
                    }
                }
                return;
            }
            case 6: {
                // action=6 — 搜索历史项点击
                String word = (String) comments;
                SearchActivity searchActivity = (SearchActivity) itemDeviceId;
                // Fills the search box, puts the cursor after the last character and runs the
                // search with the same word. word must be non-null, or length() throws.
                searchActivity.searchInput.setText(word);
                searchActivity.searchInput.setSelection(word.length());
                searchActivity.startSearch(word);
                return;
            }
            case 7: {
                // action=7 — 搜索结果项点击
                JSONObject item = (JSONObject) comments;
                SearchResultAdapter searchResultAdapter = (SearchResultAdapter) itemDeviceId;
                Context activity = searchResultAdapter.activity;
                int REQ_MEMBER = SearchActivity.defaultCode;
                Object idObj = item.get("id");
                if (idObj != null) {
                    long id = idObj instanceof Number
                            ? ((Number) idObj).longValue()
                            : Long.parseLong(String.valueOf(idObj));
                    // Uses the same resume logic as action 1, but keyed only on id, with no vid or
                    // vl_id fallback and without setting ourFollowed.
                    long[] playRecord = ShareUtils.getVideoPlayTimeRecord(id);
                    long rawPlayTime = playRecord[0];
                    int num = (int) (playRecord[1] > 0 ? playRecord[1] : 1);
                    int shortplayId = item.getIntValue("shortplay_id");
                    if (shortplayId != 0) {
                        JSONObject dramaObj = item.getJSONObject("DramaObj");
                        if (dramaObj != null) {
                            if (num > 0) dramaObj.put("index", num);
                            PrefsStore.put("DramaObj", dramaObj);
                            ShareUtils.openDramaDetail(activity, dramaObj, item.getIntValue("free_episodes"), false, (int) rawPlayTime);
                        } else {
                            ToastUtil.show("短剧数据加载失败，请稍后再试");
                        }
                    } else {
                        Intent i = new Intent(activity, PlayerActivity.class);
                        i.putExtra("vid", id);
                        i.putExtra("mid", 0);
                        i.putExtra("play_nums", Math.max(0, num - 1));
                        i.putExtra("currentPlayTime", rawPlayTime);
                        activity.startActivity(i);
                    }
                }
                return;
            }
            case 8: {
                // action=8 — 复制链接
                String inviteLink = (String) comments;
                // A null or empty link does nothing and shows no toast.
                if (inviteLink != null && !inviteLink.isEmpty()) {
                    // "clipboard" is the value of Context.CLIPBOARD_SERVICE, and target must be a
                    // Context. The toast below still shows when the service comes back null.
                    ClipboardManager clipboard = (ClipboardManager) ((Context) itemDeviceId).getSystemService("clipboard");
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("link", inviteLink));
                    }
                    ToastUtil.show("链接已复制");
                }
                return;
            }
            case 9: {
                // action=9 — 下载二维码
                String[] qrCodes = (String[]) comments;
                Context context = (Context) itemDeviceId;
                int SAVE_CODE = WithdrawalActivity.DEFAULT_VALUE;
                // Only the first array entry is read, so the array must have at least one element.
                String qrUrl = qrCodes[0];
                if (TextUtils.isEmpty(qrUrl)) {
                    ToastUtil.show("二维码地址为空");
                    return;
                }
                try {
                    // Glide loads the image asynchronously as a bitmap into ImageSaveTarget. The
                    // catch covers only exceptions thrown while starting the request, not later
                    // load failures.
                    Glide.with(context).asBitmap().load(qrUrl).into(new ImageSaveTarget(context, 1));
                } catch (Exception e) {
                    ToastUtil.show("二维码下载失败");
                }
                return;
            }
            case 10: {
                // action=10 — 追剧列表点击
                JSONObject item = (JSONObject) comments;
                ChaseAdapter chaseAdapter = (ChaseAdapter) itemDeviceId;
                HomeVideoEventListener listener = chaseAdapter.clickCallback;
                if (listener != null) {
                    // Actions 10 and 12 forward to the same onItemSelected. The flag is true for
                    // the chase list and false for the episode list. A null callback makes the
                    // click a no-op.
                    listener.fragment.onItemSelected(item, true);
                }
                return;
            }
            case 11: {
                // action=11 — 分组头更多
                String categoryId = (String) comments;
                DramaGroupAdapter dramaGroupAdapter = (DramaGroupAdapter) itemDeviceId;
                HomeVideoEventListener listener = dramaGroupAdapter.groupCallback;
                if (listener != null) {
                    Fragment fragment = listener.fragment;
                    Intent intent = new Intent(fragment.getContext(), MoreDramaListActivity.class);
                    // The category id is sent under the extra key "date", which
                    // MoreDramaListActivity must read under that name.
                    intent.putExtra("date", categoryId);
                    fragment.startActivity(intent);
                }
                return;
            }
            case 12: {
                // action=12 — 剧集列表点击
                JSONObject item = (JSONObject) comments;
                EpisodeAdapter episodeAdapter = (EpisodeAdapter) itemDeviceId;
                HomeVideoEventListener listener = episodeAdapter.callback;
                if (listener != null) {
                    listener.fragment.onItemSelected(item, false);
                }
                return;
            }
            case 13: {
                // action=13 — MineFragment 轮播点击
                JSONObject banner = (JSONObject) comments;
                BannerPagerAdapter bannerPagerAdapter = (BannerPagerAdapter) itemDeviceId;
                MineFragment fragment = (MineFragment) bannerPagerAdapter.fragment;
                // nav_type 2 with a non-empty url opens a drama, nav_type 1 switches to a theater
                // category, and any other value does nothing.
                int mainType = banner.getIntValue("nav_type");
                String url = banner.getString("url");
                if (mainType == 2 && url != null && !url.isEmpty()) {
                    JSONObject typeObj = banner.getJSONObject("get_baner_type");
                    boolean jump = true;
                    // The click searches by name only when get_baner_type exists with a nonzero
                    // shortplay_id. Otherwise url is treated as a numeric video id.
                    if (typeObj == null || typeObj.getLongValue("shortplay_id") == 0L) {
                        jump = false;
                    }
                    if (jump) {
                        long shortplayId = typeObj.getLongValue("shortplay_id");
                        String dramaName = typeObj.getString("name");
                        JSONObject searchParams = new JSONObject();
                        // Searches the first page of 20 results with type 0, using the drama name
                        // or "" as the keyword. DramaListCallback2 handles the results with
                        // shortplayId and flag 0, where the theater variant passes 1.
                        searchParams.put("keyword", dramaName != null ? dramaName : "");
                        searchParams.put("type", 0);
                        searchParams.put("page", 1);
                        searchParams.put("limit", 20);
                        DialogUtil.search(searchParams, new DramaListCallback2(fragment, shortplayId, 0));
                    } else {
                        try {
                            // A non-numeric url is only logged, and no screen opens.
                            Intent i = new Intent(fragment.requireContext(), PlayerActivity.class);
                            i.putExtra("vid", Long.parseLong(url));
                            i.putExtra("mid", 0);
                            fragment.startActivity(i);
                        } catch (NumberFormatException e) {
                            Log.e("####", "轮播跳转 url 非法: " + url, e);
                        }
                    }
                } else if (mainType == 1) {
                    String typeId = banner.getString("category_type_id");
                    String subId = banner.getString("category_id");
                    // Both ids must be non-empty and the host must be MainActivity. The theater
                    // fragment is read from slot 1 of its fragments array.
                    if (typeId != null && !typeId.isEmpty() && subId != null && !subId.isEmpty()) {
                        android.app.Activity hostAct = fragment.getActivity();
                        if (hostAct instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) hostAct;
                            TheaterFragment theater = null;
                            Fragment theaterFrag = mainActivity.fragments[1];
                            if (theaterFrag instanceof TheaterFragment) {
                                theater = (TheaterFragment) theaterFrag;
                            }
                            if (!typeId.isEmpty() && !subId.isEmpty()) {
                                // 剧场页已加载分类时直接选中，否则记下待选分类
                                if (theater.initialized && !theater.types.isEmpty()) {
                                    theater.selectByIds(typeId, subId);
                                } else {
                                    theater.pendingId = typeId;
                                    theater.pendingSubId = subId;
                                }
                            }
                        }
                    }
                    // The tab switch goes through the static instanceRef and runs for every
                    // nav_type 1 banner, even when the ids were missing and no category was
                    // selected.
                    MainActivity mainActivity = (MainActivity) MainActivity.instanceRef.get();
                    if (mainActivity != null) {
                        mainActivity.selectTab(1);
                    }
                }
                return;
            }
            case 14: {
                // action=14 — TheaterFragment 轮播点击
                JSONObject banner = (JSONObject) comments;
                BannerPagerAdapter bannerPagerAdapter = (BannerPagerAdapter) itemDeviceId;
                TheaterFragment fragment = (TheaterFragment) bannerPagerAdapter.fragment;
                int mainType = banner.getIntValue("nav_type");
                String url = banner.getString("url");
                if (mainType == 2 && url != null && !url.isEmpty()) {
                    JSONObject typeObj = banner.getJSONObject("get_baner_type");
                    boolean jump = true;
                    if (typeObj == null || typeObj.getLongValue("shortplay_id") == 0L) {
                        jump = false;
                    }
                    if (jump) {
                        long shortplayId = typeObj.getLongValue("shortplay_id");
                        String dramaName = typeObj.getString("name");
                        JSONObject searchParams = new JSONObject();
                        searchParams.put("keyword", dramaName != null ? dramaName : "");
                        searchParams.put("type", 0);
                        searchParams.put("page", 1);
                        searchParams.put("limit", 20);
                        DialogUtil.search(searchParams, new DramaListCallback2(fragment, shortplayId, 1));
                    } else {
                        try {
                            // The theater variant opens the player through fragment.openPlayer
                            // instead of building an Intent.
                            fragment.openPlayer(0, Long.parseLong(url), 0L);
                        } catch (NumberFormatException e) {
                            Log.e("####", "轮播跳转 url 非法: " + url, e);
                        }
                    }
                } else if (mainType == 1) {
                    String typeId = banner.getString("category_type_id");
                    String subId = banner.getString("category_id");
                    // Only null is rejected here, so empty strings reach selectByIds. There is no
                    // tab switch because the fragment is already the theater.
                    if (typeId != null && subId != null) {
                        fragment.selectByIds(typeId, subId);
                    }
                }
                return;
            }
            default: {
                // 关闭弹窗后执行回调
                PopupDialog2 dialog = (PopupDialog2) itemDeviceId;
                DispatchRunnable runnable = (DispatchRunnable) comments;
                // The dialog is dismissed before the runnable runs, so the callback never runs
                // with the dialog still showing.
                dialog.dismiss();
                runnable.run();
            }
        }
    }
}
