/*
 * One result callback whose kind picks both the owner's type and the handling. Kind 1 loads the
 * agreement whether the request succeeded or failed. Kind 2 feeds wallet pages into the owner's
 * list and adapter, and reissues the load when the tab changed while the request was in flight.
 * Kind 3 and all other kinds save user info only if the stored token still equals the one the
 * request was sent with. The home fragment is then initialised either way, while the mine fragment
 * redraws only after a successful save. owner is cast without a check, so it must match the kind.
 */
package app.callback;

import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.WalletActivity;
import com.elsavel.drama.ui.frag.HomeFragment;
import com.elsavel.drama.ui.frag.MineFragment;

import api.request.ResultCallback;
import app.drama.listeners.WalletRecordAdapter;
import app.util3.PrefsStore;

/**
 * 按 kind 分发的接口回调：
 *   1 AgreementActivity：公钥获取结束（成功或失败）后加载协议内容，arg 为协议 key；
 *   2 WalletActivity：钱包明细分页结果，arg 为请求的接口名（coinList / moneyRecord / childMoneyRecord）；
 *   3 HomeFragment：用户信息刷新，arg 为请求时的 token；
 *   4 MineFragment：用户信息刷新后重绘，arg 为请求时的 token。
 */
public final class ResponseDispatcher implements ResultCallback {
    public final Object owner;
    public final String arg;
    public final int kind;

    public ResponseDispatcher(Object owner, String arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void onSuccess(int code, Object data) {
        switch (kind) {
            case 1:
                loadAgreement();
                return;
            case 2:
                onWalletPage(data);
                return;
            case 3:
                // 首页：保存用户信息后登录短剧 SDK（同游客注册），再初始化首页（推荐流、金币球、广告配置）
                if (saveUserInfo(data)) CSJDJModule.login(((JSONObject) data).getString("invite"), null);
                HomeFragment.initFragmentState((HomeFragment) owner);
                return;
            default: {
                // 登录账号没变时才保存并重绘
                if (!saveUserInfo(data)) return;
                MineFragment fragment = (MineFragment) owner;
                // The field is replaced first; when the view is not ready, only the field changes
                // and no redraw happens.
                fragment.userInfo = (JSONObject) data;
                if (fragment.isViewReady()) {
                    fragment.updateUserUi();
                }
                return;
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        switch (kind) {
            case 1:
                // 公钥获取失败也照常加载协议
                loadAgreement();
                return;
            case 2: {
                WalletActivity activity = (WalletActivity) owner;
                activity.loading = false;
                // 切换页签后才失败的旧请求：改为加载当前页签（旧请求在途时切换未能发出请求）
                String current = activity.tabIndex == 2 ? "childMoneyRecord" : (activity.tabIndex == 1 ? "moneyRecord" : "coinList");
                // If the failed request still matches the current tab, or the page is closing,
                // only the empty view is refreshed.
                if (!current.equals(arg) && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.loadRecords();
                    return;
                }
                showWalletEmpty(activity);
                return;
            }
            case 3:
                // 用户信息拉取失败也照常初始化首页（同注册失败）
                HomeFragment.initFragmentState((HomeFragment) owner);
                return;
            default:
                Log.e("####", "用户信息刷新失败 code=" + code + " msg=" + msg);
                return;
        }
    }

    private void loadAgreement() {
        AgreementActivity activity = (AgreementActivity) owner;
        // A finishing or destroyed page skips the agreement load in both outcomes.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.loadAgreementHook(arg);
    }

    /**
     * 分页结果 {last_page, data:[...]}，也接受直接返回的数组（视为只有一页）。
     * 第 1 页替换列表，其后追加；到最后一页时显示“没有更多”脚注。
     */
    private void onWalletPage(Object data) {
        WalletActivity activity = (WalletActivity) owner;
        // The flag is cleared before the lifecycle check, so it never stays set after a reply,
        // even on a closing page.
        activity.loading = false;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        String current = activity.tabIndex == 2 ? "childMoneyRecord" : (activity.tabIndex == 1 ? "moneyRecord" : "coinList");
        // 切换页签后才返回的旧请求不再显示，改为加载当前页签（旧请求在途时切换未能发出请求）
        if (!current.equals(arg)) {
            activity.loadRecords();
            return;
        }
        JSONArray list = null;
        if (data instanceof JSONObject) {
            JSONObject page = (JSONObject) data;
            // A last_page of 0, or a missing one, gives pageNum 1.
            activity.pageNum = Math.max(1, page.getIntValue("last_page"));
            list = page.getJSONArray("data");
        } else if (data instanceof JSONArray) {
            // A bare array sets pageNum to the current page, so this page counts as the last one.
            activity.pageNum = activity.page;
            list = (JSONArray) data;
        }
        // Page 1 or below replaces the list; page 3, for example, appends to it.
        if (activity.page <= 1) {
            activity.records.clear();
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                activity.records.add(list.getJSONObject(i));
            }
        }
        WalletRecordAdapter adapter;
        if (activity.recyclerView.getAdapter() instanceof WalletRecordAdapter) {
            adapter = (WalletRecordAdapter) activity.recyclerView.getAdapter();
        } else {
            adapter = new WalletRecordAdapter(activity);
            activity.recyclerView.setAdapter(adapter);
        }
        // The end footer shows only when records exist and page is at least pageNum. With
        // last_page 3, page 2 gives false and page 3 gives true; an empty list never shows it.
        adapter.hasMore = !activity.records.isEmpty() && activity.page >= activity.pageNum;
        adapter.notifyDataSetChanged();
        showWalletEmpty(activity);
    }

    private static void showWalletEmpty(WalletActivity activity) {
        if (activity.tvEmpty != null) {
            activity.tvEmpty.setVisibility(activity.records.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 请求发出后 token 未变（没有退出或换号）时保存用户信息；返回是否保存。
     */
    private boolean saveUserInfo(Object data) {
        if (!(data instanceof JSONObject)) return false;
        String token = PrefsStore.getString("token", "");
        // A null or empty arg, or a token that changed after the request, means nothing is saved.
        if (arg == null || arg.isEmpty() || !arg.equals(token)) {
            Log.e("####", "用户信息返回时登录状态已变化，忽略");
            return false;
        }
        JSONObject info = (JSONObject) data;
        // The stored token fills in a missing token field, so the saved info always carries one.
        if (info.getString("token") == null) {
            info.put("token", token);
        }
        PrefsStore.saveLogin(token, info);
        return true;
    }
}
