/*
 * Bridges script calls from a UniModule to the AppLog attribution SDK. initAdSpark passes the
 * instance's context to initAdSparkConfig, which builds an InitConfig, registers an A/D Link
 * listener and a data observer, initialises BDConvert and AttributionHelper, and then starts
 * AppLog with that config. Every other exposed method puts its two string arguments into a
 * JSONObject under a bx_-prefixed key and a matching _userid key. It then reports that object
 * through AppLog.onEventV3 under one event name from CustomEventType. initAdSpark is the only path
 * here that runs AppLog.init; the event methods only call onEventV3, and nothing here enforces
 * that initAdSpark runs first.
 */
package com.example.adspark;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.alink.IALinkListener;
import com.bytedance.applog.attribution.AttributionHelper;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSparkModule extends UniModule {

    @JSMethod(uiThread = true)
    public void initAdSpark(){
        // The instance context must be an Activity, because initAdSparkConfig casts it to Activity
        // twice; any other Context throws ClassCastException there.
        initAdSparkConfig(mUniSDKInstance.getContext());
    }


    /**
     * For example, Register("1", "u9") sends {"bx_register":"1","bx_register_userid":"u9"} under
     * the event name CustomEventType.REGISTER.
     */
    @JSMethod(uiThread = true)
    public void Register(String register,String register_userid){
        // Keys are non-null literals and values are Strings, so put has no real cause to throw
        // here; a null argument makes put remove that key, so the payload simply lacks it.
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_register、bx_register_userid
            object.put("bx_register",register);
            object.put("bx_register_userid",register_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the try block whatever happened in it, so the event is sent with
        // whatever keys were added.
        AppLog.onEventV3(CustomEventType.REGISTER, object);
    }
    /**
     * Uses the same payload pattern as Register, with the bx_purchase keys and the PURCHASE event
     * name.
     */
    @JSMethod(uiThread = true)
    public void  purchaseEvent(String purchase,String purchase_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_purchase、bx_purchase_userid
            object.put("bx_purchase", purchase);
            object.put("bx_purchase_userid", purchase_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.PURCHASE, object);
    }
    /**
     * Uses the bx_keybehavior keys and sends under KEY_BEHAVIOR.
     */
    @JSMethod(uiThread = true)
    public void keyBehaviorEvent(String keybehavior,String keybehavior_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_keybehavior、bx_keybehavior_userid
            object.put("bx_keybehavior", keybehavior);
            object.put("bx_keybehavior_userid", keybehavior_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.KEY_BEHAVIOR, object);
    }
    /**
     * Static, so it reads no module state and can also be called from Java as
     * AdSparkModule.orderEvent; it sends the bx_order keys under ORDER.
     */
    @JSMethod(uiThread = true)
    public static void orderEvent(String order,String order_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_order、bx_order_userid
            object.put("bx_order", order);
            object.put("bx_order_userid", order_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.ORDER, object);
    }

    /**
     * Uses the bx_download keys and sends under DOWNLOAD.
     */
    @JSMethod(uiThread = true)
    public void downloadEvent(String download,String download_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_download、bx_download_userid
            object.put("bx_download", download);
            object.put("bx_download_userid", download_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.DOWNLOAD, object);
    }
    /**
     * Static like the methods after it; it sends the bx_deeplink keys under the DEEPLINK
     * constant's string.
     */
    @JSMethod(uiThread = true)
    public static void deeplinkEvent(String deeplink,String deeplink_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_deeplink、bx_deeplink_userid
            object.put("bx_deeplink", deeplink);
            object.put("bx_deeplink_userid", deeplink_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.DEEPLINK, object);
    }
    /**
     * Uses the bx_authorization keys and sends under AUTHORIZATION.
     */
    @JSMethod(uiThread = true)
    public static void authorizationEvent(String authorization,String authorization_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_authorization、bx_authorization_userid
            object.put("bx_authorization", authorization);
            object.put("bx_authorization_userid", authorization_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.AUTHORIZATION, object);
    }
    /**
     * The keys are lowercase bx_adpurchase even though the parameters are camel-cased; the event
     * goes under AD_PURCHASE.
     */
    @JSMethod(uiThread = true)
    public static void adPurchaseEvent(String adPurchase,String adPurchase_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_adpurchase、bx_adpurchase_userid
            object.put("bx_adpurchase", adPurchase);
            object.put("bx_adpurchase_userid", adPurchase_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.AD_PURCHASE, object);
    }
    /**
     * The event name is RETENTION_2D, so every call from this method is recorded as that one
     * retention event.
     */
    @JSMethod(uiThread = true)
    public static void retentionEvent(String retention,String retention_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_retention、bx_retention_userid
            object.put("bx_retention", retention);
            object.put("bx_retention_userid", retention_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.RETENTION_2D, object);
    }
    /**
     * Uses the bx_addtocart keys and sends under ADD_TO_CART.
     */
    @JSMethod(uiThread = true)
    public static void addToCartEvent(String addToCart,String addToCart_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_addtocart、bx_addtocart_userid
            object.put("bx_addtocart", addToCart);
            object.put("bx_addtocart_userid", addToCart_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.ADD_TO_CART, object);
    }
    /**
     * Uses the bx_formsubmit keys and sends under FORM_SUBMIT.
     */
    @JSMethod(uiThread = true)
    public static void formSubmitEvent(String formSubmit,String formSubmit_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_formsubmit、bx_formsubmit_userid
            object.put("bx_formsubmit", formSubmit);
            object.put("bx_formsubmit_userid", formSubmit_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.FORM_SUBMIT, object);
    }
    /**
     * The keys use underscores, as in bx_app_re_active_wake_up, unlike the camel-cased parameter
     * names; the event goes under APP_RE_ACTIVE_WAKE_UP.
     */
    @JSMethod(uiThread = true)
    public static void appReActiveWakeupEvent(String appReActiveWakeup,String appReActiveWakeup_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_app_re_active_wake_up、bx_app_re_active_wake_up_userid
            object.put("bx_app_re_active_wake_up",appReActiveWakeup);
            object.put("bx_app_re_active_wake_up_userid",appReActiveWakeup_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.APP_RE_ACTIVE_WAKE_UP, object);
    }
    /**
     * Uses the bx_custom_activition keys and sends under CUSTOM_ACTIVITION.
     */
    @JSMethod(uiThread = true)
    public static void customActivitionEvent(String customActivition,String customActivition_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_custom_activition、bx_custom_activition_userid
            object.put("bx_custom_activition", customActivition);
            object.put("bx_custom_activition_userid", customActivition_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.CUSTOM_ACTIVITION, object);
    }
    /**
     * Uses the bx_custom_register keys and sends under CUSTOM_REGISTER, a separate event name from
     * the one Register uses.
     */
    @JSMethod(uiThread = true)
    public static void customRegisterEvent(String customRegister,String customRegister_userid){
        JSONObject object = new JSONObject();
        try {
            //需要对接的参数
            // bx_custom_register、bx_custom_register_userid
            object.put("bx_custom_register", customRegister);
            object.put("bx_custom_register_userid", customRegister_userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(CustomEventType.CUSTOM_REGISTER, object);
    }

    /**
     * mContext must be an Activity, because both BDConvert.init and AppLog.init receive it cast to
     * Activity; a plain Context throws ClassCastException at the first cast, before AppLog is
     * started.
     */
    public static void initAdSparkConfig( Context mContext) {
        Log.e("##### 初始化 归因服务融合SDK","00000");
        InitConfig config = new InitConfig("YOUR_APP_ID", "adspark_juliang");
        config.setUriConfig(0);

        //是否加密
        AppLog.setEncryptAndCompress(true);
        //日志开关
        config.setLogEnable(true);
        // 注册自定义A/D Link参数的数据监听器
        AppLog.setALinkListener(new IALinkListener() {
            // All three A/D Link callbacks are empty, so link data, attribution data and
            // attribution failures are received and ignored.
            @Override
            public void onALinkData(Map<String, String> map, Exception e) {

            }

            @Override
            public void onAttributionData(Map<String, String> map, Exception e) {

            }

            @Override
            public void onAttributionFailedCallback(Exception e) {

            }
        });
        // 注册事件数据采集和诊断的监听器
        AppLog.addDataObserver(new IDataObserver() {
            // The data observer is added before AppLog.init runs, so it is already in place when
            // IDs and remote config arrive.
            @Override
            public void onIdLoaded(String did, String iid, String ssid) {

            }

            @Override
            public void onRemoteIdGet(boolean isNewUser, String ssids, String clientUDID, String openudid, String saas_ids, String clientids, String caids) {
                AppLog.getDid();
            }

            // Logs the full A/B grouping data each time the remote A/B config arrives.
            @Override
            public void onRemoteAbConfigGet(boolean isNewUser, JSONObject abSdkVersionData) {
                Log.i("---测试---返回全部进组信息", "" +abSdkVersionData.toString());
            }

            @Override
            public void onRemoteConfigGet(boolean isNewUser, JSONObject config) {

            }

            @Override
            public void onAbVidsChange(String abConfigVids, String abExposedVids) {
            }

        });
        // 决定何时激活启动
        config.setAutoStart(true);
        // 关闭自动埋点
        config.setAutoTrackEnabled(false);
        // 设置defferred deep link回调
        config.enableDeferredALink();

        // The config setters above, including auto start, disabled auto tracking and deferred A/D
        // Link, all run before this point; BDConvert and AttributionHelper are then set up before
        // AppLog itself.
        BDConvert.INSTANCE.init(mContext,(Activity) mContext);

        AttributionHelper.INSTANCE.init();


        // config is handed to AppLog only here, so any change to it has to be made above this
        // line.
        AppLog.init(mContext, config, (Activity) mContext);

        //设置header 信息
        AppLog.setHeaderInfo("csj_attribution",1);

    }

}
