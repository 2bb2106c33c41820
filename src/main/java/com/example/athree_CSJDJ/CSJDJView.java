/*
 * Hosts a short-drama player fragment from the DJX SDK inside a Weex component and relays the
 * SDK's unlock, ad and playback callbacks to JavaScript as global "onevent" events whose "type"
 * field names the callback. The constructor parses the DramaObj attribute into a drama. The host
 * view is created next, and init adds the player fragment once the SDK reports a successful start,
 * either at once or on a later activity resume. Unlocking is a round trip: the SDK's
 * unlockFlowStart stores a callback and notifies JS. JS answers through onConfirm, and
 * showCustomAd then loads and shows a rewarded video for the code id that onConfirm stored.
 */
package com.example.athree_CSJDJ;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Map;

public class CSJDJView extends WXComponent<FrameLayout> {
    private final static String TAG = " QNRTPlayerView ";

    private FrameLayout MainView;
    private static final String[] NEEDED_PERMISSIONS = {
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Taken from the Weex instance context, so that context must be a FragmentActivity. It serves
     * fragment transactions, window flags, ad loading and toasts.
     */
    public FragmentActivity MainActivity;


    /**
     * Set by init whether or not a widget was created, so later resumes never retry or add the
     * fragment a second time.
     */
    private boolean isInited = false;

    /**
     * Stays null until initWidget builds it from a non-null drama. The JS methods and destroy
     * check it before use.
     */
    private IDJXWidget dpWidget;
    private DJXDrama drama;

    public CSJDJView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        MainActivity = (FragmentActivity) instance.getContext();

        // 获取渲染数据
        String json = basicComponentData.getAttrs().get("DramaObj").toString();
        drama = JSON.parseObject(json, DJXDrama.class);
    }

    /**
     * Passes the component type through to the superclass. Unlike the other constructor, it reads
     * no DramaObj attribute and does not set MainActivity.
     */
    public CSJDJView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        MainView = new FrameLayout(context);
        MainView.setBackgroundColor(Color.BLUE);
        // 屏幕常亮
        MainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A generated id is needed because init adds the player fragment into this container by
        // its view id.
        MainView.setId(View.generateViewId());

        // If the SDK has not started, the host view is returned empty and init runs on a later
        // resume.
        if (DJXSdk.isStartSuccess()) {
            init();
        }
        return MainView;
    }

    /**
     * Builds the widget and commits a transaction that adds its fragment into MainView. The
     * isInited guard makes repeated calls from initComponentHostView and onActivityResume do this
     * at most once.
     */
    private void init(){

        if (isInited) {
            return;
        }

        initWidget();

        // 将短剧 Fragment 加入宿主视图
        if (dpWidget != null) {
            FragmentTransaction dp_fragmentTransaction = MainActivity.getSupportFragmentManager().beginTransaction();
            dp_fragmentTransaction.add(MainView.getId(), dpWidget.getFragment());
            dp_fragmentTransaction.commit();
        }
        isInited = true;
    }

    /**
     * Shared state for the unlock round trip. onConfirm writes the code id and user fields, and
     * showCustomAd reads mRewardVideoAdId. mIsRewardArrived is reset for each ad and checked when
     * the ad is skipped.
     */
    private IDJXDramaUnlockListener.CustomAdCallback CustomAdCallback;
    private String mRewardVideoAdId;
    private String mUserId;
    private String mExtra;
    private boolean mIsRewardArrived;
    /**
     * Stored by unlockFlowStart and used by onConfirm, so onConfirm must not be called before the
     * SDK has started an unlock flow.
     */
    private IDJXDramaUnlockListener.UnlockCallback UnlockCallback;

    /**
     * Called from JS after it receives the unlockFlowStart event. It stores the ad code id for the
     * next showCustomAd and hands the SDK an ad-method unlock for dramaId and lockSet, with unlock
     * passed negated in the sixth argument.
     */
    @JSMethod(uiThread = true)
    public void onConfirm(Boolean unlock, Long dramaId, int lockSet, String codeId, String userId, String extra){
        Log.e("##### 穿山甲短剧 ", "解锁 id: "+dramaId+"  lockSet: "+lockSet+ "  unlock: " + unlock);
        mRewardVideoAdId = codeId;
        mUserId = userId;
        mExtra = extra;
        DJXDramaUnlockInfo unlockInfo = new DJXDramaUnlockInfo(dramaId, lockSet, DJXDramaUnlockMethod.METHOD_AD, false, "",!unlock, DJXUnlockModeType.UNLOCKTYPE_DEFAULT);
        UnlockCallback.onConfirm(unlockInfo);
    }
    private void initWidget() {
        // 自定义短剧详情页配置
        DJXDramaDetailConfig config = DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_SPECIFIC, drama.freeSet, new IDJXDramaUnlockListener() {
            @Override
            public void unlockFlowStart(DJXDrama djxDrama, IDJXDramaUnlockListener.UnlockCallback unlockCallback, Map<String, ?> map) {
                // Kept so that onConfirm can answer this flow later. A newer flow replaces the
                // stored callback.
                UnlockCallback = unlockCallback;
                JSONObject data = new JSONObject();
                data.put("type", "unlockFlowStart");
                Log.e("#####", data.toJSONString());
                getInstance().fireGlobalEventCallback("onevent",data);
            }

            @Override
            public void unlockFlowEnd(DJXDrama djxDrama, IDJXDramaUnlockListener.UnlockErrorStatus unlockErrorStatus, Map<String, ?> map) {
                JSONObject data = new JSONObject();
                data.put("type", "unlockFlowEnd");
                // errCode and map are added only when present, so JS may receive an event that
                // carries only the type.
                if (unlockErrorStatus != null) {
                    data.put("errCode", unlockErrorStatus.toString());
                }
                if (map != null) {
                    data.put("map", map);
                }
                Log.e("##### unlockFlowEnd", data.toJSONString());
                getInstance().fireGlobalEventCallback("onevent",data);
            }

            @Override
            public void showCustomAd(DJXDrama drama, IDJXDramaUnlockListener.CustomAdCallback djxCustomAdCallback) {
                // Reset for each ad, so that a skip is judged only against a reward from this ad.
                mIsRewardArrived = false;
                AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mRewardVideoAdId)
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    // 竖屏
                    .setOrientation(1)
                    .build();
                TTAdManager mTTAdManager = TTAdSdk.getAdManager();
                // A new ad loader is created for each unlock, bound to the host activity.
                TTAdNative mTTAdNative = mTTAdManager.createAdNative(MainActivity);
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int i, String msg) {
                        // The SDK is told of the failure before JS is notified, so the unlock flow
                        // does not wait for an ad that never loaded.
                        djxCustomAdCallback.onError();
                        JSONObject data = new JSONObject();
                        data.put("type", "onError");
                        data.put("errorCode", i);
                        data.put("errorMsg", msg);
                        Log.e("#####", data.toJSONString());
                        getInstance().fireGlobalEventCallback("onevent",data);
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        // The interaction listener is attached before showRewardVideoAd, so no
                        // show or reward callbacks are missed.
                        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onSkippedVideo() {
                                // A skip counts as a failed verification only when no valid reward
                                // arrived. For example, if onRewardArrived reported true and the
                                // user then skips, the SDK receives only that one successful
                                // result.
                                if (!mIsRewardArrived) {
                                    DJXRewardAdResult result = new DJXRewardAdResult(false, null);
                                    djxCustomAdCallback.onRewardVerify(result);
                                }
                                JSONObject data = new JSONObject();
                                data.put("type", "onSkippedVideo");
                                Log.e("#####", data.toJSONString());
                                getInstance().fireGlobalEventCallback("onevent",data);
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                JSONObject data = new JSONObject();
                                data.put("type", "onAdVideoBarClick");
                                Log.e("#####", data.toJSONString());
                                getInstance().fireGlobalEventCallback("onevent",data);
                            }

                            @Override
                            public void onAdClose() {
                                // The mediation eCPM info supplies the network name and slot id
                                // that JS receives on close.
                                MediationAdEcpmInfo showEcpm = ttRewardVideoAd.getMediationManager().getShowEcpm();
                                JSONObject data = new JSONObject();
                                data.put("type", "onAdClose");
                                data.put("sdkName", showEcpm.getSdkName());
                                data.put("slotId", showEcpm.getSlotId());
                                Log.e("#####", data.toJSONString());
                                getInstance().fireGlobalEventCallback("onevent",data);
                            }

                            @Override
                            public void onAdShow() {
                                // The SDK is told that the ad is showing before the event reaches
                                // JS.
                                djxCustomAdCallback.onShow("");
                                JSONObject data = new JSONObject();
                                data.put("type", "onAdShow");
                                // This log line is written before the eCPM fields are added, so
                                // only the event sent to JS carries them.
                                Log.e("#####", data.toJSONString());
                                MediationAdEcpmInfo showEcpm = ttRewardVideoAd.getMediationManager().getShowEcpm();
                                data.put("Ecpm", showEcpm.getEcpm());
                                data.put("sdkName", showEcpm.getSdkName());
                                data.put("slotId", showEcpm.getSlotId());
                                getInstance().fireGlobalEventCallback("onevent",data);
                            }

                            @Override
                            public void onVideoComplete() {
                                JSONObject data = new JSONObject();
                                data.put("type", "onVideoComplete");
                                Log.e("#####", data.toJSONString());
                                getInstance().fireGlobalEventCallback("onevent",data);
                            }

                            @Override
                            public void onVideoError() {
                                JSONObject data = new JSONObject();
                                data.put("type", "onVideoError");
                                Log.e("#####", data.toJSONString());
                                getInstance().fireGlobalEventCallback("onevent",data);
                            }

                            @Override
                            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle bundle) {
                                // The verification result follows isRewardValid directly. Storing
                                // it lets a later skip know that a valid reward was already
                                // reported.
                                DJXRewardAdResult result = new DJXRewardAdResult(isRewardValid, null);
                                mIsRewardArrived = isRewardValid;
                                djxCustomAdCallback.onRewardVerify(result);
                                JSONObject data = new JSONObject();
                                data.put("type", "onRewardArrived");
                                MediationAdEcpmInfo showEcpm = ttRewardVideoAd.getMediationManager().getShowEcpm();
                                data.put("Ecpm", showEcpm.getEcpm());
                                data.put("sdkName", showEcpm.getSdkName());
                                data.put("requestId", showEcpm.getRequestId());
                                // transId comes from the reward bundle, and the SDK's own result
                                // is not affected by these reads.
                                data.put("transId", bundle.getString("transId"));
                                data.put("slotId", showEcpm.getSlotId());
                                data.put("isRewardValid", isRewardValid);
                                // The error code is cast to Integer and read with get, so a
                                // missing key is written as null rather than failing.
                                data.put("errorCode", (Integer)bundle.get("errorCode"));
                                data.put("errorMsg", (String)bundle.get("errorMsg"));
                                Log.e("#####", data.toJSONString());
                                getInstance().fireGlobalEventCallback("onevent",data);
                            }

                            @Override
                            public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                            }
                        });
                        ttRewardVideoAd.showRewardVideoAd(MainActivity);
                    }

                    @Override
                    public void onRewardVideoCached() {

                    }

                    @Override
                    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {

                    }
                });
            }
        });
        // 开启无限滑动短剧
        config.infiniteScrollEnabled(true);
        // Playback events are relayed after the default handling in each super call. The SDK's
        // data map is nested under the "map" key.
        config.listener(new IDJXDramaListener() {

            @Override
            public void onDJXPageChange(int position, Map<String, Object> data) {
                super.onDJXPageChange(position, data);
                JSONObject dt = new JSONObject();
                dt.put("type", "onDJXPageChange");
                dt.put("map", data);
                Log.e("##### onDJXPageChange", dt.toJSONString());
                getInstance().fireGlobalEventCallback("onevent",dt);
            }

            @Override
            public void onDJXVideoCompletion(Map<String, Object> data) {
                super.onDJXVideoCompletion(data);
                JSONObject dt = new JSONObject();
                dt.put("type", "onDJXVideoCompletion");
                dt.put("map", data);
                getInstance().fireGlobalEventCallback("onevent",dt);
            }

            @Override
            public void onDurationChange(long duration) {
                super.onDurationChange(duration);
                JSONObject dt = new JSONObject();
                dt.put("type", "onDurationChange");
                // Here "map" holds the duration number itself, not a map, so JS must read it
                // differently from the other playback events.
                dt.put("map", duration);
                getInstance().fireGlobalEventCallback("onevent",dt);
            }

            @Override
            public void onDJXVideoPause(Map<String, Object> data) {
                super.onDJXVideoPause(data);
                JSONObject dt = new JSONObject();
                dt.put("type", "onDJXVideoPause");
                dt.put("map", data);
                Log.e("##### onDJXVideoPause", dt.toJSONString());
                getInstance().fireGlobalEventCallback("onevent",dt);
            }

            @Override
            public void onDJXVideoContinue(Map<String, Object> data) {
                super.onDJXVideoContinue(data);
                JSONObject dt = new JSONObject();
                dt.put("type", "onDJXVideoContinue");
                dt.put("map", data);
                Log.e("##### Continue", dt.toJSONString());
                getInstance().fireGlobalEventCallback("onevent",dt);
            }

        });
        // 广告监听
        config.adListener(new DefaultAdListener());

        // 隐藏点赞按钮
        config.hideLikeButton(true);
        // 隐藏收藏按钮
        config.hideFavorButton(true);
        // 隐藏激励弹窗
        config.hideRewardDialog(true);
        // 隐藏返回按钮
        config.hideBack(true, null);
        // 隐藏视频上面剧名剧集名称等最上面信息
        config.hideTopInfo(true);
        // 隐藏视频下面简介标题等信息
        config.hideBottomInfo(true);
        // 隐藏更多按钮
        config.hideMore(true);
        // 不隐藏流量提示
        config.hideCellularToast(false);
        // 设置剧情提示上边距
        config.setScriptTipsTopMargin(-1);
        // 设置备案提示下边距
        config.setIcpTipsBottomMargin(-1);
        // 设置顶部偏移
        config.setTopOffset(-1);
        // 设置底部偏移
        config.setBottomOffset(-1);

        // This runs after the earlier infiniteScrollEnabled(true), so the last value this method
        // sets on config is false.
        config.infiniteScrollEnabled(false);

        // With no drama, dpWidget stays null, init adds no fragment, and the JS control methods do
        // nothing.
        if (drama != null) {
            // 创建Widget
            dpWidget = DJXSdk.factory().createDramaDetail(DJXWidgetDramaDetailParams.obtain(drama.id, drama.index, config)
                .currentDuration(0)
                .fromGid(String.valueOf(33333))
                .from(DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_CARD)
            );
        }
    }

    /**
     * Moves the player to another episode. It does nothing while no widget exists.
     */
    @JSMethod(uiThread = true)
    public void setCurrentDramaIndex(int position) {
        if (dpWidget != null) {
            dpWidget.setCurrentDramaIndex(position);;
        }
    }

    /**
     * Seeks the current episode. It does nothing before the widget is created.
     */
    @JSMethod(uiThread = true)
    public void seekTo(long pos) {
        if (dpWidget != null) {
            dpWidget.seekTo(pos);
        }
    }

    /**
     * All grant results are combined with AND, so a single denial fails the check, while an empty
     * result array counts as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isPermissionOK = true;
        for (int grantResult : grantResults) {
            isPermissionOK = isPermissionOK && (grantResult == PackageManager.PERMISSION_GRANTED);
        }

        // The toast and the onNoPermission event are raised only for request code 321 and only
        // when some permission was denied.
        if (requestCode == 321 && !isPermissionOK) {
            Toast.makeText(MainActivity, "没有相关权限", Toast.LENGTH_LONG).show();
            JSONObject data = new JSONObject();
            data.put("type", "onNoPermission");
            data.put("msg", "没有相机权限");
            getInstance().fireGlobalEventCallback("onevent",data);
        }
    }


    /**
     * Retries the setup when the SDK had not yet started as the host view was created. isInited
     * keeps this from repeating once setup has run.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (DJXSdk.isStartSuccess()) {
            init();
        }
    }

    /**
     * Passes the activity lifecycle through without touching the widget. Fragment removal happens
     * in destroy.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    /**
     * Undoes what init and initComponentHostView set up: it removes the player fragment, clears
     * the keep-screen-on flag and empties the container, then lets the superclass finish.
     */
    @Override
    public void destroy() {
        FragmentTransaction fragmentTransaction = MainActivity.getSupportFragmentManager().beginTransaction();
        if (dpWidget != null) {
            fragmentTransaction.remove(dpWidget.getFragment());
        }
        // commitAllowingStateLoss does not throw if the activity has already saved its state
        // during teardown. An empty transaction is committed when no widget was created.
        fragmentTransaction.commitAllowingStateLoss();
        MainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MainView.removeAllViews();
        super.destroy();
    }
}
