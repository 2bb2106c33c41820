/*
 * Hosts one feed ad from the mediation SDK inside an inner FrameLayout and reports each load,
 * render, show, click and dislike step as a JSON object posted on the Bus under "onevent".
 * reLoadFeedAd stores the type and a new instance id, then loadFeedAd builds the ad slot and the
 * listeners. It then either reports onFeedAdLoad at once for an entry already in AdManager's
 * shared preload queue or asks the SDK to load. showFeedAd takes a matching queued ad if there is
 * one, attaches the dislike callback, and then renders either through the express listener or by
 * building a self-rendered view. The anonymous listeners read the current ad, container, type and
 * instance id through the static accessors, so loadFeedAd must have run before showFeedAd.
 */
package com.elsavel.drama.modules.ad;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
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
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import json.JsonBuilder;
import com.elsavel.drama.core.event.Bus;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class FeedAdView extends FrameLayout {
    private static final String TAG = "###";
    /**
     * The constructing Context is cast to FragmentActivity, so any other Context fails with
     * ClassCastException at construction; it is used for screen sizes, dp conversion, the dislike
     * dialog and preloading.
     */
    public FragmentActivity MainActivity;
    /**
     * Ad slot code id set by loadFeedAd; it is also the key compared with each queue entry's "id".
     */
    public String mMediaId;
    /**
     * Echoed as "type" in nearly every event so receivers can tell which view an event came from.
     */
    public String mType;
    /**
     * Inner frame created by initComponentHostView; after each successful render it holds the ad
     * view as its only child.
     */
    private FrameLayout mFeedContainer;
    private TTFeedAd mTTFeedAd;
    /**
     * New UUID for each reLoadFeedAd call, sent with onRenderSuccess, onAdShow and dislike
     * onSelected events.
     */
    private String mFeedInstanceId;
    /**
     * These three listeners stay null until initListeners runs from loadFeedAd.
     */
    private TTNativeAd.AdInteractionListener mAdInteractionListener;
    private MediationExpressRenderListener mExpressAdInteractionListener;
    private TTAdNative.FeedAdListener mFeedAdListener;

    public FeedAdView(Context context) {
        super(context);
        // Activity 转型
        MainActivity = (FragmentActivity) context;
        // The inner container is this view's child, and every ad view is placed in it rather than
        // directly in this view.
        addView(initComponentHostView(context));

    }

    public FeedAdView(Context context, AttributeSet set) {
        super(context, set);
        MainActivity = (FragmentActivity) context;
        addView(initComponentHostView(context));
    }

    /**
     * Linear scan that returns true at the first entry whose "id" equals idToCheck; an empty queue
     * returns false before iterating.
     */
    private boolean containsAdFromQueueById(Queue<JSONObject> queue, String idToCheck) {
        // 1. 检查队列是否为空
        if (queue.isEmpty()) {
            return false;
        }

        // 2. 遍历判断实现
        Iterator<JSONObject> iterator = queue.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getString("id").equals(idToCheck)) {
                return true;
            }
        }
        return false;
    }
    //destroy
    private void destroyFeedAd() {
        // Nulling the field after destroy means a second call does nothing more to the ad; the
        // container is cleared either way.
        if (mTTFeedAd != null) {
            mTTFeedAd.destroy();
            mTTFeedAd = null;
        }
        if (mFeedContainer != null) {
            mFeedContainer.removeAllViews();
        }
    }

    /**
     * Static accessors like this one let the anonymous listeners reach private fields and methods
     * through FeedAdView.this.
     */
    public static FrameLayout getFeedContainer(FeedAdView feedAdView) {
         return  feedAdView.mFeedContainer;
    }

    public static String getFeedInstanceId(FeedAdView feedAdView) {
        return feedAdView.mFeedInstanceId;
    }

    public static TTFeedAd getTTFeedAd(FeedAdView feedAdView) {
        return feedAdView.mTTFeedAd;
    }



    public static void setTTFeedAd(FeedAdView feedAdView,TTFeedAd mTTFeedAd) {
       feedAdView.mTTFeedAd = mTTFeedAd;
    }
    public static float getFallbackRatioOf(FeedAdView feedAdView){
        return  feedAdView.getFallbackAspectRatio();
    }
    public static void sendJSFrom(FeedAdView feedAdView,JSONObject result){
        feedAdView.sendJS(result);

    }
    public static void reportRenderFail(FeedAdView feedAdView,String msg_error){
        feedAdView.sendRenderFailEvent(-1,msg_error);
    }
    private TTAdDislike.DislikeInteractionCallback getDislikeCallback(){
        // A new callback object is built on each call; only onSelected sends position, value,
        // enforce and the instance id, while onCancel and onShow send just the type.
        TTAdDislike.DislikeInteractionCallback  mDislikeCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                JSONObject result = JsonBuilder.of("adType","feed");
                result.put("type",mType);
                result.put("Callback","DislikeCallback");
                result.put("eventType","onSelected");
                result.put("position",position);
                result.put("value",value);
                result.put("enforce",enforce);
                result.put("feedInstanceId",FeedAdView.getFeedInstanceId(FeedAdView.this));
                sendJSFrom(FeedAdView.this,result);
            }

            @Override
            public void onCancel() {
                JSONObject result = JsonBuilder.of("adType","feed");
                result.put("type",mType);
                result.put("Callback","DislikeCallback");
                result.put("eventType","onCancel");
                sendJSFrom(FeedAdView.this,result);

            }

            @Override
            public void onShow() {
                JSONObject result = JsonBuilder.of("adType","feed");
                result.put("type",mType);
                result.put("Callback","DislikeCallback");
                result.put("eventType","onShow");
                sendJSFrom(FeedAdView.this,result);

            }
        };
        return mDislikeCallback;
    }
    /**
     * 获取自渲染 大图信息流广告的兜底比例（降级时使用）
     * 比例含义：图片宽 / 图片高
     * 例如 1.5f = 图片宽是高的 1.5 倍
     */
    private float getFallbackAspectRatio() {
        // With no ad the ratio is 1.0, so width and height come out equal. Otherwise the image
        // mode picks a width/height ratio, and unlisted modes fall back to 2.8. Example: mode 3
        // gives 0.9, so a 1080 px width yields 1200 px height.
        if (mTTFeedAd == null) {
            return 1.0f;
        }

        int imageMode = mTTFeedAd.getImageMode();

        switch (imageMode) {
            case 2:
                return 2.4f;

            case 3:
                return 0.9f;

            case 4:
                return 2.0f;

            case 5:
                return 1.3f;

            case 15:
            case 16:
                return 0.5f;

            default:
                // 其他广告类型，使用常见大图兜底
                return 2.8f;
        }
    }

    /**
     * Mediation 监听器回调
     */
    private void initListeners() {

        // 广告加载回调
        mFeedAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                JSONObject result = JsonBuilder.of("adType", "feed");
                result.put("type",mType);
                result.put("Callback", "FeedAdListener");
                result.put("eventType", "onError");
                result.put("errorCode", i);
                result.put("errorMsg", s);
                sendJSFrom(FeedAdView.this,result);

            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // An empty or null list only logs; no event is posted, so the receiver gets
                // neither onFeedAdLoad nor onError.
                if (list == null || list.isEmpty()) {
                    Log.e("##### 信息流广告", "feed load success, but list is null");
                    return;
                }

                Log.i(TAG, "fedd 展示加载好的广告");
                // The previous ad is destroyed before being replaced, so the view holds one ad at
                // a time; only the first list element is kept, matching the ad count of 1 in the
                // slot.
                destroyFeedAd();
                mTTFeedAd = list.get(0); //将广告对象存储在成员变量中

                JSONObject result = new JSONObject();
                result.put("adType","feed");
                result.put("type",mType);
                result.put("Callback", "FeedAdListener");
                result.put("eventType", "onFeedAdLoad");
                sendJSFrom(FeedAdView.this,result);
            }
        };

        // 广告渲染回调
        mExpressAdInteractionListener = new MediationExpressRenderListener() {
            @Override
            public void onRenderSuccess(View view, float v,float v1, boolean b) {
                JSONObject result = JsonBuilder.of("adType", "feed");
                result.put("type",mType);
                result.put("Callback", "MediationExpressRenderListener");
                result.put("eventType", "onRenderSuccess");
                result.put("feedInstanceId",FeedAdView.getFeedInstanceId(FeedAdView.this));

                // v/v1 是渲染后的宽高，有时可能为 0，根据图片模式设置不同的兜底比例
                float width = v;
                float height = v1;

                // The SDK sizes are treated as dp; when either is zero or negative, a size is
                // derived from the current width and the fallback ratio instead.
                if (width <= 0 || height <= 0) {
                    // 大图信息流：根据图片模式设置不同的兜底比例
                    int screenWidth = mFeedContainer != null && mFeedContainer.getWidth() > 0
                            ? mFeedContainer.getWidth()
                            : com.elsavel.drama.modules.ad.UIUtils.getScreenWidthInPx(MainActivity);
                    float ratio = FeedAdView.getFallbackRatioOf(FeedAdView.this);
                    int finalWidth = screenWidth;
                    // Example: width 1080 px and ratio 2.4 give 1080 / 2.4 = 450 px; the int cast
                    // truncates any fraction before both values are converted to dp.
                    int finalHeight = (int) (screenWidth / ratio);

                    //转化为dp
                    width = UIUtils.px2dip(MainActivity,finalWidth);
                    height =  UIUtils.px2dip(MainActivity,finalHeight);

                    Log.w(TAG, "兜底使用模板比例: ratio=" + ratio + ", finalWidth=" + width + ", finalHeight=" + height);
                }
                result.put("adViewWidth", width);
                result.put("adViewHeight", height);
                if(FeedAdView.getTTFeedAd(FeedAdView.this)!=null){
                    // The view placed in the container comes from the stored ad, not from the view
                    // argument of this callback.
                    View adView = FeedAdView.getTTFeedAd(FeedAdView.this).getAdView();
                    if(adView == null){
                        reportRenderFail(FeedAdView.this,"getAdView() 返回 null");
                        return;
                    }
                    // 开启圆角
                    adView.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            float density = view.getContext().getResources().getDisplayMetrics().density;
                            float radius = density * 15.0f;
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                        }
                    });
                            adView.setClipToOutline(true);
                    // The ad view is detached from any earlier parent first, because addView
                    // throws IllegalStateException for a view that already has a parent.
                    com.elsavel.drama.modules.ad.UIUtils.removeFromParent(adView);
                    FeedAdView.getFeedContainer(FeedAdView.this).removeAllViews();
                    FeedAdView.getFeedContainer(FeedAdView.this).addView(adView);

                    // The success event is sent only after the view is attached; a null ad or null
                    // ad view produces a render-fail event with Callback "Render" instead.
                    sendJSFrom(FeedAdView.this,result);
                    Log.i("### onRenderSuccess",FeedAdView.getTTFeedAd(FeedAdView.this).getImageMode()+"====getImageMode()"+"width="+width+"height="+height);
                }else {
                    reportRenderFail(FeedAdView.this,"广告对象为空");
                }
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                JSONObject result = JsonBuilder.of("adType", "feed");
                result.put("type",mType);
                result.put("Callback", "MediationExpressRenderListener");
                result.put("eventType", "onRenderFail");
                result.put("errorCode", i);
                result.put("errorMsg", s);
                sendJSFrom(FeedAdView.this,result);
            }

            @Override
            public void onAdClick() {
                JSONObject result = JsonBuilder.of("adType", "feed");
                result.put("type",mType);
                result.put("Callback", "MediationExpressRenderListener");
                result.put("eventType", "onAdClick");
                sendJSFrom(FeedAdView.this,result);
            }

            @Override
            public void onAdShow() {
                // Showing an ad starts a preload for the same media id so a later load can be
                // answered from the queue.
                AdManager.preloadFeedAdConfig(mMediaId,MainActivity);
                MediationBaseManager mediationManager = FeedAdView.getTTFeedAd(FeedAdView.this).getMediationManager();
                MediationAdEcpmInfo info =  mediationManager == null ? null: mediationManager.getShowEcpm();
                JSONObject result = JsonBuilder.of("adType", "feed");
                result.put("type",mType);
                result.put("Callback", "MediationExpressRenderListener");
                result.put("eventType", "onAdShow");
                result.put("feedInstanceId",FeedAdView.getFeedInstanceId(FeedAdView.this));
                // When no eCPM info is available, Ecpm is "0" and sdkName, requestId and slotId
                // are empty strings; the ad's view size is converted from px to dp.
                result.put("Ecpm",info == null ? "0" :info.getEcpm());
                result.put("adViewWidth",UIUtils.px2dip(MainActivity,FeedAdView.getTTFeedAd(FeedAdView.this).getAdViewWidth()));
                result.put("adViewHeight",UIUtils.px2dip(MainActivity,FeedAdView.getTTFeedAd(FeedAdView.this).getAdViewHeight()));
                result.put("sdkName",info == null ? "" : info.getSdkName());
                result.put("requestId",info == null ? "" : info.getRequestId());
                result.put("slotId",info == null ? "" : info.getSlotId());
                sendJSFrom(FeedAdView.this,result);
            }
        };

        mAdInteractionListener = new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                JSONObject result = JsonBuilder.of("adType", "feed");
                result.put("type",mType);
                result.put("Callback", "AdInteractionListener");
                result.put("eventType", "onAdClicked");
                sendJSFrom(FeedAdView.this,result);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                JSONObject result = JsonBuilder.of("adType", "feed");
                result.put("type",mType);
                result.put("Callback", "AdInteractionListener");
                result.put("eventType", "onAdCreativeClick");
                sendJSFrom(FeedAdView.this,result);
            }

            @Override
            public void onAdShow(TTNativeAd ttNativeAd) {
                // The ad passed in is used here instead of the stored field, and a null ad simply
                // leaves the eCPM fields at their defaults.
                MediationBaseManager mediationManager = ttNativeAd ==null? null : ttNativeAd.getMediationManager();
                MediationAdEcpmInfo info =  mediationManager == null ? null: mediationManager.getShowEcpm();
                JSONObject result = JsonBuilder.of("adType", "feed");
                result.put("type",mType);
                result.put("Callback", "AdInteractionListener");
                result.put("eventType", "onAdShow");
                result.put("feedInstanceId",FeedAdView.getFeedInstanceId(FeedAdView.this));
                result.put("Ecpm",info == null ? "0" :info.getEcpm());
                result.put("sdkName",info == null ? "" : info.getSdkName());
                result.put("requestId",info == null ? "" : info.getRequestId());
                result.put("slotId",info == null ? "" : info.getSlotId());


                sendJSFrom(FeedAdView.this,result);
            }
        };
    }

    private void loadFeedAd(String media_id) {
        mMediaId = media_id;
        // One ad is requested; express size is the screen width in dp with height 0, and the image
        // size is the screen width in px by 340 dp converted to px.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mMediaId)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setExpressViewAcceptedSize(com.elsavel.drama.modules.ad.UIUtils.getScreenWidthDp(MainActivity),0)
                // 宽高为px
                .setImageAcceptedSize(com.elsavel.drama.modules.ad.UIUtils.getScreenWidthInPx(MainActivity),com.elsavel.drama.modules.ad.UIUtils.dp2px(MainActivity,340.0f) )
                .setAdCount(1)
                .build();
        TTAdNative adNativeLoader = TTAdManagerHolder.get().createAdNative(MainActivity.getApplicationContext());
        // Listeners are created before either branch, so showFeedAd can use them for a queued ad
        // as well as for a freshly loaded one.
        initListeners();//Mediation 监听器回调

        Queue<JSONObject> queue = AdManager.preloadedFeedAdQueue;
        // A queued entry for this id is reported as loaded without any SDK request; the ad object
        // itself is only taken out of the queue in showFeedAd.
        if(!queue.isEmpty() &&  containsAdFromQueueById(queue,mMediaId)){ // 队列不为空,且有该广告的id
            Log.i(TAG,"feed 已有预加载好的广告");
            JSONObject data = new JSONObject();
            data.put("adType","feed");
            data.put("type",mType);
            data.put("Callback", "FeedAdListener");
            data.put("eventType", "onFeedAdLoad");
            sendJS(data);
        }else {
            adNativeLoader.loadFeedAd(adSlot,mFeedAdListener);
        }
    }

    private void sendJS(JSONObject result){
        // Every event is both logged and posted on the Bus under "onevent", which is the only path
        // by which results leave this view.
        Log.e("##### 信息流广告", result.toJSONString());
        Bus.post("onevent",result);
    }
    private void sendRenderFailEvent(int errorCode,String errorMsg){
        // Callback "Render" separates failures found by this class from SDK failures, which carry
        // "MediationExpressRenderListener".
        JSONObject result = JsonBuilder.of("adType", "feed");
        result.put("type",mType);
        result.put("Callback", "Render");
        result.put("eventType", "onRenderFail");
        result.put("errorCode", errorCode);
        result.put("errorMsg", errorMsg);
        sendJS(result);
    }
    /**
     * The self-render path calls this with 0 and 0, so no size is reported for self-rendered ads.
     */
    private void sendRenderSuccessEvent(float adViewWidth,float adViewHeight,String renderType){
        JSONObject result = JsonBuilder.of("adType", "feed");
        result.put("type",mType);
        result.put("Callback", renderType);
        result.put("eventType", "onRenderSuccess");
        result.put("feedInstanceId",mFeedInstanceId);
        result.put("adViewWidth", adViewWidth);
        result.put("adViewHeight",adViewHeight);
        sendJS(result);
    }

    public void destroy() {
        // Public teardown releases the held ad and empties the container; the view itself stays
        // attached.
        destroyFeedAd();
    }


    /******** 外部调用 ************/


    public FrameLayout initComponentHostView(@NonNull Context context) {

        // Each call replaces mFeedContainer with a new frame; the constructors call it once and
        // add the result as the child.
        mFeedContainer = new FrameLayout(context);
        return mFeedContainer;

    }

    // 加载广告
    public void reLoadFeedAd(String media_id,String  type){
        // Public load entry point: the type and a new instance id are stored before loading, so
        // every event from this load carries them.
        mType = type;
        mFeedInstanceId = UUID.randomUUID().toString();
        loadFeedAd(media_id);
    }
    //显示信息流广告
    public void showFeedAd() {
        Queue<JSONObject> queue = AdManager.preloadedFeedAdQueue;
        if(!queue.isEmpty() &&  containsAdFromQueueById(queue,mMediaId)){
            // The loop stops at the first match, so only that queued entry is removed and
            // becomes mTTFeedAd; an ad loaded earlier is destroyed first.
            for (Iterator<JSONObject> iterator = queue.iterator(); iterator.hasNext(); ) {
                JSONObject item = iterator.next();
                if (item.getString("id").equals(mMediaId)) {
                    destroyFeedAd();
                    mTTFeedAd = item.getObject("ad",TTFeedAd.class);
                    iterator.remove();  // 使用 Iterator 删除元素，避免 ConcurrentModificationException
                    Log.i(TAG,"展示预加载好的广告");
                    break;
                }
            }
        }

        // Without a queued entry or an ad from onFeedAdLoad, show only logs and returns; no event
        // is posted.
        if (mTTFeedAd == null) {
            Log.i("#####","请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }

        // Dislike 回调
        mTTFeedAd.uploadDislikeEvent("mediation_dislike_event");
        mTTFeedAd.setDislikeCallback(MainActivity, getDislikeCallback());

        // 获取 mediationManager，但要做 null 检查
        MediationNativeManager mediationManager = mTTFeedAd.getMediationManager();
        // A missing mediation manager ends show silently, with the ad kept but nothing rendered or
        // reported.
        if (mediationManager == null) {
            return;
        }

        boolean isExpressRender = mediationManager.isExpress();
        // Express rendering is asynchronous: the ad view is attached and the events are sent only
        // later, in the listener's onRenderSuccess or onRenderFail.
        if (isExpressRender) {
            mTTFeedAd.setExpressRenderListener(mExpressAdInteractionListener);
            mTTFeedAd.render();
            return;
        }

        // 自渲染：信息流广告填充容器
             View adView = FeedAdUtils.getFeedAdFromFeedInfo(mTTFeedAd,MainActivity, null, mAdInteractionListener);
        if(adView !=null){
            // As in the express path, the view is detached from any old parent and the container
            // emptied so the ad is its only child.
            UIUtils.removeFromParent(adView);
            mFeedContainer.removeAllViews();
            mFeedContainer.addView(adView);
            sendRenderSuccessEvent(0,0,"SelfRender");
        }else {
            sendRenderFailEvent(-1,"自渲染广告 View 创建失败");
        }


    }

}
