/*
 * Routes the results of network requests back to the screens that made them. Each handler carries
 * a kind number and the owning object, and both onSuccess and onError switch on kind and cast
 * owner to the screen type that kind expects. A kind number names the same screen in both methods,
 * so a handler built with kind 4 must be given a DramaPlayerActivity and kind 7 a WalletActivity.
 * A mismatched pair fails with ClassCastException when the callback arrives. Results update views,
 * shared preferences or activity fields directly, and some kinds also start or finish activities.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elsavel.drama.MainActivity;
import com.elsavel.drama.modules.drama.CSJDJModule;
import com.elsavel.drama.ui.AdolescentOpenActivity;
import com.elsavel.drama.ui.AgreementActivity;
import com.elsavel.drama.ui.BindParentActivity;
import com.elsavel.drama.ui.CSJPlotDetailsActivity;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.MoreDramaListActivity;
import com.elsavel.drama.ui.OpinionActivity;
import com.elsavel.drama.ui.WalletActivity;

import java.util.ArrayList;

import app.callback.ActionCallback;
import app.callback3.WelfareDataCallback;
import app.permission.ToastUtil;
import app.util3.PrefsStore;
import app.util.ValueHelper;
import app.util2.ShareUtils;

/**
 * 按 kind 分派的接口回调，owner 为发起请求的对象。
 */
public final class ApiResponseHandler implements api.request.ResultCallback {
    /**
     * Selects the branch in onSuccess and onError; values 0 to 7 have their own success branch,
     * and any other value stores a share link.
     */
    public final int kind;
    /**
     * The object that made the request; each branch casts it to a different type, so its type must
     * agree with kind.
     */
    public final Object owner;

    public ApiResponseHandler(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onError(int code, String msg) {
        // Kinds 0, 2 and 6 show a toast, using the server text when it is non-empty and a fixed
        // fallback otherwise; kinds 3, 7 and all other values do nothing here.
        switch (kind) {
            case 0: { // 密码校验失败
                ToastUtil.show(TextUtils.isEmpty(msg) ? "密码校验失败" : msg);
                return;
            }
            case 1: { // 关闭提示
                ToastUtil.dismiss();
                return;
            }
            case 2: { // 绑定失败
                ToastUtil.show(TextUtils.isEmpty(msg) ? "绑定失败" : msg);
                return;
            }
            case 3: // 静默
                return;
            case 4: { // DJX播放器 我方详情拉取失败
                // ourDetailRequested is cleared here just as on the success path, so the flag is
                // false after any outcome; the play record then goes through
                // addPlayRecordFallback, the same call used when a success carries no usable data.
                DramaPlayerActivity act = (DramaPlayerActivity) owner;
                act.ourDetailRequested = false;
                Log.e("####", "DJX播放器 我方详情拉取失败 code=" + code + " msg=" + msg);
                act.addPlayRecordFallback();
                return;
            }
            case 5: // 空数据展示空视图
                // A failed list request ends in the same empty view as a successful response that
                // has no data array.
                MoreDramaListActivity act5 = (MoreDramaListActivity) owner;
                act5.emptyView.setVisibility(View.VISIBLE);
                return;
            case 6: { // 提交失败
                ToastUtil.show(TextUtils.isEmpty(msg) ? "提交失败" : msg);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onSuccess(int code, Object data) {
        // Every branch returns, so no kind falls through to the next.
        switch (kind) {
            case 0: { // 密码校验成功跳首页
                // The keep flag is reset in two places: inside the stored userInfo object, where
                // keep_password is also removed, and as a separate int preference, which is
                // written even when no userInfo is stored.
                JSONObject userInfoX = PrefsStore.getJSONObject(
                        "userInfo");
                if (userInfoX != null) {
                    userInfoX.put("is_keep", 0);
                    userInfoX.remove("keep_password");
                    PrefsStore.putJSONObject(
                            "userInfo", userInfoX);
                }
                PrefsStore.putInt("is_keep", 0);
                ShareUtils.startActivity(
                        (AdolescentOpenActivity) owner, MainActivity.class,
                        true);
                return;
            }
            case 1: { // 协议 html 加载
                AgreementActivity act = (AgreementActivity) owner;
                ToastUtil.dismiss();
                // The body is loaded as HTML with no base URL; a payload that is not a String is
                // turned into text with String.valueOf, and a null payload leaves the WebView as
                // it was.
                if (data instanceof String) {
                    act.webView.loadDataWithBaseURL(null, (String) data,
                            "text/html", "utf-8", null);
                } else if (data != null) {
                    act.webView.loadDataWithBaseURL(null, String.valueOf(data),
                            "text/html", "utf-8", null);
                }
                return;
            }
            case 2: { // 绑定成功
                if (data instanceof JSONObject) {
                    // The server's msg is preferred for the toast, and the activity is finished
                    // whether or not the response is a JSONObject.
                    String msg = ((JSONObject) data).getString("msg");
                    ToastUtil.show(!TextUtils.isEmpty(msg) ? msg
                            : "绑定成功");
                } else {
                    ToastUtil.show("绑定成功");
                }
                ((BindParentActivity) owner).finish();
                return;
            }
            case 3: { // 大纲列表回调
                CSJPlotDetailsActivity act = (CSJPlotDetailsActivity) owner;
                ArrayList<JSONArray> relatedDramas = act.relatedDramas;
                if (data instanceof JSONArray) {
                    JSONArray outline = (JSONArray) data;
                    // The list is cleared only when an array arrives, so any other payload keeps
                    // the old entries. Only elements that are themselves arrays are kept:
                    // [[a],[b],"x"] gives two entries, and fetchRecommended receives [a].
                    relatedDramas.clear();
                    for (int i = 0; i < outline.size(); i++) {
                        Object chapter = outline.get(i);
                        if (chapter instanceof JSONArray) {
                            relatedDramas.add((JSONArray) chapter);
                        }
                    }
                    if (!relatedDramas.isEmpty()) {
                        act.fetchRecommended(relatedDramas.get(0));
                    }
                }
                return;
            }
            case 4: { // DJX播放器 我方详情就绪
                DramaPlayerActivity act = (DramaPlayerActivity) owner;
                ArrayList itemList = act.episodeList;
                // The request flag is cleared before the payload is inspected, so it ends false on
                // all three paths below.
                act.ourDetailRequested = false;
                if (data instanceof JSONObject) {
                    act.ourDrama = (JSONObject) data;
                    JSONArray video_data = act.ourDrama.getJSONArray("video_data");
                    itemList.clear();
                    if (video_data != null) {
                        // The loop body is empty; the index advances by the value that
                        // ValueHelper.addAndNext returns, and that call is also given episodeList.
                        for (int i = 0; i < video_data.size(); i = ValueHelper.addAndNext(video_data, i, itemList, i, 1)) {
                        }
                    }
                    Log.e("####",
                            "DJX播放器 我方详情就绪 vl_id=" + act.ourDrama.get("id")
                                    + " 集数=" + itemList.size() + " currentIndex="
                                    + act.currentIndex
                                    + " nums=" + act.ourDrama.get("nums"));
                    // 短剧总集数：详情字段 nums 大于 0 时采用
                    int realNums = act.ourDrama.getIntValue("nums");
                    // fastjson's getIntValue gives 0 for a missing nums, so fallbackUnlockCount
                    // changes only on a positive count. nums 80 sets it to 80, while a missing or
                    // 0 value keeps the earlier count.
                    if (realNums > 0) {
                        act.fallbackUnlockCount = realNums;
                    }
                    act.onDetailReady();
                } else if (data instanceof JSONArray) {
                    // 某些返回直接是集数组
                    JSONArray arr = (JSONArray) data;
                    // An empty JSONObject replaces ourDrama, so later lookups on it find no
                    // fields; fallbackUnlockCount is not touched in this form.
                    act.ourDrama = new JSONObject();
                    itemList.clear();
                    for (int i = 0; i < arr.size(); i = ValueHelper.addAndNext(arr, i, itemList, i, 1)) {
                    }
                    Log.e("####", "DJX播放器 我方详情(数组形态) 集数="
                            + itemList.size());
                    act.onDetailReady();
                } else {
                    // data 为空/异常：走 vl_id 兜底上报
                    Log.e("####", "DJX播放器 我方详情返回为空 data=" + data
                            + "，走 vl_id 兜底上报");
                    // episodeList is not cleared on this path, so episodes loaded earlier remain.
                    act.addPlayRecordFallback();
                }
                return;
            }
            case 5: { // 剧单列表 → CSJ批量详情补全
                MoreDramaListActivity act = (MoreDramaListActivity) owner;
                if (data instanceof JSONObject) {
                    // Any payload that is not a JSONObject with a data array falls through to the
                    // empty view below.
                    JSONArray dramaData = ((JSONObject) data).getJSONArray("data");
                    if (dramaData != null) {
                        int defaultValue = MoreDramaListActivity.DEFAULT_INDEX;
                        ArrayList<Long> csjIds = new ArrayList<>();
                        for (int i = 0; i < dramaData.size(); i++) {
                            JSONObject jo = dramaData.getJSONObject(i);
                            // Only items with a non-zero shortplay_id go into the detail lookup;
                            // ids 0 and 123 give the request list [123].
                            if (jo.getIntValue("shortplay_id") != 0) {
                                csjIds.add(jo.getLongValue("shortplay_id"));
                            }
                        }
                        if (csjIds.isEmpty()) {
                            // With nothing to look up, the server list is shown directly and no
                            // detail request is made.
                            act.showDramas(dramaData);
                        } else {
                            // Any Throwable from starting the lookup is logged and the list
                            // without details is shown, so the screen is not left blank.
                            try {
                                CSJDJModule.requestDrama(csjIds,
                                        new ActionCallback(6, act, dramaData));
                            } catch (Throwable t) {
                                Log.e("####", "更多剧单 requestDrama 失败", t);
                                act.showDramas(dramaData);
                            }
                        }
                        return;
                    }
                }
                act.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            case 6: { // 意见反馈提交成功
                // The owner cast comes before the payload check, so this kind needs an
                // OpinionActivity even when the payload is not an object.
                OpinionActivity opinionAct = (OpinionActivity) owner;
                if (data instanceof JSONObject) {
                    String msg = ((JSONObject) data).getString("msg");
                    ToastUtil.show(!TextUtils.isEmpty(msg) ? msg
                            : "提交成功");
                } else {
                    ToastUtil.show("提交成功");
                }
                // Both inputs are emptied before the screen closes.
                opinionAct.feedbackEdit.setText("");
                opinionAct.mobileEdit.setText("");
                opinionAct.finish();
                return;
            }
            case 7: { // 钱包数据
                // A payload that is not an object leaves the wallet views and extraData untouched;
                // missing numeric fields read as 0 through fastjson's value getters.
                if (data instanceof JSONObject) {
                    WalletActivity act = (WalletActivity) owner;
                    act.extraData = (JSONObject) data;
                    // tixian_money is formatted with moneyFormat and given a 元 suffix, while coin
                    // is shown as a plain long.
                    act.tvTotal.setText(act.moneyFormat.format(
                            act.extraData.getDoubleValue("tixian_money"))
                            + "元");
                    act.tvBalance.setText(String.valueOf(
                            act.extraData.getLongValue("coin")));
                    double money = act.extraData.getDoubleValue("money");
                    double currentIncome = act.extraData
                            .getDoubleValue("current_income");
                    double currentMoney = act.extraData
                            .getDoubleValue("current_money");
                    // The frozen amount is the sum of three fields: money 1.5, current_income 2
                    // and current_money 0.25 are formatted from 3.75.
                    act.tvFrozen.setText(act.moneyFormat
                            .format(money + currentIncome + currentMoney));
                    act.tvWithdrawn.setText(act.moneyFormat.format(
                            act.extraData.getDoubleValue("child_money")));
                }
                return;
            }
            default: { // 默认：保存分享链接
                // Any kind outside 0 to 7 lands here and treats owner as a WelfareDataCallback; a
                // response without shareUrl stores the null that getString returns.
                if (data instanceof JSONObject) {
                    WelfareDataCallback wf = (WelfareDataCallback) owner;
                    wf.fragment.shareData.put(
                            "shareUrl", ((JSONObject) data).getString("shareUrl"));
                }
                return;
            }
        }
    }

    private void showWarning(int i, String s) {
    }

    private void showNotice(int i, String s) {
    }

    private void showTip(int i, String s) {
    }
}
