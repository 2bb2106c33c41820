/*
 * Wraps one native ad from the com.kwad SDK for the mediation layer. The constructor copies the
 * ad's text, app, bidding and image or video material into a SparseArray keyed by integers and
 * hands it once to the supplied Function. After that the mediation layer reaches the bridge
 * through call, which converts the ValueSet and dispatches on an integer key in applyFunction:
 * binding views, reading llsid, reporting a bid win or loss, readiness and destruction. When
 * adapter.switchThread is set, binding, llsid reading and destruction go through
 * EpisodeSelectListener instead of running on the calling thread. A null ad field is the destroyed
 * state that hasDestroyed reports.
 */
package app.telsanor;

import app.util.ValueHelper;
import app.delegate.TaskRunner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.msdk.adapter.ks.base.config.MediationAdSlotValueSet;
import com.bytedance.msdk.adapter.ks.base.config.MediationViewBinder;
import com.bytedance.msdk.adapter.ks.base.proto.AdnAdapterBridgeWrapper;
import com.bytedance.msdk.adapter.ks.base.proto.AdnAdapterValueSetBuilder;
import com.bytedance.msdk.adapter.ks.base.proto.MediationBaseAdBridge;
import com.bytedance.msdk.adapter.ks.base.utils.MediationApiLog;
import com.bytedance.msdk.adapter.ks.base.utils.MediationValueUtil;
import com.kwad.components.core.internal.api.KSAdVideoPlayConfigImpl;
import com.kwad.sdk.api.BaseKSAd;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/*
 * 快手自渲染原生广告桥：构造时把广告素材字段写入映射并回调，
 * 并处理绑定视图、读取 llsid、竞价成功/失败上报与销毁等调用。
 */
public final class KsNativeAdBridge extends MediationBaseAdBridge {
    /**
     * Given to registerViewForInteraction in bindView; it is built with a reference back to this
     * bridge.
     */
    public final KUnReadListener interactionListener = new KUnReadListener(this);
    /**
     * Attached to the ad as the last step of the constructor and detached again when onDestroy
     * runs inline.
     */
    public final VideoAdListener videoPlayListener = new VideoAdListener();
    /**
     * Supplies loader (client bidding check, detaching video views), adSlot (mute flag) and
     * switchThread (run work inline or through EpisodeSelectListener).
     */
    public final KsNativeAdapter adapter;
    /**
     * Not final so onDestroy can clear it; LlsidCallable reads it directly from another thread.
     */
    public KsNativeAd ad;

    public KsNativeAdBridge(KsNativeAdapter adapter, KsNativeAd core, MediationAdSlotValueSet set, Function function) {
        super(set, function);
        this.adapter = adapter;
        this.ad = core;
        // Built only here and passed to function.apply; the bridge keeps no reference to it
        // afterwards, so later changes to the ad are not reflected in it.
        SparseArray params = new SparseArray<>();
        params.put(8033, Boolean.FALSE);
        params.put(8061, this.ad.getActionDescription());
        params.put(8046, this.ad.getAdDescription());
        params.put(8048, this.ad.getAppIconUrl());
        String appName = "";
        // Prefers the app name, then the product name, else the name stays empty; e.g. an empty
        // app name and product name "X" give "X". The chosen value is stored under two keys.
        appName = !TextUtils.isEmpty(ad.getAppName()) ? ad.getAppName() : !TextUtils.isEmpty(ad.getProductName()) ? ad.getProductName() : appName;
        params.put(8049, appName);
        params.put(8045, this.ad.getAdSource());
        // Stored as a boolean that is true only when the SDK interaction type is 1; the converted
        // type goes under 8059 below.
        params.put(8055, this.ad.getInteractionType() == 1);
        params.put(8082, (double) this.ad.getAppScore());
        params.put(8056, appName);
        params.put(8057, this.ad.getCorporationName());
        // The package size is stored twice: narrowed to int here, and unchanged under 8078.
        params.put(8047, (int) this.ad.getAppPackageSize());
        params.put(8078, this.ad.getAppPackageSize());
        params.put(8081, this.ad.getAppVersion());
        params.put(8079, this.ad.getPermissionInfoUrl());
        params.put(8080, this.ad.getAppPrivacyUrl());
        // Guarded on its own so a throw from this one getter only leaves the key unset and
        // construction carries on.
        try {
            params.put(8551, this.ad.getIntroductionInfoUrl());
        } catch (Throwable tt) {
            tt.printStackTrace();
        }
        params.put(8059, BidUtil.convertInteractionType(ad.getInteractionType()));
        // An eCPM entry is written only for client bidding, and a negative value is clamped to 0,
        // e.g. -1.5 becomes 0.0.
        if (adapter.loader.isClientBidding()) {
            params.put(8016, Math.max(this.ad.getECPM(), 0.0d));
        }
        KsImage img;
        // The material type picks the layout code under 8060 and which image keys are filled: type
        // 2 uses the first image, type 3 lists every image URL, types 1 and 8 use the video cover
        // with the first image as fallback, and any other type stores -1.
        if (this.ad.getMaterialType() == 2) {
            // If the list is null, empty or starts with null, no layout code or image keys are
            // written for this type at all.
            if (this.ad.getImageList() != null && !this.ad.getImageList().isEmpty() && this.ad.getImageList().get(0) != null) {
                params.put(8060, 3);
                img = this.ad.getImageList().get(0);
                params.put(8050, img.getImageUrl());
                params.put(8051, img.getHeight());
                params.put(8052, img.getWidth());
            }
        } else if (this.ad.getMaterialType() == 3) {
            // An empty list likewise leaves out both the layout code and the URL list.
            if (this.ad.getImageList() != null && this.ad.getImageList().size() > 0) {
                params.put(8060, 4);
                ArrayList imgs = new ArrayList<>();
                for (KsImage image : this.ad.getImageList()) {
                    imgs.add(image.getImageUrl());
                }
                params.put(8053, imgs);
            }
        } else if (this.ad.getMaterialType() == 1 || this.ad.getMaterialType() == 8) {
            // Layout 5 is written even when no cover or first image exists; only the URL and size
            // keys are then left out.
            params.put(8060, 5);
            img = this.ad.getVideoCoverImage();
            if (img == null && this.ad.getImageList() != null && !this.ad.getImageList().isEmpty() && this.ad.getImageList().get(0) != null) {
                img = this.ad.getImageList().get(0);
            }
            if (img != null) {
                params.put(8050, img.getImageUrl());
                params.put(8051, img.getHeight());
                params.put(8052, img.getWidth());
            }
        } else {
            params.put(8060, -1);
        }
        ValueHelper.putClassAndInt(8140, params, -99999987, -99999985, Void.class);
        // The map is published before the video listener is attached, so the listener is not yet
        // on the ad while this callback runs.
        function.apply(params);
        this.ad.setVideoPlayListener(this.videoPlayListener);
    }

    /**
     * Registers the click area, fills the logo slot and inserts the SDK video view. creativeViews
     * are appended into the caller's clickViews list so both sets are registered as clickable;
     * when either list is null nothing is merged and clickViews is passed as it is.
     */
    public final void bindView(Context context, ViewGroup containerView, List clickViews, List creativeViews, MediationViewBinder viewBinder) {
        if (clickViews != null && creativeViews != null) {
            clickViews.addAll(creativeViews);
        }
        if (ad != null) {
            ad.registerViewForInteraction(containerView, clickViews, interactionListener);
        }
        if (ad != null) {
            // The logo slot is touched only when the SDK returns a logo URL for argument 1. A
            // ViewGroup slot has its children replaced by one new ImageView, an ImageView slot is
            // loaded directly, and any other view is made visible but left as it is.
            if (ad.getAdSourceLogoUrl(1) != null) {
                View logoLayout = containerView.findViewById(viewBinder.logoLayoutId);
                if (logoLayout != null) {
                    logoLayout.setVisibility(View.VISIBLE);
                    if (logoLayout instanceof ViewGroup) {
                        ViewGroup c = (ViewGroup) logoLayout;
                        c.removeAllViews();
                        ImageView imageview = new ImageView(context);
                        new LogoLoadTask(imageview).execute(ad.getAdSourceLogoUrl(1));
                        imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        c.addView(imageview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else if (logoLayout instanceof ImageView) {
                        ImageView imagevie = (ImageView) logoLayout;
                        new LogoLoadTask(imagevie).execute(ad.getAdSourceLogoUrl(1));
                        imagevie.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }
            }
        }
        ViewGroup mediaView = containerView.findViewById(viewBinder.mediaViewId);
        if (ad != null && mediaView != null) {
            KSAdVideoPlayConfigImpl playConfig = new KSAdVideoPlayConfigImpl();
            // Sound is enabled only when an ad slot exists and is not muted; with no adSlot the
            // video plays muted.
            playConfig.setVideoSoundEnable(adapter.adSlot != null && !adapter.adSlot.isMuted());
            View videoView = ad.getVideoView(context, playConfig);
            if (videoView != null) {
                // Detaching first matters because ViewGroup.addView throws IllegalStateException
                // for a child that still has a parent, e.g. when the same video view is bound a
                // second time.
                adapter.loader.removeSelfFromParent(videoView);
                mediaView.removeAllViews();
                mediaView.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public final Object applyFunction(int key, SparseArray array, Class type) {
        if (key == 8121) {
            return isReadyStatusForProto2(isReadyStatus(), array, type);
        }
        if (key == 8120) {
            return hasDestroyed();
        }
        KsNativeAdapter adapter = this.adapter;
        if (key == 8159) {
            // Every argument is read with a null default, so a missing entry reaches bindView or
            // LoadingDialog as null.
            Activity act = MediationValueUtil.objectValue(array.get(20033), Activity.class, null);
            ViewGroup cv = MediationValueUtil.objectValue(array.get(8067), ViewGroup.class, null);
            List clv = MediationValueUtil.objectValue(array.get(8068), List.class, null);
            List crv = MediationValueUtil.objectValue(array.get(8069), List.class, null);
            List srv = MediationValueUtil.objectValue(array.get(8070), List.class, null);
            Object img = MediationValueUtil.objectValue(array.get(8071), Object.class, null);
            // With switchThread the bind is posted as a LoadingDialog and runs later; it receives
            // the raw img object rather than a converted view binder.
            if (adapter.switchThread) {
                EpisodeSelectListener.post(new LoadingDialog(this, act, cv, clv, crv, img, 1));
            } else {
                bindView(act, cv, clv, crv, BidUtil.toViewBinder(AdnAdapterBridgeWrapper.covertToFunction(img)));
            }
        } else if (key == 8109) {
            onDestroy();
        } else if (key == 8147) {
            // LlsidCallable is submitted through EpisodeSelectListener and awaited for at most 500
            // ms; a timeout, interruption or failure is printed and yields null.
            if (adapter.switchThread) {
                Future future = EpisodeSelectListener.submit(new LlsidCallable(this));
                String llsid = null;
                try {
                    llsid = (String) future.get(500L, TimeUnit.MILLISECONDS);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return llsid;
            } else {
                // Same lookup as LlsidCallable, run inline: a null ad, a missing key or any throw
                // give null.
                try {
                    String llsid = null;
                    BaseKSAd current = ad;
                    if (current != null) {
                        Object o = current.getMediaExtraInfo().get("llsid");
                        if (o != null) {
                            llsid = o.toString();
                        }
                    }
                    return llsid;
                } catch (Throwable e) {
                    return null;
                }
            }
        } else if (key == 8142) {
            // Bid win: BidUtil turns the Map under 8006 into the winning and second prices for
            // setBidEcpm; nothing is sent when the support check fails, the map is absent or the
            // ad is already cleared.
            if (BidUtil.supportsBidWin(ad)) {
                Map map = MediationValueUtil.objectValue(array.get(8006), Map.class, null);
                MediationApiLog.i("-------ks_bid_win --------- map = " + map);
                if (map != null) {
                    long biddingEcpm = BidUtil.getBidEcpm(map);
                    long secondEcpm = BidUtil.getLoseBidEcpm(map);
                    MediationApiLog.i("-------ks_bid_win --------- bidEcpm = " + biddingEcpm + " loseBidEcpm = " + secondEcpm);
                    if (ad != null) {
                        ad.setBidEcpm(biddingEcpm, secondEcpm);
                    }
                }
            }
        } else if (key == 8144) {
            // Bid loss: the failure code goes to reportAdExposureFailed as its first argument, and
            // the winning eCPM, winner type and winner name are set on the AdExposureFailedReason
            // passed with it.
            if (BidUtil.supportsBidLose(ad)) {
                Map map = MediationValueUtil.objectValue(array.get(8006), Map.class, null);
                MediationApiLog.i("-------ks_bid_lose --------- map = " + map);
                if (map != null) {
                    int failureCode = BidUtil.getFailureCode(map);
                    int bidEcpm = BidUtil.getWinEcpm(map);
                    int biddingType = BidUtil.getAdnType(map);
                    String adnName = BidUtil.getAdnName(map);
                    MediationApiLog.i("-------ks_bid_lose --------- bidEcpm = " + bidEcpm + " failureCode = " + failureCode);
                    if (ad != null) {
                        AdExposureFailedReason re = new AdExposureFailedReason();
                        re.setWinEcpm(bidEcpm);
                        re.setAdnType(biddingType);
                        re.setAdnName(adnName);
                        ad.reportAdExposureFailed(failureCode, re);
                    }
                }
            }
        }
        return MediationValueUtil.checkClassType(type);
    }

    @Override
    public <T> T call(int key, ValueSet set, Class<T> type) {
        return (T) applyFunction(key, AdnAdapterValueSetBuilder.converToSparseArray(set), type);
    }

    @Override
    public final boolean hasDestroyed() {
        return ad == null;
    }

    @Override
    public final void onDestroy() {
        if (adapter.switchThread) {
            EpisodeSelectListener.post(new TaskRunner(this, 25));
        } else {
            if (ad != null) {
                ad.setVideoPlayListener(null);
                ad = null;
            }
        }
    }

    @Override
    public final ValueSet values() {
        return null;
    }

}
