/*
 * Hosts one feed ad inside a Weex component's FrameLayout and reports every ad SDK callback to the
 * page's JS as a global "onevent" event. JS first calls reLoadFeedAd, which clears the current ad
 * and builds fresh listeners. If CSJADModule.preloadedFeedAdQueue holds an entry with the same id,
 * JS is told "onFeedAdLoad" at once; otherwise one ad is requested and stored in mTTFeedAd by the
 * load listener. JS then calls showFeedAd, which prefers a matching queued ad. It either renders
 * an express template, whose view is attached in onRenderSuccess, or builds a native view and
 * attaches it directly. mTTFeedAd, mMediaId and mType are shared by all callbacks, so showFeedAd
 * depends on an earlier reLoadFeedAd.
 */
package com.example.athree_CSJAD;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public class FeedView extends WXComponent<FrameLayout> {
    private static final String TAG = "###";
    /**
     * Used for SDK calls, dp/px conversions and the dislike dialog.
     */
    public FragmentActivity MainActivity;
    /**
     * Set by reLoadFeedAd and echoed as "type" in every event this component sends, including ones
     * fired later by SDK callbacks.
     */
    public String mType;
    /**
     * Ad slot code id used both for the SDK request and to match entries in the shared preload
     * queue.
     */
    public String mMediaId;
    private FrameLayout mFeedContainer;
    /**
     * Feed广告实例，持有它的引用，销毁广告时使用
     * */
    private TTFeedAd mTTFeedAd;
    /**
     * This listener and the two below are rebuilt by initListeners on every load, replacing the
     * previous instances.
     */
    private TTAdNative.FeedAdListener mFeedAdListener;
    //广告关联的Callback
    private MediationExpressRenderListener mExpressAdInteractionListener;
    private TTNativeAd.AdInteractionListener mAdInteractionListener;

    /**
     * The instance context is cast to FragmentActivity, so a Weex instance hosted by any other
     * context throws ClassCastException here.
     */
    public FeedView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        this.MainActivity = (FragmentActivity) instance.getContext();
    }

    public FeedView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    /**
     * The red background stays visible wherever the ad view does not cover the container.
     */
    @Override
    protected FrameLayout initComponentHostView(Context context) {
        mFeedContainer = new FrameLayout(context);
        mFeedContainer.setBackgroundColor(Color.RED);
        return mFeedContainer;
    }

    /**
     * Scans entries in queue order and returns true on the first whose "id" string equals
     * targetId; it only reads the queue and never removes anything, leaving that to showFeedAd.
     */
    private boolean containsAdFromQueueById(Queue<JSONObject> queue, String targetId) {
        if (queue.isEmpty()) {
            return false;
        }
        for (JSONObject jsonObject : queue) {
            String id = jsonObject.getString("id");
            if (id.equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The template width is the screen width in dp. The image size is the screen width in px by
     * 340 dp converted to px, for example 1080 by 1020 at density 3.
     */
    private void loadFeedAd(String id) {
        mMediaId = id;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mMediaId)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                //期望模板广告view的size,单位dp
                .setExpressViewAcceptedSize(UIUtils.getScreenWidthDp(MainActivity), 0)
                //这个参数设置即可，不影响模板广告的size
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(MainActivity), UIUtils.dp2px(MainActivity, 340))
                .setAdCount(1)
                .build();
        TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(MainActivity.getApplicationContext());

        // Must run before the request below so mFeedAdListener is not null. It also creates the
        // render and interaction listeners that showFeedAd passes to the ad.
        initListeners();
        // On the queued path no request is made and mTTFeedAd stays null. JS gets the same
        // "onFeedAdLoad" event as a network load, but the ad is only taken from the queue when
        // showFeedAd runs.
        if (!CSJADModule.preloadedFeedAdQueue.isEmpty() &&
                containsAdFromQueueById(CSJADModule.preloadedFeedAdQueue, mMediaId)
        ) {
            Log.i(TAG, "feed 已有预加载好的广告");
            JSONObject jsonData = new JSONObject();
            jsonData.put("adType", "feed");
            jsonData.put("type", mType);
            jsonData.put("Callback", "FeedAdListener");
            jsonData.put("eventType", "onFeedAdLoad");
            sendJS(jsonData);
        } else {
            // The result arrives asynchronously in mFeedAdListener, as onFeedAdLoad or onError.
            mTTAdNative.loadFeedAd(adSlot, mFeedAdListener);
        }
    }
    /**
     * Runs on the UI thread when called from JS. mType is set first so events from this load carry
     * the new type. The old ad is destroyed before loading, so a late render of it cannot reuse
     * the container.
     */
    @JSMethod(uiThread = true)
    public void reLoadFeedAd(String id,String type){
        mType = type;
        destroyFeedAd();
        loadFeedAd(id);
    }
    /**
     * Safe to call repeatedly: nulling mTTFeedAd avoids a second destroy and makes showFeedAd stop
     * early until a new ad arrives. The container is cleared even when no ad is held.
     */
    private void destroyFeedAd() {
        if (mTTFeedAd != null) {
            // 释放资源
            mTTFeedAd.destroy();
            mTTFeedAd = null;
        }
        if (mFeedContainer != null) {
            mFeedContainer.removeAllViews();
        }
    }

    /**
     * A queued ad with the current mMediaId takes priority over one loaded by the network
     * listener.
     */
    @JSMethod(uiThread = true)
    public void showFeedAd() {
        if (!CSJADModule.preloadedFeedAdQueue.isEmpty() &&
                containsAdFromQueueById(CSJADModule.preloadedFeedAdQueue, mMediaId)) {
            // The loop stops at the first match, so only that queued entry is removed and becomes
            // mTTFeedAd; an ad loaded earlier is destroyed first.
            Iterator<JSONObject> iterator = CSJADModule.preloadedFeedAdQueue.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonObject = iterator.next();
                if (jsonObject.getString("id").equals(mMediaId)) {
                    destroyFeedAd();
                    mTTFeedAd = jsonObject.getObject("ad", TTFeedAd.class);
                    iterator.remove();
                    Log.i(TAG, "展示预加载好的广告");
                    break;
                }
            }
        }
        // Reached when no queued match exists and no load has completed; only a log line is
        // written and no event is sent to JS.
        if (mTTFeedAd == null) {
            Log.i("#####", "请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }
        //使用默认模板中默认dislike弹出样式
        mTTFeedAd.uploadDislikeEvent("mediation_dislike_event");
        // A new dislike callback is created on each show; its events go to JS through sendJS.
        mTTFeedAd.setDislikeCallback(MainActivity, getDislikeCallback());

        // With no mediation manager the method ends silently: nothing is rendered and no event is
        // sent.
        MediationNativeManager mMediationManager = mTTFeedAd.getMediationManager();
        if (mMediationManager != null) {
            // Express ads render asynchronously and are attached in onRenderSuccess. Non-express
            // ads get a view built synchronously that reports through mAdInteractionListener.
            if (mMediationManager.isExpress()) {
                mTTFeedAd.setExpressRenderListener(mExpressAdInteractionListener);

                mTTFeedAd.render();
            } else {
                View clView = FeedAdUtils.getFeedAdFromFeedInfo(mTTFeedAd, MainActivity, null, mAdInteractionListener);
                if (clView != null) {
                    // A View that still has a parent cannot be added to another ViewGroup, so it
                    // is detached before the container is emptied and refilled.
                    UIUtils.removeFromParent(clView);
                    mFeedContainer.removeAllViews();
                    mFeedContainer.addView(clView);
                }
            }
        }
    }
    private TTAdDislike.DislikeInteractionCallback getDislikeCallback() {
        return new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "DislikeCallback");
                jsonData.put("eventType", "onShow");
                sendJS(jsonData);
            }

            // The SDK's position, reason text and enforce flag are forwarded unchanged as
            // "position", "value" and "enforce".
            @Override
            public void onSelected(int i, String s, boolean b) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "DislikeCallback");
                jsonData.put("eventType", "onSelected");

                jsonData.put("position", i);
                jsonData.put("value", s);
                jsonData.put("enforce", b);

                sendJS(jsonData);

            }

            @Override
            public void onCancel() {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "DislikeCallback");
                jsonData.put("eventType", "onCancel");

                sendJS(jsonData);

            }
        };
    }

    /**
     * Every callback built here reads mType, mMediaId and mTTFeedAd when it fires, not when it is
     * created, so a later reLoadFeedAd changes what these callbacks report.
     */
    private void initListeners() {
        // 加载配置广告
        mFeedAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "FeedAdListener");
                jsonData.put("eventType", "onError");

                jsonData.put("errorCode", errorCode);
                jsonData.put("errorMsg", errorMsg);


                sendJS(jsonData);
            }

            // Only the first ad is kept, matching setAdCount(1); any previous ad is destroyed
            // first. An empty or null list is only logged, so JS receives neither a load nor an
            // error event.
            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (list != null && !list.isEmpty()) {
                    Log.i(TAG, "fedd 展示加载好的广告");
                    destroyFeedAd();
                    mTTFeedAd = list.get(0);
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("adType", "feed");
                    jsonData.put("type", mType);
                    jsonData.put("Callback", "FeedAdListener");
                    jsonData.put("eventType", "onFeedAdLoad");
                    sendJS(jsonData);

                } else {
                    Log.e("##### 信息流广告", "feed load success, but list is null");
                }
            }
        };
        // Express模板渲染回调
        mExpressAdInteractionListener = new MediationExpressRenderListener() {
            @Override
            public void onRenderFail(View view, String msg, int code) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "MediationExpressRenderListener");
                jsonData.put("eventType", "onRenderFail");

                jsonData.put("errorCode", code);
                jsonData.put("errorMsg", msg);

                sendJS(jsonData);
            }

            @Override
            public void onAdClick() {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "MediationExpressRenderListener");
                jsonData.put("eventType", "onAdClick");

                sendJS(jsonData);
            }

            // Calls CSJADModule.preloadFeedAdConfig with the current id and activity each time an
            // express ad is shown, before building the event.
            @Override
            public void onAdShow() {

                CSJADModule.preloadFeedAdConfig(mMediaId, MainActivity);
                // Supplies the ecpm, network name, request id and slot id sent below.
                MediationAdEcpmInfo abCpm = mTTFeedAd.getMediationManager().getShowEcpm();

                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "MediationExpressRenderListener");
                jsonData.put("eventType", "onAdShow");

                jsonData.put("Ecpm", abCpm.getEcpm());
                jsonData.put("adViewWidth", UIUtils.px2dip(MainActivity, mTTFeedAd.getAdViewWidth()));
                // Width and height are both converted from px to dp.
                int height = UIUtils.px2dip(MainActivity, mTTFeedAd.getAdViewHeight());
                jsonData.put("adViewHeight", height);
                jsonData.put("sdkName", abCpm.getSdkName());
                jsonData.put("requestId", abCpm.getRequestId());
                jsonData.put("slotId", abCpm.getSlotId());

                sendJS(jsonData);
            }

            // Positive SDK sizes are sent unchanged. If either is not positive, both are replaced
            // by fallbacks. For example, with a null view on a 1080 px wide screen at density 3,
            // width becomes 360 dp and height 0.8 × 360 = 288 dp.
            @Override
            public void onRenderSuccess(View view, float width, float height, boolean flag) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "MediationExpressRenderListener");
                jsonData.put("eventType", "onRenderSuccess");

                // 用于检查并处理潜在的问题
                if (width <= 0 || height <= 0) {
                    // Measuring with UNSPECIFIED lets the view report its preferred size; the px
                    // results are converted to dp, and only values that are still non-positive
                    // fall back below.
                    if (view != null) {
                        // 强制重新测量
                        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                        // 使用测量后的值
                        width = UIUtils.px2dip(MainActivity, view.getMeasuredWidth());
                        height = UIUtils.px2dip(MainActivity, view.getMeasuredHeight());

                        Log.w(TAG, "measured values: " + width + "x" + height);

                        if (width <= 0) {
                            width = UIUtils.px2dip(MainActivity, UIUtils.getScreenWidthInPx(MainActivity));
                        }

                        if (height <= 0) {
                            // Keeps the fallback height proportional to the width, at 4:5.
                            height = 0.8f * width;
                        }

                        Log.w(TAG, "Rendered, using measured values: " + width + "x" + height);

                    } else {

                        // 使用默认或替换值（一些默认宽度）
                        if (width <= 0) {
                            width = UIUtils.px2dip(MainActivity, UIUtils.getScreenWidthInPx(MainActivity));
                        }

                        if (height <= 0) {
                            height = 0.8f * width;
                        }

                        Log.w(TAG, "Rendered, using default values: " + width + "x" + height);
                    }
                }
                jsonData.put("adViewWidth", width);
                jsonData.put("adViewHeight", height);

                sendJS(jsonData);
                Log.i("### onRenderSuccess", "width=" + width + "height=" + height);
                // If the ad was destroyed before rendering finished, the size event is still sent
                // but no view is attached.
                if (mTTFeedAd != null) {
                    View feedView = mTTFeedAd.getAdView();
                    // Rounds the ad view's corners by clipping it to a rounded-rectangle outline.
                    feedView.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // Fifteen dp converted to px, for example 45 px at density 3.
                            float cornerRadius = 15 * view.getContext().getResources().getDisplayMetrics().density;
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
                        }
                    });
                    feedView.setClipToOutline(true);
                    UIUtils.removeFromParent(feedView);
                    mFeedContainer.removeAllViews();
                    mFeedContainer.addView(feedView);
                }
            }
        };

        // Passed only to the non-express path in showFeedAd, through FeedAdUtils.
        mAdInteractionListener = new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "AdInteractionListener");
                jsonData.put("eventType", "onAdClicked");

                sendJS(jsonData);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "AdInteractionListener");
                jsonData.put("eventType", "onAdCreativeClick");

                sendJS(jsonData);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("adType", "feed");
                jsonData.put("type", mType);
                jsonData.put("Callback", "AdInteractionListener");
                jsonData.put("eventType", "onAdShow");

                sendJS(jsonData);
            }
        };
    }

    /**
     * Every event carries "adType" "feed", "type", the SDK "Callback" name and "eventType", plus
     * any event-specific fields. Each is logged, then fired on the Weex instance as the global
     * event "onevent".
     */
    private void sendJS(JSONObject jsonData) {
        Log.e("##### 信息流广告", jsonData.toJSONString());
        getInstance().fireGlobalEventCallback("onevent", jsonData);
    }

    /**
     * Releases the ad and clears the container before the Weex component itself is torn down; the
     * shared preload queue is left untouched.
     */
    @Override
    public void destroy() {
        destroyFeedAd();
        super.destroy();
    }
}
