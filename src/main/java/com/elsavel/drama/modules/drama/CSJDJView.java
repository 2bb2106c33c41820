/*
 * Embeds a short-drama player from the DJX SDK as a fragment inside this FrameLayout and relays
 * its playback, unlock and reward-ad events outward. The constructors build an inner host view
 * with a generated id. init() then builds the drama detail widget through initWidget() and adds
 * its fragment into that host, but only once setDramaObj has parsed a drama and
 * DJXSdk.isStartSuccess() is true, so setDramaObj and onActivityResume both lead into init(). For
 * an unlock, the SDK first calls unlockFlowStart, whose callback is kept until the host calls
 * onConfirm; showCustomAd then loads and shows a rewarded video using the ad id stored by
 * onConfirm. Most events are posted to Bus under "onevent", while single taps go to the
 * EventListener.
 */
package com.elsavel.drama.modules.drama;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.djx.DJXPlaySpeedScope;
import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.model.DJXUnlockModeType;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.elsavel.drama.core.event.Bus;

import java.util.HashMap;
import java.util.Map;

public class CSJDJView extends FrameLayout {
    /**
     * Receives the tap events sent through fireComponentEvent; the view holds only one listener,
     * and setEventListener replaces it.
     */
    public interface EventListener {
        void onEvent(final String eventName, final JSONObject detail);
    }

    /**
     * Both constructors cast the context to this type, so the view must be created with a
     * FragmentActivity context or construction throws ClassCastException; it is used for fragment
     * transactions, window flags and ad loading.
     */
    public FragmentActivity MainActivity;
    /**
     * Inner host view whose generated id is the container the widget fragment is added into.
     */
    private FrameLayout MainView;
    private static final String TAG = " QNRTPlayerView ";
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private EventListener eventListener;
    private DJXDrama drama;
    /**
     * Saved by unlockFlowStart and used by onConfirm; it stays null until the SDK starts an unlock
     * flow.
     */
    private IDJXDramaUnlockListener.UnlockCallback UnlockCallback;
    private IDJXDramaUnlockListener.CustomAdCallback CustomAdCallback;
    /**
     * Stays true once the widget has been built, and destroy does not reset it.
     */
    private boolean isInited = false;
    /**
     * Reset to false when an ad is requested and set from onRewardArrived; onSkippedVideo reads it
     * so that a skip after a valid reward does not report a failure.
     */
    private boolean mIsRewardArrived;
    private String mUserId;
    private String mExtra;
    /**
     * Ad code id for the rewarded video, taken from the chapterId argument of the latest
     * onConfirm.
     */
    private String mRewardVideoAdId;

    /**
     * Null until initWidget runs with a drama set; while it is null, setCurrentDramaIndex, seekTo
     * and setSpeedPlay do nothing.
     */
    private IDJXWidget dpWidget;
    public CSJDJView(@NonNull Context context) {
        super(context);
        // At construction drama is still null, so the init() reached through initComponentHostView
        // returns early and no widget is built yet.
        this.MainActivity = (FragmentActivity) context;
        FrameLayout hostView = initComponentHostView(context);
        this.addView(hostView);
    }

    /**
     * Used when the view is inflated from a layout; it performs the same steps as the
     * single-argument constructor.
     */
    public CSJDJView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.MainActivity = (FragmentActivity) context;
        FrameLayout hostView = initComponentHostView(context);
        this.addView(hostView);
    }

    private void init() {
        // The widget needs the drama, so without one init waits for setDramaObj.
        if (this.isInited || this.drama == null) {
            return;
        }
        // 确保widget已经初始化
        initWidget();
        // The fragment is placed in MainView by its generated id; commit() is asynchronous, so the
        // fragment attaches on a later pass of the main thread.
        if (this.dpWidget != null) {
            FragmentTransaction fragmentTransaction = this.MainActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(this.MainView.getId(), this.dpWidget.getFragment());
            fragmentTransaction.commit();
        }

        // Set after the first build with a drama, so a repeated call does not add the widget again.
        this.isInited = true;
    }

    private void initWidget() {
        // Builds the config with the specific unlock ad mode, the parsed drama's freeSet value,
        // and an unlock listener that runs the custom rewarded-ad flow.
        DJXDramaDetailConfig djxDramaDetailConfig = DJXDramaDetailConfig.obtain(
                DJXDramaUnlockAdMode.MODE_SPECIFIC,
                drama.freeSet,
                new IDJXDramaUnlockListener() {

                    @Override
                    public void showCustomAd(DJXDrama unlockDrama, CustomAdCallback callback) {
                        // Cleared before each ad, so the skip check below only reflects a reward
                        // granted by this ad.
                        setRewardArrived(CSJDJView.this, false);
                        // 创建广告位
                        AdSlot adSlot = new AdSlot.Builder()
                                .setCodeId(getRewardVideoAdId(CSJDJView.this))
                                .setAdLoadType(TTAdLoadType.PRELOAD)//标注此次广告请求为预加载
                                .setOrientation(TTAdConstant.VERTICAL)
                                .build();

                        // 创建TTAdNative对象
                        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(MainActivity);

// 加载广告
                        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                            @Override
                            public void onError(int code, String message) {
                                // On load failure the SDK's custom-ad callback is told first, and
                                // then the code and message are posted.
                                callback.onError();
                                JSONObject params = new JSONObject();
                                params.put("type", "onError");
                                params.put("errorCode", code);
                                params.put("errorMsg", message);
                                Log.e("#####", params.toJSONString());
                                Bus.post("onevent", params);
                            }


                            @Override
                            public void onRewardVideoCached() {
                            }

                            @Override
                            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                                // The interaction listener is attached before showRewardVideoAd
                                // below is called, so the show and reward callbacks all reach it.
                                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                                    @Override
                                    public void onAdShow() {
                                        callback.onShow("");
                                        JSONObject params = new JSONObject();
                                        params.put("type", "onAdShow");
                                        Log.e("#####", params.toJSONString());
                                        // The eCPM details are read from the mediation manager for
                                        // the ad that is being shown.
                                        MediationAdEcpmInfo ecpmInfo = ad.getMediationManager().getShowEcpm();
                                        params.put("Ecpm", ecpmInfo.getEcpm());
                                        params.put("sdkName", ecpmInfo.getSdkName());
                                        params.put("slotId", ecpmInfo.getSlotId());
                                        Bus.post("onevent", params);
                                    }

                                    @Override
                                    public void onAdVideoBarClick() {
                                        JSONObject params = new JSONObject();
                                        params.put("type", "onAdVideoBarClick");
                                        Log.e("#####", params.toJSONString());
                                        Bus.post("onevent", params);
                                    }

                                    @Override
                                    public void onAdClose() {
                                        MediationAdEcpmInfo ecpmInfo = ad.getMediationManager().getShowEcpm();
                                        JSONObject params = new JSONObject();
                                        params.put("type", "onAdClose");
                                        params.put("sdkName", ecpmInfo.getSdkName());
                                        params.put("slotId", ecpmInfo.getSlotId());
                                        Log.e("#####", params.toJSONString());
                                        Bus.post("onevent", params);
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                        JSONObject params = new JSONObject();
                                        params.put("type", "onVideoComplete");
                                        Log.e("#####", params.toJSONString());
                                        Bus.post("onevent", params);
                                    }

                                    @Override
                                    public void onVideoError() {
                                        JSONObject params = new JSONObject();
                                        params.put("type", "onVideoError");
                                        Log.e("#####", params.toJSONString());
                                        Bus.post("onevent", params);

                                    }

                                    @Override
                                    public void onRewardArrived(boolean rewardValid, int rewardType, Bundle extraInfo) {
                                        // The same reward validity is both stored on the view and
                                        // forwarded to the SDK, so onSkippedVideo can check it
                                        // later.
                                        DJXRewardAdResult adResult = new DJXRewardAdResult(rewardValid, null);
                                        setRewardArrived(CSJDJView.this, rewardValid);
                                        callback.onRewardVerify(adResult);
                                        JSONObject params = new JSONObject();
                                        params.put("type", "onRewardArrived");
                                        MediationAdEcpmInfo ecpmInfo = ad.getMediationManager().getShowEcpm();
                                        params.put("Ecpm", ecpmInfo.getEcpm());
                                        params.put("sdkName", ecpmInfo.getSdkName());
                                        params.put("requestId", ecpmInfo.getRequestId());
                                        // transId, errorCode and errorMsg are read from the extras
                                        // bundle; errorCode is cast to Integer, so the bundle must
                                        // hold an Integer or nothing under that key.
                                        params.put("transId", extraInfo.getString("transId"));
                                        params.put("slotId", ecpmInfo.getSlotId());
                                        params.put("isRewardValid", rewardValid);
                                        params.put("errorCode", (Integer) extraInfo.get("errorCode"));
                                        params.put("errorMsg", (String) extraInfo.get("errorMsg"));
                                        Log.e("#####", params.toJSONString());
                                        Bus.post("onevent", params);
                                    }

                                    // Left empty because the reward result is handled in
                                    // onRewardArrived.
                                    @Override
                                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        // A skip with no valid reward sends a failed result so the
                                        // unlock flow still gets an answer; if onRewardArrived
                                        // already reported true, no second result is sent.
                                        if (!isRewardArrived(CSJDJView.this))
                                            callback.onRewardVerify(new DJXRewardAdResult(false, null));

                                        JSONObject params = new JSONObject();
                                        params.put("type", "onSkippedVideo");
                                        Log.e("#####", params.toJSONString());
                                        Bus.post("onevent", params);
                                    }

                                });
                                // The ad is shown as soon as it loads.
                                ad.showRewardVideoAd(MainActivity);
                            }

                            @Override
                                public void onRewardVideoCached(TTRewardVideoAd cachedAd) {

                            }
                        });
                    }

                    @Override
                    public void unlockFlowStart(@NonNull DJXDrama djxDrama, @NonNull UnlockCallback callback, @NonNull Map<String, ?> map) {
                        // The unlock waits here until the host answers by calling onConfirm, which
                        // uses this saved callback.
                        setUnlockCallback(CSJDJView.this, callback);
                        JSONObject params = new JSONObject();
                        params.put("type", "unlockFlowStart");
                        Log.e("#####", params.toJSONString());
                        Bus.post("onevent", params);
                    }

                    @Override
                    public void unlockFlowEnd(@NonNull DJXDrama djxDrama,
                                              @NonNull UnlockErrorStatus unlockErrorStatus,
                                              @NonNull Map<String, ?> map) {
                        JSONObject params = new JSONObject();
                        params.put("type", "unlockFlowEnd");
                        // Each optional field is added only when present, so the posted object may
                        // hold just "type".
                        if (unlockErrorStatus != null)
                            params.put("errCode", unlockErrorStatus.toString());
                        if (map != null)
                            params.put("map", map);
                        Log.e("##### unlockFlowEnd", params.toJSONString());
                        Bus.post("onevent", params);
                    }



                }
                );

        djxDramaDetailConfig.infiniteScrollEnabled(true);


            // Forwards every playback callback as an "onevent" post that holds a "type" and the
            // SDK's map; each handler calls super first.
            djxDramaDetailConfig.listener(new IDJXDramaListener() {

                @Override
                public void onDJXPageChange(int index, Map<String, Object> map) {
                    super.onDJXPageChange(index, map);
                    JSONObject params = new JSONObject();
                    params.put("type", "onDJXPageChange");
                    params.put("map", map);
                    Log.e("##### onDJXPageChange", params.toJSONString());
                    Bus.post("onevent", params);
                }

                @Override
                public void onDJXVideoCompletion(Map<String, Object> map) {
                    super.onDJXVideoCompletion(map);
                    JSONObject params = new JSONObject();
                    params.put("type", "onDJXVideoCompletion");
                    params.put("map", map);
                    Bus.post("onevent", params);
                }

                @Override
                public void onDJXVideoContinue(Map<String, Object> map) {
                    super.onDJXVideoContinue(map);
                    JSONObject params = new JSONObject();
                    params.put("type", "onDJXVideoContinue");
                    params.put("map", map);
                    Log.e("##### Continue", params.toJSONString());
                    Bus.post("onevent", params);
                }

                @Override
                public void onDJXVideoPause(Map<String, Object> map) {
                    super.onDJXVideoPause(map);
                    JSONObject params = new JSONObject();
                    params.put("type", "onDJXVideoPause");
                    params.put("map", map);
                    Log.e("##### onDJXVideoPause", params.toJSONString());
                    Bus.post("onevent", params);
                }

                @Override
                public void onDJXVideoPlay(Map<String, Object> map) {
                    super.onDJXVideoPlay(map);
                    JSONObject params = new JSONObject();
                    params.put("type", "onDJXVideoPlay");
                    params.put("map", map);
                    Log.e("##### onDJXVideoPlay", params.toJSONString());
                    Bus.post("onevent", params);
                }

                @Override
                public void onDurationChange(long l) {
                    super.onDurationChange(l);
                    JSONObject params = new JSONObject();
                    params.put("type", "onDurationChange");
                    // The new duration is posted under the "map" key, the same key the other
                    // playback events use for their data.
                    params.put("map", l);
                    Bus.post("onevent", params);
                }
            });


        djxDramaDetailConfig.adListener(new DefaultAdListener());
        // Hides the player's built-in like, favorite, reward-dialog, back, top/bottom info and
        // more controls, while the cellular-data toast stays visible.
        djxDramaDetailConfig.hideLikeButton(true);
        djxDramaDetailConfig.hideFavorButton(true);
        djxDramaDetailConfig.hideRewardDialog(true);
        djxDramaDetailConfig.hideBack(true, null);
        djxDramaDetailConfig.hideTopInfo(true);
        djxDramaDetailConfig.hideBottomInfo(true);
        djxDramaDetailConfig.hideMore(true);

        djxDramaDetailConfig.hideCellularToast(false);

        //设置剧情介绍的顶部边距
        djxDramaDetailConfig.setScriptTipsTopMargin(-1);
        //设置脚本和版号文案的底部边距
        djxDramaDetailConfig.setIcpTipsBottomMargin(-1);

        djxDramaDetailConfig.setTopOffset(-1);
        djxDramaDetailConfig.setBottomOffset(8); //底部间距
        djxDramaDetailConfig.infiniteScrollEnabled(false);


        // Only create the widget when a drama is set
        if (this.drama != null) {
            // The widget opens at the parsed drama's id and index with a starting position of
            // zero, a fixed fromGid, and the drama-card entry source.
            this.dpWidget = DJXSdk.factory().createDramaDetail(
                    DJXWidgetDramaDetailParams.obtain(drama.id, drama.index, djxDramaDetailConfig)
                            .currentDuration(0)
                            .fromGid(String.valueOf(33333))
                            .from(DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_CARD)
            );
        }
    }

    /**
     * Removes the widget fragment and clears the keep-screen-on flag set in initComponentHostView.
     */
    public void destroy(){
        FragmentTransaction ft = MainActivity.getSupportFragmentManager().beginTransaction();
        if (dpWidget != null) {
            ft.remove(dpWidget.getFragment());
        }
        // commitAllowingStateLoss lets this run even after the activity has saved its state, where
        // commit() would throw IllegalStateException.
        ft.commitAllowingStateLoss();
        MainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // isInited and dpWidget are left unchanged.
        MainView.removeAllViews();
    }

    /**
     * Every call replaces MainView, builds a new tap-detecting host and tries init(); the
     * constructors add the returned view as this view's only child.
     */
    public FrameLayout initComponentHostView(@NonNull Context context) {
        this.MainView = new FrameLayout(context) {
            private final GestureDetector gestureDetector;

            {
                GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // 在这里处理单击事件
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("type", "videoSingleTap");
                        Map<String, Object> detail = new HashMap<>();
                        detail.put("detail",params);
                        fireComponentEvent("videoSingleTap", detail);
                        // 返回 true 表示事件已被处理
                        return true;
                    }
                };

                gestureDetector = new GestureDetector(context, gestureListener);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // The detector sees every event but its result is ignored, and normal dispatch
                // continues, so taps still reach the player fragment.
                gestureDetector.onTouchEvent(event);
                return super.dispatchTouchEvent(event);
            }
        };
        this.MainView.setBackgroundColor(Color.BLUE);
        // Keeps the screen on while the player exists; only destroy clears it.
        this.MainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A generated id is needed because the fragment transaction in init() finds its container
        // by id.
        this.MainView.setId(View.generateViewId());

        // 仅在DJXSdk确保已初始化后调用 init
        if (DJXSdk.isStartSuccess()) {
            // When the SDK has not started, no widget is built and isInited stays false; a later
            // setDramaObj or resume calls init() again.
            init();
        }
        return this.MainView;
    }

    public void onActivityPause() {

    }

    /**
     * Retries setup when the SDK started after the view or drama was set; once isInited is true,
     * this does nothing.
     */
    public void onActivityResume() {
        if (DJXSdk.isStartSuccess()) {
            init();
        }
    }

    public void onActivityDestroy() {

    }

    /**
     * The static accessors let the anonymous SDK listeners read and write this view's fields
     * through CSJDJView.this.
     */
    public static boolean isRewardArrived(CSJDJView view) {
        return view.mIsRewardArrived;
    }

    public static String getRewardVideoAdId(CSJDJView view) {
        return view.mRewardVideoAdId;
    }

    public static void setUnlockCallback(CSJDJView view, IDJXDramaUnlockListener.UnlockCallback unlockCallback) {
        view.UnlockCallback = unlockCallback;
    }

    public static void setRewardArrived(CSJDJView view, boolean value) {
        view.mIsRewardArrived = value;
    }

    /**
     * params should hold the payload under "detail"; without it, the listener gets an empty
     * JSONObject.
     */
    public static void fireVideoSingleTap(CSJDJView view, HashMap params) {
        view.fireComponentEvent("videoSingleTap", params);
    }

    /**
     * With no listener set, events are dropped. The detail may be a JSONObject (passed on as it
     * is), a Map (copied into a new JSONObject), or anything else (replaced by an empty one); for
     * example, a String detail arrives as {}.
     */
    private void fireComponentEvent(final String eventName, final Map<String, Object> map) {
        if (this.eventListener != null) {
            Object detail = map.get("detail");
            JSONObject params = (detail instanceof JSONObject) ?
                    (JSONObject) detail :
                    (detail instanceof Map) ?
                            new JSONObject((Map<String, Object>) detail) :
                            new JSONObject(); // 如果detail既不是JSONObject也不是Map，则创建一个空JSONObject

            this.eventListener.onEvent(eventName, params);
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * These three controls only forward to the widget; before it exists, calls do nothing.
     */
    public void setCurrentDramaIndex(int position) {
        if (dpWidget != null)
            dpWidget.setCurrentDramaIndex(position);
    }

    public void seekTo(long sec) {
        if (dpWidget != null)
            dpWidget.seekTo(sec);
    }

    public void setSpeedPlay(float f) {
        if (dpWidget != null)
        dpWidget.setSpeedPlay(f, DJXPlaySpeedScope.DJX_VIDEO_SPEED_SCOPE_DRAMA);
    }

    /**
     * A null or empty string is ignored. Each call replaces drama, but once init has run, the
     * widget is not rebuilt, so later dramas do not reach the player.
     */
    public void setDramaObj(String dramaObj) {
        if (dramaObj != null && !dramaObj.isEmpty()) {
            // 将 JSON 字符串转换为 DJXDrama 对象并赋值给成员变量
            this.drama = JSON.parseObject(dramaObj, DJXDrama.class);
            if (DJXSdk.isStartSuccess()) {
                init();
            }
        }
    }

    /**
     * Answers the pending unlock flow and stores the ad id that the next showCustomAd will load.
     * It needs unlockFlowStart to have run first; otherwise UnlockCallback is null and the call
     * throws NullPointerException.
     */
    public void onConfirm(Boolean isUnlock, Long dramaId, int rigeId, String chapterId, String userId, String ext) {
        Log.e("##### 穿山甲短剧 ", "解锁 id: " + dramaId + "  lockSet: " + rigeId + "  unlock: " + isUnlock);
        this.mRewardVideoAdId = chapterId;
        this.mUserId = userId;
        this.mExtra = ext;
        // The ad unlock method is used, with the default unlock type and isUnlock negated in its
        // slot; for example, isUnlock true passes false there.
        DJXDramaUnlockInfo djxDramaUnlockInfo = new DJXDramaUnlockInfo(dramaId, rigeId, DJXDramaUnlockMethod.METHOD_AD, false, "", !isUnlock, DJXUnlockModeType.UNLOCKTYPE_DEFAULT);
        UnlockCallback.onConfirm(djxDramaUnlockInfo);
    }
    /**
     * 申请权限回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 321 is handled, and results for any other code are ignored.
        switch (requestCode) {
            case 321: {
                boolean allLicensed = true;

                // Folds every result with AND, so one denied permission makes it false; an empty
                // grantResults array leaves it true and shows no toast.
                for (int i = 0; i < grantResults.length; i++) {
                    allLicensed = allLicensed && (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }

                if (requestCode == 321 && !allLicensed) {
                    // On a denial the user sees a toast and an "onNoPermission" event is posted to
                    // Bus.
                    Toast.makeText(MainActivity, "没有相关权限", Toast.LENGTH_LONG).show();

                    JSONObject params = new JSONObject();
                    params.put("type", "onNoPermission");
                    params.put("msg", "没有相机权限");
                    Bus.post("onevent", params);
                }
            }
        }
    }

}
