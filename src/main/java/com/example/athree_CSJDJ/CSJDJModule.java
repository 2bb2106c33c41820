/*
 * Bridges script calls from a Weex page to the DJXSdk short-drama service and the TTAdSdk ad SDK.
 * Each @JSMethod first stores the page's context in the static Mainactivity and mContext fields.
 * It then calls DJXSdk.service() and, in the success or error callback, builds a JSONObject with
 * "type" and "msg" (plus "data" for list results). detailData hands that object back to the script
 * callback. initCSJSDK is expected to run before the service calls: it initialises the ad SDK,
 * initialises DJXSdk, starts the ad SDK, and starts DJXSdk only once that start succeeds.
 */
package com.example.athree_CSJDJ;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.DJXSdkConfig;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXEpisodeStatus;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.model.DJXUser;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Weex module whose methods are called from script; results come back asynchronously through each
 * method's JSCallback, not through return values.
 */
public class CSJDJModule extends WXModule {
    private static final String TAG = "frpModule###";
    /**
     * Shared by every instance because it is static, and overwritten at the start of each script
     * call with the calling page's context cast to Activity. That cast requires the module to be
     * hosted in an Activity.
     */
    public static Activity Mainactivity;
    public static  Context mContext;
    /**
     * Name of the private SharedPreferences file where login stores the last successfully
     * logged-in uid under the key "uid".
     */
    static String sp_file = "csjdj_login_ouid";


    /**
     * Turns each drama object into fastjson's generic JSON form and keeps the list order, so the
     * script receives plain objects in the same order the SDK returned. An empty list gives an
     * empty array; the list itself must not be null.
     */
    public static JSONArray convertToJSONArray(List<? extends DJXDrama> dramaList) {
        JSONArray jsonArray = new JSONArray();
        for (DJXDrama drama : dramaList) {
            jsonArray.add(JSONObject.toJSON(drama));
        }
        return jsonArray;
    }




    /**
     * 随机字符串
     */
    public static String random(int length) {
        // Sixty-two allowed characters: lowercase letters, uppercase letters and digits.
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // SecureRandom draws each index uniformly from 0 to 61. For example, random(16) performs
        // 16 independent draws and returns a 16-character string. A length of 0 or less skips the
        // loop and returns an empty string.
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }


    /**
     * 登出
     */
    @JSMethod(uiThread = true)
    public void logout(final JSCallback callback) {
        // Refreshes the shared static context before the SDK call, so the success callbacks of
        // this and other methods use the latest page.
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());
        // Both outcomes call the script back exactly once. type 0 means success; on failure, type
        // carries the SDK error code and msg carries the SDK message.
        DJXSdk.service().logout(new IDJXService.IDJXCallback<DJXUser>() {
            @Override
            public void onSuccess(DJXUser djxUser, DJXOthers djxOthers) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", 0);
                mjsonObject.put("msg", "登出成功");
                detailData(callback, false, mjsonObject);
            }

            @Override
            public void onError(DJXError djxError) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", djxError.code);
                mjsonObject.put("msg", djxError.msg);
                detailData(callback, false, mjsonObject);
            }
        });
    }

    /**
     * 登入
     */
    @JSMethod(uiThread = true)
    public void login(String uid, final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());

        // Builds a signed login request: a fresh 16-character nonce and the current Unix time in
        // whole seconds. For example, 12,345 ms divides to 12 s. The nonce, timestamp and an extra
        // map holding the caller's uid as "ouid" are passed to getSignString together with the
        // secure key.
        String nonce = random(16);
        Long ts = System.currentTimeMillis() / 1000L;
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("ouid", uid);
        String sign = DJXSdk.service().getSignString("YOUR_DJX_SECURE_KEY", nonce, ts, extra);
        // The signed string is the only credential handed to login. The uid reaches the success
        // callback through the captured parameter.
        DJXSdk.service().login(sign, new IDJXService.IDJXCallback<DJXUser>() {
            @Override
            public void onSuccess(DJXUser djxUser, DJXOthers djxOthers) {
                //保存登录用户 uid
                Mainactivity.getSharedPreferences(sp_file, Context.MODE_PRIVATE).edit().putString("uid", uid).apply();


                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", 0);
                mjsonObject.put("msg", "登录成功");
                mjsonObject.put("uid", uid);
                detailData(callback, false, mjsonObject);
            }

            @Override
            public void onError(DJXError djxError) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", djxError.code);
                // On failure, the SDK message is appended to a fixed prefix, so the script sees a
                // combined string rather than the bare SDK message used by the other methods.
                mjsonObject.put("msg", "登录失败"+djxError.msg);
                detailData(callback, false, mjsonObject);
            }
        });
    }


    /**
     * 大厅推送
     * @param page
     * @param pageSize
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void requestAllDramaByRecommend(final int page, final int pageSize, final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());
        // Every request method adds the keep-screen-on flag to the page window; nothing in this
        // module clears it again.
        Mainactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // page and pageSize are passed through unchanged to the SDK. The success path serialises
        // the dramas with convertToJSONArray and answers type 0 with the array under "data".
        DJXSdk.service().requestAllDramaByRecommend(page, pageSize, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> djxDramaList, DJXOthers djxOthers) {


                JSONArray jsonArray = convertToJSONArray(djxDramaList);
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", 0);
                mjsonObject.put("msg", "获取成功");
                mjsonObject.put("data", jsonArray);
                detailData(callback, false, mjsonObject);

            }

            @Override
            public void onError(DJXError djxError) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", djxError.code);
                mjsonObject.put("msg", djxError.msg);
                detailData(callback, false, mjsonObject);
            }
        });
    }


    /**
     * 全剧单
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void requestAllDrama(int page, int pageSize, Boolean bindWithUser, final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());
        Mainactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // bindWithUser is passed to the SDK as given. It is a boxed Boolean here, while
        // searchDrama takes a primitive boolean.
        DJXSdk.service().requestAllDrama(page, pageSize, bindWithUser, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> djxDramaList, DJXOthers djxOthers) {


                JSONArray jsonArray = convertToJSONArray(djxDramaList);
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", 0);
                mjsonObject.put("msg", "获取成功");
                mjsonObject.put("data", jsonArray);
                detailData(callback, false, mjsonObject);

            }

            @Override
            public void onError(DJXError djxError) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", djxError.code);
                mjsonObject.put("msg", djxError.msg);
                detailData(callback, false, mjsonObject);
            }
        });
    }


    /**
     * 全剧分类
     */
    @JSMethod(uiThread = true)
    public void requestDramaByCategory(String category, int page, int pageSize, int sort, final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());
        Mainactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // category and sort are forwarded as-is; their accepted values are defined by the SDK, not
        // checked here.
        DJXSdk.service().requestDramaByCategory(category, page, pageSize, sort, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> djxDramaList, DJXOthers djxOthers) {


                JSONArray jsonArray = convertToJSONArray(djxDramaList);
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", 0);
                mjsonObject.put("msg", "获取成功");
                mjsonObject.put("data", jsonArray);
                detailData(callback, false, mjsonObject);

            }

            @Override
            public void onError(DJXError djxError) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", djxError.code);
                mjsonObject.put("msg", djxError.msg);
                detailData(callback, false, mjsonObject);
            }
        });
    }


    /**
     * 全剧搜索
     *
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void searchDrama(String key, boolean bindWithUser, int page, int pageSize, final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());
        Mainactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unlike requestAllDrama, the search keyword and bindWithUser come before page and
        // pageSize, matching the SDK signature of searchDrama.
        DJXSdk.service().searchDrama(key, bindWithUser, page, pageSize, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> djxDramaList, DJXOthers djxOthers) {


                JSONArray jsonArray = convertToJSONArray(djxDramaList);
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", 0);
                mjsonObject.put("msg", "获取成功");
                mjsonObject.put("data", jsonArray);
                detailData(callback, false, mjsonObject);

            }

            @Override
            public void onError(DJXError djxError) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", djxError.code);
                mjsonObject.put("msg", djxError.msg);
                detailData(callback, false, mjsonObject);
            }
        });
    }


    /**
     * 拉取指定剧集
     *
     * @param dramaIds
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void requestDrama(List<Long> dramaIds, final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());
        Mainactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Fetches the specific dramas whose ids the script passes in; the reply has the same shape
        // as the other list requests.
        DJXSdk.service().requestDrama(dramaIds, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> djxDramaList, DJXOthers djxOthers) {


                JSONArray jsonArray = convertToJSONArray(djxDramaList);
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", 0);
                mjsonObject.put("msg", "获取成功");
                mjsonObject.put("data", jsonArray);
                detailData(callback, false, mjsonObject);

            }

            @Override
            public void onError(DJXError djxError) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", djxError.code);
                mjsonObject.put("msg", djxError.msg);
                detailData(callback, false, mjsonObject);
            }
        });
    }


    /**
     * 获取短剧分类列表
     */
    @JSMethod(uiThread = true)
    public void requestDramaCategoryList(final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());
        Mainactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DJXSdk.service().requestDramaCategoryList(new IDJXService.IDJXCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> djxDramaList, DJXOthers djxOthers) {


                // Category names are plain strings, so they are copied straight into the array
                // without convertToJSONArray.
                JSONArray jsonArray = new JSONArray();
                jsonArray.addAll(djxDramaList);
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", 0);
                mjsonObject.put("msg", "获取成功");
                mjsonObject.put("data", jsonArray);
                detailData(callback, false, mjsonObject);

            }

            @Override
            public void onError(DJXError djxError) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", djxError.code);
                mjsonObject.put("msg", djxError.msg);
                detailData(callback, false, mjsonObject);
            }
        });
    }


    /**
     * 获取剧集状态
     */
    @JSMethod(uiThread = true)
    public void getEpisodesStatus(long dramaId, int episodesCount, final JSCallback callback) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());
        Mainactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // episodesCount is forwarded with dramaId to ask the SDK for a status per episode.
        DJXSdk.service().getEpisodesStatus(dramaId, episodesCount, new IDJXService.IDJXCallback<List<DJXEpisodeStatus>>() {
            @Override
            public void onSuccess(List<DJXEpisodeStatus> djxEpisodeStatusList, DJXOthers djxOthers) {


                JSONArray jsonArray = new JSONArray();
                // The status objects are added as-is, and fastjson serialises them when the
                // callback payload is converted for the script.
                jsonArray.addAll(djxEpisodeStatusList);
                JSONObject mjsonObject = new JSONObject();
                // Success here reports the string "getEpisodesStatus" as type instead of 0, while
                // errors still report the numeric SDK code. Script code must check both forms for
                // this call.
                mjsonObject.put("type", "getEpisodesStatus");
                mjsonObject.put("msg", "获取成功");
                mjsonObject.put("data", jsonArray);
                detailData(callback, false, mjsonObject);

            }

            @Override
            public void onError(DJXError djxError) {
                JSONObject mjsonObject = new JSONObject();
                mjsonObject.put("type", djxError.code);
                mjsonObject.put("msg", djxError.msg);
                detailData(callback, false, mjsonObject);
            }
        });
    }


    /**
     * 打开短剧播放页
     */
    @JSMethod(uiThread = true)
    public void openPlay(final JSONObject object) {
        mContext = mWXSDKInstance.getContext();
        Mainactivity = ((Activity) this.mWXSDKInstance.getContext());
        Mainactivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starting the detail screen is posted to the activity's UI thread. The script's drama
        // object is passed as a JSON string under "outerDrama", together with a fixed "from_gid"
        // extra, for DramaDetailActivity to read.
        Mainactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Mainactivity, DramaDetailActivity.class);
                intent.putExtra("outerDrama", object.toJSONString());
                intent.putExtra("from_gid", "2605");
                Mainactivity.startActivity(intent);
            }
        });
    }







    /**
     * 倍速播放
     * @param speed
     */
    @JSMethod(uiThread = true)
    public void setGlobalSpeedPlay(float speed) {
        // The speed value goes straight to the SDK as a global playback rate; nothing is returned
        // to the script.
        DJXSdk.service().setGlobalSpeedPlay(speed);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Lets the base module run its own handling before this module's request-code check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            for (int result : grantResults) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Returns true only when fine location permission is granted to the shared activity. That
     * field must already have been set by one of the script methods.
     */
    private boolean hasAllPermissions() {
        if (Mainactivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }


    /**
     * Returns null when the bitmap is null or when compression throws an IOException. Otherwise it
     * returns the JPEG at quality 100 as one Base64 line, because NO_WRAP leaves out line breaks.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // The bytes are read after close(); ByteArrayOutputStream still returns its buffer
                // then, so the encoding is unaffected.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Parses inputTime as "yyyy-MM-dd HH:mm:ss" in the device time zone and compares it with the
     * current clock. It returns 1 if now is later, and 0 if the input is now or in the future. For
     * example, "2000-01-01 00:00:00" gives a positive difference and returns 1.
     */
    private int TimeCompare(String inputTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date networkTime = new Date(System.currentTimeMillis());
            Date unlockTime = sdf.parse(inputTime);
            long diffMillies = networkTime.getTime() - unlockTime.getTime();
            if (diffMillies > 0) {
                Log.w("ddd", "ddddddd");
                return 1;
            } else {
                Log.w("2ddd", "2ddddddd");
                return 0;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, so input that cannot be parsed also yields 1.
        return 1;
    }



    /**
     * Central reply path for every script method. A null callback is ignored; otherwise the
     * payload is logged and delivered. With isKeepAlive true, invokeAndKeepAlive lets the same
     * callback be called again; every caller here passes false, so each callback fires once.
     */
    public static void detailData(JSCallback callback, boolean isKeepAlive, JSONObject json) {
        if (callback != null) {
            Log.e("#####", json.toJSONString() + " ");
            if (isKeepAlive) {
                callback.invokeAndKeepAlive(json);
            } else {
                callback.invoke(json);
            }
        }
    }





    @Override
    public void onActivityStart() {


    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
        Log.e("####", "onActivityDestroy");
    }


    /**
     * 穿山甲短剧sdk初始化
     */
    @JSMethod(uiThread = true)
    public void initCSJSDK() {
        // Uses the module's mUniSDKInstance context, not mWXSDKInstance, as the SDK initialisation
        // context.
        initCSJSDKConfig(mUniSDKInstance.getContext());
    }


    /**
     * 穿山甲短剧sdk初始化配置
     * @param mContext
     */
    public static void initCSJSDKConfig(Context mContext) {
        Log.e("##### 初始化 穿山甲短剧", "00000");
        // Theme value 1 and notifications enabled are fixed here and fed into the ad SDK builder
        // below.
        int titleBarTheme = 1;
        boolean allowShowNotify = true;
        // The ad SDK must be initialised before DJXSdk.init and before TTAdSdk.start. Mediation is
        // enabled and privacy behaviour comes from the custom controller below.
        TTAdSdk.init(mContext, new TTAdConfig.Builder()
                .appId("YOUR_CSJ_APP_ID")
                .appName("柠檬剧场")
                .titleBarTheme(titleBarTheme)//落地页主题
                .allowShowNotify(allowShowNotify) //是否允许sdk展示通知栏提示
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .supportMultiProcess(false)
                .useMediation(true)//是否使用穿山甲自己的聚合能力
                .customController(getTTCustomController())
                .build());
        // Loads the drama SDK settings from the named JSON config file with default builder
        // options. Service calls still need DJXSdk.start, which runs only in the success callback
        // below.
        DJXSdk.init(mContext, "SDK_Setting_5631786.json", new DJXSdkConfig.Builder().build());
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.e("##### 初始化 穿山甲短剧 成功", "1111111");

                // DJXSdk is started only after the ad SDK reports a successful start. If the ad
                // SDK fails, only the failure is logged and the drama SDK is never started.
                DJXSdk.start(null);
            }

            @Override
            public void fail(int code, String msg) {
                Log.e("##### 初始化 穿山甲短剧 失败", msg);
            }
        });

    }

    /**
     * 穿山甲短剧自定义
     */
    private static TTCustomController getTTCustomController() {
        // Every hook except userPrivacyConfig returns the TTCustomController default, so
        // device-data access follows the SDK's own defaults.
        return new TTCustomController() {
            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }


            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public Map<String, Object> userPrivacyConfig() {
                Map<String, Object> mMap = new HashMap<>();
                // The only privacy setting changed: the install/uninstall listening switch is set
                // to "0".
                mMap.put("installUninstallListen", "0");//安装卸载监听开关
                return mMap;
            }


            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }


            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // Both mediation privacy answers defer to the base class, so only the object
                // instance here is new.
                MediationPrivacyConfig mediationPrivacyConfig = new MediationPrivacyConfig() {

                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
                return mediationPrivacyConfig;
            }
        };
    }




}
