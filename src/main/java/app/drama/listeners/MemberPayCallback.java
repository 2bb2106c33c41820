/*
 * Handles API results for the membership page in two modes fixed at construction. Mode 0 refills
 * payList on MemberActivity from a JSON array, preselects the first entry and re-renders; errors
 * in this mode are silent. Any other mode treats the result as an order for the pay method in
 * itemType. A value of 4 builds a WeChat PayReq from the returned parameters, 6 passes the order
 * string to an Alipay PayTask on a background thread, and any other value only shows a toast.
 */
package app.drama.listeners;

import android.text.TextUtils;
import android.util.Log;

import api.request.ResultCallback;

import app.permission.ToastUtil;
import app.callback.BackgroundTask;
import app.util.ValueHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.elsavel.drama.ui.MemberActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public final class MemberPayCallback implements ResultCallback {

    public final int mode;
    public final MemberActivity activity;

    public MemberPayCallback(MemberActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(int requestId, Object result) {
        switch (this.mode) {
            case 0:
                MemberActivity a = this.activity;
                ArrayList payList = a.payList;
                // A result that is not a JSONArray leaves the list and selection as they were and
                // skips rendering.
                if (result instanceof JSONArray) {
                    payList.clear();
                    JSONArray rawItems = (JSONArray) result;
                    // 逐项填充支付列表
                    for (int i = 0; i < rawItems.size(); i = ValueHelper.addAt(rawItems, i, payList, i, 1)) {
                    }
                    if (!payList.isEmpty()) {
                        // selectedItem is set only when the list is non-empty; an empty array
                        // keeps the previous selection.
                        a.selectedItem = (JSONObject) payList.get(0);
                    }
                    a.renderPayList();
                }
                return;
            default:
                if (result == null) {
                    ToastUtil.show("下单失败，请稍后重试");
                    return;
                }
                MemberActivity b = this.activity;
                int itemType = b.itemType;
                if (itemType == 4) {
                    try {
                        // Accepts either a parsed JSONObject or text; parsing malformed text
                        // throws and lands in the catch below, as do failures inside the SDK
                        // calls.
                        JSONObject params = result instanceof JSONObject
                                ? (JSONObject) result : JSON.parseObject(String.valueOf(result));
                        if (params == null) {
                            ToastUtil.show("微信支付参数为空");
                            return;
                        }
                        IWXAPI api = WXAPIFactory.createWXAPI(b, "YOUR_WECHAT_APP_ID", true);
                        api.registerApp("YOUR_WECHAT_APP_ID");
                        PayReq req = new PayReq();
                        // Each PayReq field is read from a lower-case key of the order response; a
                        // missing key leaves that field null.
                        req.appId = params.getString("appid");
                        req.partnerId = params.getString("partnerid");
                        req.prepayId = params.getString("prepayid");
                        req.packageValue = params.getString("package");
                        req.nonceStr = params.getString("noncestr");
                        req.timeStamp = params.getString("timestamp");
                        req.sign = params.getString("sign");
                        api.sendReq(req);
                    } catch (Exception e) {
                        Log.e("####", "拉起微信支付失败", e);
                        ToastUtil.show("拉起微信支付失败");
                    }
                } else if (itemType == 6) {
                    String orderStr = result instanceof String
                            ? (String) result : String.valueOf(result);
                    final PayTask task = new PayTask(b);
                    // The PayTask work runs on a new thread through BackgroundTask, off the main
                    // thread.
                    new Thread(new BackgroundTask(b, task, orderStr)).start();
                } else {
                    ToastUtil.show("不支持的支付方式");
                }
                return;
        }
    }

    @Override
    public final void onError(int requestId, String message) {
        switch (this.mode) {
            case 0:
                break;
            default:
                // An empty or null server message falls back to a generic order-failed text.
                ToastUtil.show(TextUtils.isEmpty(message) ? "下单失败" : message);
                break;
        }
    }
}
