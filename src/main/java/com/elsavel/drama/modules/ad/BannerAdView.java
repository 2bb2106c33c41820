/*
 * Hosts one express banner ad inside an inner FrameLayout and turns each SDK callback into a
 * JSONObject posted on the Bus topic "onevent". reLoadBannerAd stores the type tag and the id,
 * then waits for the container's next layout pass. That pass builds the listeners and then either
 * reports an ad already waiting in AdManager.preloadBannerAdQueue or loads one through TTAdNative.
 * showBannerAd takes a queued ad with the same id, or else the one the load callback stored,
 * attaches the listeners and places its view. Each event carries adType, Callback, eventType and
 * the caller's mType, so receivers can tell banners apart.
 */
package com.elsavel.drama.modules.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.elsavel.drama.core.event.Bus;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class BannerAdView extends FrameLayout {
    private static final String TAG = "###";
    private FrameLayout mBannerContainer;
    private TTNativeExpressAd mBannerAd;
    public FragmentActivity MainActivity;
    /**
     * This field is static, so the last loadBannerAd call sets it for every instance. Each view
     * keeps its own id in mViewMediaId for loading, showing and the preload in onAdShow.
     */
    public static String mMediaId = "103299272";
    /**
     * Copied from the static id when the view is built, so a new view starts with the id of the
     * latest load until its own load sets it.
     */
    private String mViewMediaId = mMediaId;
    /**
     * Copied into every event as "type". It stays null until reLoadBannerAd sets it.
     */
    public String mType;
    private TTNativeExpressAd.ExpressAdInteractionListener mBannerInteractionListener;
    private TTAdDislike.DislikeInteractionCallback mDislikeCallback;
    private TTAdNative.NativeExpressAdListener mBannerListener;

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors cast the context, so the view must be created with a FragmentActivity
        // or the cast throws ClassCastException.
        MainActivity = (FragmentActivity) context;
        // Ad views go into this inner container, not into the banner view itself, so clearing the
        // container leaves the banner view in the layout.
        this.addView(initComponentHostView(context));
    }

    public BannerAdView(Context context) {
        super(context);
        MainActivity = (FragmentActivity) context;
        this.addView(initComponentHostView(context));
    }

    public FrameLayout initComponentHostView(@NonNull Context context) {

         mBannerContainer = new FrameLayout(context);
         return (mBannerContainer);
    }


    /**
     * Rebuilt on every load. The listeners must exist before loadBannerExpressAd reads
     * mBannerListener through getBannerListener, and before showBannerAd attaches the other two.
     */
    private void initListeners() {

        //bannerAd的监听器
        mBannerListener = new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                JSONObject retJsonObject=new JSONObject();
                retJsonObject.put("adType","banner");
                retJsonObject.put("type",mType);
                retJsonObject.put("Callback","BannerAdListener");
                retJsonObject.put("eventType","onError");
                sendJS(retJsonObject);
                Log.d("#####", "banner load fail: errCode: "+code+", errMsg: "+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad of a non-empty list is kept, and setBannerAd destroys a
                // different ad held before. A null or empty list sends no event, so the caller
                // hears neither a load nor an error.
                if (ads != null && ads.size() > 0) {

                    Log.d("#####", "banner load success");
                    setBannerAd(BannerAdView.this, ads.get(0));
                    JSONObject retJsonObject = new JSONObject();
                    retJsonObject.put("adType", "banner");
                    retJsonObject.put("Callback", "BannerAdListener");
                    retJsonObject.put("type", mType);
                    retJsonObject.put("eventType", "onBannerAdLoad");
                    sendJS(retJsonObject);
                } else {
                    Log.d("#####", "banner load success, but list is null");
                }

            }

        };

        //添加广告展示时的互动监听器(三方sdk广告点击不回调)
        mBannerInteractionListener = new TTNativeExpressAd.AdInteractionListener() {

            @Override
            public void onAdDismiss() {
                JSONObject retJsonObject=new JSONObject();
                retJsonObject.put("adType","banner");
                retJsonObject.put("type",mType);
                retJsonObject.put("Callback","AdInteractionListener");
                retJsonObject.put("eventType","onAdDismiss");
                sendJS(retJsonObject);
            }

            @Override
            public void onAdClicked(View view, int type) {
                Log.d("#####", "banner clicked");
                JSONObject retJsonObject=new JSONObject();
                retJsonObject.put("adType","banner");
                retJsonObject.put("type",mType);
                retJsonObject.put("Callback","AdInteractionListener");
                retJsonObject.put("eventType","onAdClick");
                retJsonObject.put("value",type);
                sendJS(retJsonObject);
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d("#####", "banner showed");
                // The preload uses this view's own id, not the shared static one.
                AdManager.preloadBannerAdConfig(mViewMediaId,MainActivity);//广告展示后预加载下一个广告

                // The eCPM comes from the ad this view holds now, which showBannerAd set before it
                // attached this listener.
                MediationAdEcpmInfo showEcpm = getBannerAd(BannerAdView.this).getMediationManager().getShowEcpm();
                JSONObject retJsonObject=new JSONObject();
                retJsonObject.put("adType","banner");
                retJsonObject.put("type",mType);
                retJsonObject.put("Callback","AdInteractionListener");
                retJsonObject.put("eventType","onAdShow");
                retJsonObject.put("Ecpm",showEcpm.getEcpm());
                retJsonObject.put("sdkName",showEcpm.getSdkName());
                retJsonObject.put("slotId",showEcpm.getSlotId());
                sendJS(retJsonObject);

            }


            @Override
            public void onRenderFail(View view, String msg, int code) {

                JSONObject retJsonObject=new JSONObject();
                retJsonObject.put("adType","banner");
                retJsonObject.put("type",mType);
                retJsonObject.put("Callback","AdInteractionListener");
                retJsonObject.put("eventType","onRenderFail");
                retJsonObject.put("value",code);
                retJsonObject.put("msg",msg);
                sendJS(retJsonObject);
            }

            @Override
            public void onRenderSuccess(View bottomView, float width, float height) {
                JSONObject retJsonObject=new JSONObject();
                retJsonObject.put("adType","banner");
                retJsonObject.put("type",mType);
                retJsonObject.put("Callback","AdInteractionListener");
                retJsonObject.put("eventType","onRenderSuccess");

                // 如果 width 或 height 小于等于 0，尝试使用视图的实际测量尺寸
                if (width <= 0 || height <= 0) {
                    if (bottomView != null) {
                        // measure(0, 0) passes MeasureSpec.UNSPECIFIED with size 0, so the express
                        // view takes its preferred size. The sizes are then read from bottomView
                        // and converted with UIUtils.px2dip.
                        getBannerAd(BannerAdView.this).getExpressAdView().measure(0, 0);
                        float measuredWidth = UIUtils.px2dip(MainActivity, bottomView.getMeasuredWidth());
                        float measuredHeight = UIUtils.px2dip(MainActivity, bottomView.getMeasuredHeight());
                        Log.w(TAG, "measured values: " + measuredWidth + "x" + measuredHeight);
                        if (measuredWidth <= 0) {
                            measuredWidth = UIUtils.px2dip(MainActivity, UIUtils.getScreenWidthInPx(MainActivity));
                        }
                        if (measuredHeight <= 0) {
                            // A missing height follows a 0.8 ratio. For example, a measured width
                            // of 360 and height 0 give a height of 288.
                            measuredHeight = measuredWidth * 0.8f;
                        }
                        width = measuredWidth;
                        height = measuredHeight;
                        Log.w(TAG, "Rendered, using measured values: " + width + "x" + height);
                    } else {
                        // 如果 bottomView 为 null，使用默认值
                        if (width <= 0) {
                            // Without a view, only values of zero or less are replaced, so a valid
                            // width from the SDK is kept and height becomes width times 0.8.
                            width = UIUtils.px2dip(MainActivity, UIUtils.getScreenWidthInPx(MainActivity));
                        }
                        if (height <= 0) {
                            height = width * 0.8f;
                        }
                        Log.w(TAG, "Rendered, using default values: " + width + "x" + height);
                    }
                }

                retJsonObject.put("adViewWidth", width);
                retJsonObject.put("adViewHeight", height);
                sendJS(retJsonObject);
                Log.i("### onRenderSuccess","width="+width+"height="+height);
            }
        };

        mDislikeCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onCancel() {
                JSONObject retJsonObject=new JSONObject();
                retJsonObject.put("adType","banner");
                retJsonObject.put("type",mType);
                retJsonObject.put("Callback","DislikeCallback");
                retJsonObject.put("eventType","onCancel");
                sendJS(retJsonObject);
            }

            @Override
            public void onSelected(int index, String enforce, boolean option) {
                //用户选择不喜欢原因后，移除广告展示
                if (getBannerContainer(BannerAdView.this) != null) {

                    // Only the views are removed. mBannerAd is kept, so a later showBannerAd can
                    // place it again.
                    getBannerContainer(BannerAdView.this).removeAllViews();
                }

                JSONObject retJsonObject=new JSONObject();
                retJsonObject.put("adType","banner");
                retJsonObject.put("type",mType);
                retJsonObject.put("Callback","DislikeCallback");
                retJsonObject.put("eventType","onSelected");
                sendJS(retJsonObject);
            }

            @Override
            public void onShow() {
                JSONObject retJsonObject=new JSONObject();
                retJsonObject.put("adType","banner");
                retJsonObject.put("type",mType);
                retJsonObject.put("Callback","DislikeCallback");
                retJsonObject.put("eventType","onShow");
                sendJS(retJsonObject);
            }
        };
    }

    private void loadBannerAd(String mediaId) {
        // Both ids are set now, but the layout callback reads mViewMediaId only when it fires. A
        // second call before that pass therefore loads with the newer id.
        mMediaId=mediaId;
        mViewMediaId=mediaId;
        // Nothing is requested until the container goes through a global layout pass.
        mBannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first because layout passes repeat; this keeps it to
                // one load per loadBannerAd call.
                getBannerContainer(BannerAdView.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The express size is 300x45 dp, and the image size is the same size converted to
                // px. showBannerAd uses the same 300x45 dp for the layout params.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(mViewMediaId)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        //期望模板渲染的view大小，单位：dp，不传则为模板默认宽高
                        .setExpressViewAcceptedSize(300, 45)
                        //期望原生渲染的view大小，单位：px，不传则为模板默认宽高
                        .setImageAcceptedSize(UIUtils.dp2px(MainActivity, 300), UIUtils.dp2px(MainActivity, 45))
                        .build();

                TTAdNative mTTAdNative = TTAdManagerHolder.get().createAdNative(MainActivity);
                //初始化监听器
                initListeners();
                Queue<JSONObject> preloadBannerAdQueue = AdManager.preloadBannerAdQueue;
                // Queued-ad path: no request is made. An onBannerAdLoad event with the same fields
                // as a real load tells the caller to call showBannerAd, which takes the entry out
                // of the queue.
                if(!preloadBannerAdQueue.isEmpty()&&queueContainsAdById(BannerAdView.this,preloadBannerAdQueue,mViewMediaId)){
                    Log.i("###","banner 已有预加载好的广告");
                    JSONObject retJsonObject=new JSONObject();
                    retJsonObject.put("adType","banner");
                    retJsonObject.put("Callback","BannerAdListener");
                    retJsonObject.put("type",mType);
                    retJsonObject.put("eventType","onBannerAdLoad");
                    sendJS(retJsonObject);
                }else{
                // Otherwise the result arrives in mBannerListener, which stores the ad and sends
                // onBannerAdLoad or onError.
                mTTAdNative.loadBannerExpressAd(adSlot, getBannerListener(BannerAdView.this));}
            }
        });
    }

    public void reLoadBannerAd(String mediaId,String type) {
        this.mType=type;
        loadBannerAd(mediaId);
    }

    public void showBannerAd() {
        // 尝试从预加载队列中获取广告
        Queue<JSONObject> preloadBannerAdQueue = AdManager.preloadBannerAdQueue;
        // Queue entries hold the ad id under "id" and the ad under "ad". Only entries matching
        // this view's own id are taken.
        if (!preloadBannerAdQueue.isEmpty() && containsAdFromQueueById(preloadBannerAdQueue, mViewMediaId)) {
            Iterator<JSONObject> iterator = preloadBannerAdQueue.iterator();
            while (iterator.hasNext()) {
                JSONObject adObject = iterator.next();
                String adId = adObject.getString("id");
                if (adId.equals(mViewMediaId)) {
                    TTNativeExpressAd queuedAd = adObject.getObject("ad", TTNativeExpressAd.class);
                    // If several entries match, each one replaces the last, so the earlier ones
                    // are destroyed and the last one stays.
                    if (mBannerAd != null && mBannerAd != queuedAd) mBannerAd.destroy();
                    mBannerAd = queuedAd;
                    // The entry is removed so the same ad is not handed to another view.
                    iterator.remove();
                    Log.i("###", "展示预加载好的广告");
                }
            }
        }
        //拿到广告后添加到布局中
        if (mBannerAd != null) {
            mBannerAd.setExpressInteractionListener(mBannerInteractionListener);
            mBannerAd.setDislikeCallback(MainActivity, mDislikeCallback);
            mBannerAd.uploadDislikeEvent("mediation_dislike_event");


            View expressAdView = mBannerAd.getExpressAdView();
            if (expressAdView != null && mBannerContainer != null) {
                // Any earlier ad view is cleared before the new one is centred at 300x45 dp.
                mBannerContainer.removeAllViews();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UIUtils.dp2px(MainActivity,300),UIUtils.dp2px(MainActivity,45),Gravity.CENTER_HORIZONTAL| Gravity.CENTER);
                mBannerContainer.addView(expressAdView,params);
            }
        }else{
            Log.d("#####","请先加载广告或等待广告加载完毕后再展示广告");
        }
    }


    /**
     * These static accessors take the view as an argument; the listener classes call them with
     * BannerAdView.this.
     */
    public static FrameLayout getBannerContainer(BannerAdView view) {
        return view.mBannerContainer;
    }

    public static TTNativeExpressAd getBannerAd(BannerAdView view) {
        return view.mBannerAd;
    }

    public static TTAdNative.NativeExpressAdListener getBannerListener(BannerAdView view) {
        return view.mBannerListener;
    }


    public static boolean queueContainsAdById(BannerAdView bannerAdView, Queue<JSONObject> queue, String id) {
        return bannerAdView.containsAdFromQueueById(queue,id);
    }

    public static void setBannerAd(BannerAdView bannerAdView, TTNativeExpressAd ttNativeExpressAd) {
        // The old ad is destroyed only when a different one replaces it, so passing the ad already
        // held keeps it alive.
        if (bannerAdView.mBannerAd != null && bannerAdView.mBannerAd != ttNativeExpressAd) bannerAdView.mBannerAd.destroy();
        bannerAdView.mBannerAd = ttNativeExpressAd;
    }

    public static void callInitListeners(BannerAdView bannerAdView) {
        bannerAdView.initListeners();
    }
    public static void dispatchJS(BannerAdView bannerAdView, JSONObject jsonObject) {
        bannerAdView.sendJS(jsonObject);
    }
    /**
     * Scans every entry and compares its "id" to adId with equals. It returns false at once on an
     * empty queue.
     */
    private boolean containsAdFromQueueById(Queue<JSONObject> queue, String adId) {
        if (queue.isEmpty()) {
            return false;
        }

        for (JSONObject adObject : queue) {
            String id = adObject.getString("id");
            if (id.equals(adId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every event goes to the Bus topic "onevent". Bus catches listener exceptions, so a failing
     * receiver does not break the ad callback.
     */
    private void sendJS(JSONObject jsonObject) {
        Log.e("#####",jsonObject.toJSONString());
        Bus.post("onevent",jsonObject);
    }

    private void sendJS(String eventType, long value, String str, Map<String, Object> map) {
        JSONObject retJsonObject = new JSONObject();
        retJsonObject.put("type", eventType);
        // -1 means no value, so a real value of -1 is never sent. A null str or map is left out
        // too.
        if (value != -1) {
            retJsonObject.put("value", value);
        }
        if (str != null) {
            retJsonObject.put("str", str);
        }
        if (map != null) {
            retJsonObject.put("map", map);
        }
        Log.e("#####",retJsonObject.toJSONString());

        Bus.post("onevent",retJsonObject);
    }

    /**
     * Destroys the held ad and empties the container.
     */
    public void destroy() {
        if(mBannerAd!=null)mBannerAd.destroy();
        if(mBannerContainer!=null) mBannerContainer.removeAllViews();
    }
}
