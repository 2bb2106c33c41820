/*
 * Dispatches taps on the login screen by a fixed action code chosen when each listener is built.
 * Both sign-in branches, WeChat and phone, refuse to go on until the agreed flag on LoginActivity
 * is true. Only the checkbox branch flips that flag, and it also swaps the checkbox image to
 * match.
 */
package app.drama.listeners;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.permission.ToastUtil;
import app.util2.ShareUtils;

import com.elsavel.drama.ui.LoginActivity;
import com.elsavel.drama.ui.MobileLoginActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class LoginClickListener implements View.OnClickListener {

    /*
     * 登录主页面的点击事件分发：
     *   0 - 关闭页面
     *   1 - 切换协议同意勾选状态
     *   2 - 打开用户协议页
     *   3 - 打开隐私政策页
     *   4 - 微信登录
     *   其他 - 手机号登录
     */
    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity a = this.activity;
        int e = this.action;
        switch (e) {
            case 0:
                int defaultCode = LoginActivity.DEFAULT_CODE;
                a.finish();
                return;
            case 1:
                // The flag is toggled first, so the image chosen below reflects the new state.
                a.agreed = !a.agreed;
                ((ImageView) a.findViewById(2131363400))
                        .setImageResource(a.agreed ? 2131230863 : 2131231363);
                return;
            case 2:
                int defaultCode2 = LoginActivity.DEFAULT_CODE;
                a.openPage("user_agreement");
                return;
            case 3:
                int defaultCode3 = LoginActivity.DEFAULT_CODE;
                a.openPage("user_privacy");
                return;
            case 4:
                int defaultCode4 = LoginActivity.DEFAULT_CODE;
                if (!a.agreed) {
                    ToastUtil.show("请先阅读并同意《用户协议》和《隐私政策》");
                    return;
                }
                // The app is registered with the SDK before any request is sent.
                IWXAPI wx =
                        WXAPIFactory.createWXAPI(a, "YOUR_WECHAT_APP_ID", true);
                wx.registerApp("YOUR_WECHAT_APP_ID");
                // This check runs before the request is built, because without an installed client
                // sendReq has nowhere to deliver the auth request.
                if (!wx.isWXAppInstalled()) {
                    Log.e("####", "微信登录：客户端未安装");
                    ToastUtil.show("客户端未安装，请选择其他方式登录！");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for user-profile access; the state string comes back
                // unchanged in the auth response, so the response can be matched to this request.
                req.scope = "snsapi_userinfo";
                req.state = "lemon_drama";
                // sendReq only hands off the request; the auth result is not handled in this
                // method.
                wx.sendReq(req);
                return;
            default:
                int defaultCode5 = LoginActivity.DEFAULT_CODE;
                if (!a.agreed) {
                    ToastUtil.show("请先阅读并同意《用户协议》和《隐私政策》");
                    return;
                }
                ShareUtils.startActivity(a, MobileLoginActivity.class, false);
                return;
        }
    }
}
