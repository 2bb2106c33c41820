/*
 * Wraps the DJX short-drama SDK in static methods that an outer module layer calls with a
 * ModuleCallback: setup through TTAdManagerHolder, SDK start, login and logout, drama queries,
 * likes, favourites, episode status and opening DramaDetailActivity. setContext sets the static
 * mContext and Mainactivity, and every method shares them: login's success path and openPlay
 * dereference Mainactivity, and keepScreenOn does nothing without it. Each SDK reply becomes a
 * fastjson JSONObject with type, msg and often data, which detailData passes to the callback.
 * Every SDK call needs DJXSdk.service() to be non-null: requestDrama retries on the main looper
 * while it is null, some methods report an error through requireService, and the rest call the
 * service directly.
 */
package com.elsavel.drama.modules.drama;

import app.permission.DeferredTask;
import api.request.DispatchTask;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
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
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.elsavel.drama.core.modules.ModuleCallback;
import com.elsavel.drama.modules.ad.TTAdManagerHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import json.JsonBuilder;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * 穿山甲(DJX)短剧SDK 的包装层。
 */
public final class CSJDJModule {

    private static final String TAG = "frpModule###";

    /**
     * Process-wide context shared by every static method; initCSJSDKConfig and login fall back to
     * it when they have no other context.
     */
    public static Context mContext;
    /**
     * Activity used for the UI thread, window flags, SharedPreferences and starting
     * DramaDetailActivity; only setContext sets it, and only when given an Activity, so it can be
     * null.
     */
    public static Activity Mainactivity;

    /**
     * Name of the SharedPreferences file where login's success path stores the uid under the key
     * uid.
     */
    static String sp_file = "csjdj_login_ouid";

    private CSJDJModule() {}

    /**
     * Always replaces mContext but replaces Mainactivity only for an Activity, so a later call
     * with an application context keeps the earlier Activity.
     */
    public static void setContext(Context context) {
        mContext = context;
        if (context instanceof Activity) {
            Mainactivity = (Activity) context;
        }
    }

    public void onActivityDestroy() {
        Log.e("####", "onActivityDestroy");
    }

    public void onActivityStart() {
    }

    public void onActivityStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 321) {
            for (int grantResult : grantResults) {
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * True only when fine location is granted; Mainactivity is dereferenced directly, so it must
     * be non-null here.
     */
    private boolean hasAllPermissions() {
        return (PERMISSION_GRANTED == Mainactivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * Uses the stored mContext; when that is null, initCSJSDKConfig logs and returns without
     * setting anything up.
     */
    public static void initCSJSDK() {
        initCSJSDKConfig(mContext);
    }

    /**
     * 初始化 SDK 配置
     *
     * @param context 为 null 时使用 mContext，实际只使用其 applicationContext
     */
    public static void initCSJSDKConfig(Context context) {
        Log.e("##### 初始化 穿山甲短剧", "00000");
        // Any context is reduced to its application context, which lives as long as the process,
        // so no Activity is held by the SDK.
        Context applicationContext;
        if (context != null) {
            applicationContext = context.getApplicationContext();
        } else {
            applicationContext = mContext != null ? mContext.getApplicationContext() : null;
        }
        if (applicationContext == null) {
            Log.e("##### 初始化 穿山甲短剧", "context 为 null，无法初始化");
            return;
        }

        // A final copy is needed because applicationContext is assigned in two branches, so the
        // lambda cannot capture it.
        final Context appCtx = applicationContext;
        // DJXSdk.init runs only inside this Runnable, so TTAdManagerHolder.ensureStarted decides
        // when it happens; code that reads DJXSdk.service() right after this call cannot assume
        // init has already run.
        TTAdManagerHolder.ensureStarted(applicationContext, () -> {
            String configFileName = "SDK_Setting_5631786.json";
            DJXSdk.init(
                    appCtx,
                    configFileName,
                    new DJXSdkConfig.Builder().build());

            Log.e("##### 初始化 穿山甲短剧", "DJXSdk.init 完成, isStartSuccess=" + DJXSdk.isStartSuccess());
        }, new DeferredTask(8));
    }

    // 开启屏幕常亮
    private static void keepScreenOn() {
        // Any Throwable from the window is swallowed, so callers never fail because of this flag;
        // nothing in this class clears FLAG_KEEP_SCREEN_ON, so it stays set on that window.
        try {
            if (Mainactivity != null && Mainactivity.getWindow() != null) {
                Mainactivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 获取穿山甲的隐私配置
     *
     * @return 穿山甲的隐私配置
     */
    private static TTCustomController getTTCustomController() {
        // Every override except userPrivacyConfig returns the TTCustomController default, so that
        // map is the only thing that differs from the base behaviour.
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
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public Map<String, Object> userPrivacyConfig() {
                // JsonBuilder.hashMapOf builds a raw HashMap from two key/value pairs and a third
                // key is added next; all three values are the string "0".
                HashMap map = JsonBuilder.hashMapOf("installUninstallListen", "0", "mipaddr", "0");
                map.put("wipaddr", "0");
                return map;
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // Both overrides return the MediationPrivacyConfig defaults unchanged.
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }
        };
    }

    /**************************************************************************************************/
    /*****************************短剧对外专用方法、callback返回、详情、展现相关*************************************/
    /**************************************************************************************************/

    //登录
    public static void login(String uid, ModuleCallback callback) {
        // Any Throwable raised while signing or calling login is logged and not rethrown; on that
        // path, as on the service-unavailable path, the callback is never invoked.
        try {
            if (DJXSdk.service() == null) {
                Log.e("####", "DJX service 未就绪，尝试补初始化");
                if (mContext != null) {
                    // The service is checked again after this call; if ensureStarted runs the init
                    // task later instead of right away, service() is still null and login returns.
                    initCSJSDKConfig(mContext);
                }
                if (DJXSdk.service() == null) {
                    Log.e("####", "DJX service 仍不可用，跳过短剧登录");
                    return;
                }
            }
            // The signature combines the secure key, a 16-character random seed, a Unix timestamp
            // in seconds and the single parameter ouid=uid; for example, 12,345 ms gives ts 12.
            String seed = random(16);
            long ts = System.currentTimeMillis() / 1000;
            String scKey = "YOUR_DJX_SECURE_KEY";
            Map<String, String> params = new HashMap<>();
            params.put("ouid", uid);

            String signature = DJXSdk.service().getSignString(scKey, seed, ts, params);

            DJXSdk.service().login(signature, new IDJXService.IDJXCallback<DJXUser>() {
                        @Override
                        public void onSuccess(DJXUser user, @Nullable DJXOthers others) {
                            // Needs Mainactivity to be non-null; apply updates the in-memory
                            // preferences at once and writes to disk asynchronously.
                            SharedPreferences sp = Mainactivity.getSharedPreferences(sp_file, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            String name = uid;
                            editor.putString("uid", name);
                            editor.apply();
                            JSONObject data = new JSONObject();
                            // Success passes the int 0 for type to JsonBuilder.putIntAndString,
                            // while the error branch puts error.code, and callers tell the two
                            // apart by that field because isSuccess is false here.
                            JsonBuilder.putIntAndString(0, data, "type", "msg", "登录成功");
                            data.put("uid", uid);
                            detailData(callback, false, data);
                        }

                        @Override
                        public void onError(@NonNull DJXError error) {
                            JSONObject data = new JSONObject();
                            data.put("type", error.code);
                            // Unlike the other error replies, which pass error.msg alone, the
                            // login failure message puts fixed text before the SDK message.
                            data.put("msg", "登录失败" + error.msg);
                            detailData(callback, false, data);
                        }
                    }
            );
        } catch (Throwable t) {
            Log.e("####", "短剧登录异常", t);
        }
    }

    //登出
    public static void logout(ModuleCallback callback) {
        // DJXSdk.service() is called with no null check, so the SDK must already be started;
        // unlike login, there is no fallback init, and the callback receives only type and msg.
        DJXSdk.service().logout(new IDJXService.IDJXCallback<DJXUser>() {
            @Override
            public void onSuccess(DJXUser user, @Nullable DJXOthers others) {
                JSONObject data = new JSONObject();
                JsonBuilder.putIntAndString(0, data, "type", "msg", "登出成功");
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }

    /**
     * Both branches hand the same object to the callback, so the outcome is carried only in the
     * JSON fields; a null callback returns before logging, and object must be non-null because
     * toJSONString runs before invoke.
     */
    public static void detailData(ModuleCallback callback, boolean isSuccess, JSONObject object) {
        if (callback == null) {
            return;
        }
        Log.e("#####", object.toJSONString() + " ");
        if (isSuccess) {
            callback.invoke(object);
        } else {
            callback.invoke(object);
        }
    }

    //打开短剧详情页
    public static void openPlay(JSONObject dramaBuild) {
        // Sets keep-screen-on first, on the calling thread, before the activity start is posted.
        keepScreenOn();

        // Mainactivity must be non-null; the Intent is built and dramaBuild is serialised on the
        // UI thread, so a null dramaBuild fails there and not in the caller.
        Mainactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Mainactivity, DramaDetailActivity.class);

                // The drama is passed as a JSON string under outerDrama, with the long extra
                // from_gid beside it; the receiving activity must read them under these keys with
                // matching types.
                intent.putExtra("outerDrama", dramaBuild.toJSONString());
                intent.putExtra("from_gid", 2605L);

                Mainactivity.startActivity(intent);
            }
        });
    }

    //获得所有短剧
    public static void requestAllDrama(int page, int size, Boolean style, ModuleCallback callback) {
        keepScreenOn();

        // There is no service null check here; page, size and style go to the SDK unchanged, and
        // convertToJSONArray converts a successful list item by item.
        DJXSdk.service().requestAllDrama(page, size, style, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> dramaList, @Nullable DJXOthers others) {
                JSONArray jsonArray = convertToJSONArray(dramaList);
                JSONObject data = new JSONObject();
                JsonBuilder.putIntAndString(0, data, "type", "msg", "获取成功");
                data.put("data", jsonArray);
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }

    //获得 智能推荐短剧
    public static void requestAllDramaByRecommend(int page, int size, ModuleCallback callback) {
        keepScreenOn();

        // Gives the same reply shape as requestAllDrama: type, msg and a data array on success;
        // error.code and error.msg on failure.
        DJXSdk.service().requestAllDramaByRecommend(page, size, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> dramaList, @Nullable DJXOthers others) {
                JSONArray jsonArray = convertToJSONArray(dramaList);
                JSONObject data = new JSONObject();
                JsonBuilder.putIntAndString(0, data, "type", "msg", "获取成功");
                data.put("data", jsonArray);
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }

    // 延迟重试时调用，重试次数加一
    public static void requestDramaNextAttempt(List<Long> ids, ModuleCallback callback, int attempt) {
        // The only place attempt is increased; requestDrama starts at 0, so attempt counts the
        // retries that have been scheduled.
        requestDramaWithRetry(ids, callback, attempt + 1);
    }

    /**
     * DispatchTask 类型 5 延迟 500ms 后调用：进行下一次 requestDrama 尝试。
     */
    public static void notifyResult(List<Long> ids, ModuleCallback callback, int attempt) {
        // Forwards the attempt value unchanged; the increase happens in requestDramaNextAttempt.
        requestDramaNextAttempt(ids, callback, attempt);
    }

    public static void requestDrama(List<Long> ids, ModuleCallback callback) {
        keepScreenOn();
        Log.e("##### 短剧 requestDrama", "ids=" + ids);

        // Starts the retry chain at attempt 0; keepScreenOn and the log run once per request, not
        // on each retry.
        requestDramaWithRetry(ids, callback, 0);
    }

    private static void requestDramaWithRetry(List<Long> ids, ModuleCallback callback, int attempt) {
        IDJXService service = DJXSdk.service();
        // A null service is treated as the SDK not having started yet, so the request is posted
        // again rather than failed at once.
        if (service == null) {
            Log.e("##### 短剧 requestDrama", "DJX service=null（未启动完成），重试 attempt=" + attempt);
            // Gives up at attempt 20 with the same error shape as requireService. If each retry
            // comes back through notifyResult with attempt increased by one, attempts 0 to 19 each
            // wait 500 ms, so the caller hears back after about 20 × 500 ms = 10 s.
            if (attempt >= 20) {
                JSONObject data = new JSONObject();
                data.put("type", -1);
                data.put("msg", "短剧SDK未启动");
                data.put("data", new JSONArray());
                detailData(callback, false, data);
                return;
            }
            // Posted on the main looper whatever thread called, so every later attempt starts on
            // the main thread.
            new Handler(Looper.getMainLooper()).postDelayed(new DispatchTask(
                    ids, callback, attempt, 5), 500L);
            return;
        }

        // The request goes to the service instance that this attempt found non-null.
        service.requestDrama(ids, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> dramaList, @Nullable DJXOthers others) {
                JSONArray jsonArray = convertToJSONArray(dramaList);
                Log.e("##### 短剧 requestDrama", "onSuccess size=" + jsonArray.size());
                JSONObject data = new JSONObject();
                JsonBuilder.putIntAndString(0, data, "type", "msg", "获取成功");
                data.put("data", jsonArray);
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                Log.e("##### 短剧 requestDrama", "onError code=" + error.code + " msg=" + error.msg);
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }


    //获得短剧分类列表
    public static void requestDramaCategoryList(ModuleCallback callback) {
        keepScreenOn();

        // When requireService returns null it has already sent the error to the callback, so
        // returning here avoids a second reply.
        IDJXService service = requireService(callback);
        if (service == null) return;
        service.requestDramaCategoryList(new IDJXService.IDJXCallback<List<String>>() {

            @Override
            public void onSuccess(List<String> categoryList, @Nullable DJXOthers others) {
                JSONArray jsonArray = new JSONArray();
                // Category names are copied as plain strings; a null categoryList would throw
                // inside addAll.
                jsonArray.addAll(categoryList);
                JSONObject data = new JSONObject();
                JsonBuilder.putIntAndString(0, data, "type", "msg", "获取成功");
                data.put("data", jsonArray);
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }


    //获取分类下短剧列表
    public static void requestDramaByCategory(String categoryName, int page, int size, int sort,
                                              ModuleCallback callback) {
        keepScreenOn();

        IDJXService service = requireService(callback);
        if (service == null) return;
        // categoryName, page, size and sort go to the SDK unchanged; the reply has the same shape
        // as requestAllDrama.
        service.requestDramaByCategory(categoryName, page, size, sort, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> dramaList, @Nullable DJXOthers others) {
                JSONArray jsonArray = convertToJSONArray(dramaList);
                JSONObject data = new JSONObject();
                JsonBuilder.putIntAndString(0, data, "type", "msg", "获取成功");
                data.put("data", jsonArray);
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }


    //短剧搜索结果
    public static void searchDrama(String keyword, boolean sort, int page, int size, ModuleCallback callback) {
        keepScreenOn();

        IDJXService service = requireService(callback);
        if (service == null) return;
        // keyword, sort, page and size go to the SDK as given; the reply has the same shape as the
        // other list queries.
        service.searchDrama(keyword, sort, page, size, new IDJXService.IDJXCallback<List<? extends DJXDrama>>() {
            @Override
            public void onSuccess(List<? extends DJXDrama> dramaList, @Nullable DJXOthers others) {
                JSONArray jsonArray = convertToJSONArray(dramaList);
                JSONObject data = new JSONObject();
                JsonBuilder.putIntAndString(0, data, "type", "msg", "获取成功");
                data.put("data", jsonArray);
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }


    //点赞
    public static void likeEpisode(long dramaId, int episodeIndex, boolean isLike, ModuleCallback callback) {
        keepScreenOn();
        Log.e("##### 短剧 likeEpisode", "id=" + dramaId + " index=" + episodeIndex + " like=" + isLike);

        IDJXService service = requireService(callback);
        if (service == null) return;
        // The result object from the SDK is ignored; success carries only type and msg, with no
        // data field.
        service.likeEpisode(dramaId, episodeIndex, isLike, new IDJXService.IDJXCallback<Object>() {
            @Override
            public void onSuccess(Object data1, @Nullable DJXOthers others) {
                JSONObject data = new JSONObject();
                JsonBuilder.putIntAndString(0, data, "type", "msg", "操作成功");
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                Log.e("##### 短剧 likeEpisode", "onError code=" + error.code + " msg=" + error.msg);
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }


    //收藏
    public static void favorDrama(long dramaId, boolean isFav, ModuleCallback callback) {
        keepScreenOn();
        Log.e("##### 短剧 favorDrama", "id=" + dramaId + " favor=" + isFav);

        IDJXService service = requireService(callback);
        if (service == null) return;
        // The SDK call takes an extra int, passed here as 0; as with likeEpisode, success returns
        // only type and msg.
        service.favorDrama(dramaId, 0, isFav, new IDJXService.IDJXCallback<Object>() {
            @Override
            public void onSuccess(Object data1, @Nullable DJXOthers others) {
                JSONObject data = new JSONObject();
                JsonBuilder.putIntAndString(0, data, "type", "msg", "操作成功");
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                Log.e("##### 短剧 favorDrama", "onError code=" + error.code + " msg=" + error.msg);
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }


    //获取短剧剧集状态
    public static void getEpisodesStatus(long dramaId, int episodeIndex, ModuleCallback callback) {
        keepScreenOn();

        IDJXService service = requireService(callback);
        if (service == null) return;
        service.getEpisodesStatus(dramaId, episodeIndex, new IDJXService.IDJXCallback<List<DJXEpisodeStatus>>() {
            @Override
            public void onSuccess(List<DJXEpisodeStatus> statusList, @Nullable DJXOthers others) {
                JSONArray jsonArray = new JSONArray();
                // DJXEpisodeStatus objects are added as they are, not converted with JSON.toJSON,
                // so their JSON form is decided when fastjson serialises the array.
                jsonArray.addAll(statusList);
                // Unlike every other success reply, type is the string getEpisodesStatus here
                // rather than the int 0, so callers that check type for 0 must handle this reply
                // separately.
                JSONObject data = JsonBuilder.of("type", "getEpisodesStatus", "msg", "获取成功");
                data.put("data", jsonArray);
                detailData(callback, false, data);
            }

            @Override
            public void onError(@NonNull DJXError error) {
                JSONObject data = new JSONObject();
                data.put("type", error.code);
                data.put("msg", error.msg);
                detailData(callback, false, data);
            }
        });
    }

    //设置全局倍速播放
    public static void setGlobalSpeedPlay(float playSpeed) {
        // Calls the service directly, so the SDK must already be started; the speed is passed
        // along without any check.
        DJXSdk.service().setGlobalSpeedPlay(playSpeed);
    }

    //启动穿山甲短剧SDK
    public static void startDJXSdk() {
        Log.e("##### 初始化 穿山甲短剧 成功", "1111111");
        // The listener only logs, so callers learn nothing about start success or failure from
        // this method.
        DJXSdk.start(new DJXSdk.StartListener() {
            @Override
            public void onStartComplete(boolean isSuccess, String message, DJXError error) {
                Log.e("##### DJXSdk.start", "isSuccess=" + isSuccess + " message=" + message
                        + " error=" + (error == null ? null : error.msg)
                        + " isStartSuccess=" + DJXSdk.isStartSuccess());
            }
        });
    }

    /**************************************************************************************************/
    /*****************************短剧对外专用方法、callback返回、详情、展现相关*************************************/
    /**************************************************************************************************/


    public static JSONArray convertToJSONArray(List<? extends DJXDrama> dramaList) {
        // Keeps list order, and each DJXDrama becomes fastjson's JSON form of its bean properties;
        // an empty list gives an empty array and a null list throws.
        JSONArray dramaArray = new JSONArray();
        for (DJXDrama drama : dramaList) {
            Object dramaJSON = JSON.toJSON(drama);
            dramaArray.add(dramaJSON);
        }
        return dramaArray;
    }

    public static String random(int length) {
        // 62 characters: 26 lowercase letters, 26 uppercase letters and 10 digits, matching the
        // bound passed to nextInt below.
        String allChar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(62) returns 0 to 61, so every index is valid; for length 16 this gives 62^16
            // possible seeds, about 95 bits, and a length of 0 or less returns an empty string.
            int number = random.nextInt(62);
            sb.append(allChar.charAt(number));
        }
        return sb.toString();
    }


    //bitmap 装换为base64
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting; JPEG keeps no alpha channel, so
                // transparency is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still
                // works after close, and closing again in finally has no effect.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // NO_WRAP puts the Base64 text on one line with no line breaks; a null bitmap
                // skips this block and returns null.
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

    /* 当前时间晚于给定时间时返回 1，否则返回 0；解析失败返回 1
     * @param day  给定时间，格式 yyyy-MM-dd HH:mm:ss
     * */
    private int TimeCompare(String day) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe; it
        // parses in the device's default time zone and is lenient by default, so an out-of-range
        // field such as month 13 rolls over rather than failing.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            date = df.parse(day);
            // diff is in milliseconds: equal instants give 0 and return 0, while a time 1 ms in
            // the past gives diff 1 and returns 1.
            long diff = curDate.getTime() - date.getTime();
            if (diff > 0) {
                Log.w("ddd", "ddddddd");
                return 1;
            }
            Log.w("2ddd", "2ddddddd");
            return 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 获取 SDK service；SDK 未启动时回调错误信息并返回 null。
     */
    private static IDJXService requireService(ModuleCallback callback) {
        // The failure reply uses type -1 and an empty data array, the same as
        // requestDramaWithRetry's give-up reply, and the method returns null so the caller stops.
        IDJXService service = DJXSdk.service();
        if (service == null) {
            JSONObject data = new JSONObject();
            data.put("type", -1);
            data.put("msg", "短剧SDK未启动");
            data.put("data", new JSONArray());
            detailData(callback, false, data);
        }
        return service;
    }
}
