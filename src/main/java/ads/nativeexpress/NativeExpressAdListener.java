/*
 * Forwards the native express ad SDK's callbacks to the owning InstallSession. On load, it wraps
 * each ad view in a NativeAdItem, records it in the session's shared expressAdItems map keyed by
 * view, and passes the item list to the session's loadListener in a SparseArray. Later per-view
 * callbacks (click, exposure, render result, close) look the view up in that map and forward a
 * SparseArray tagged with an event code, but only when an item with an eventListener exists.
 * Closing also removes the entry and destroys the view, and load failures go to
 * InstallSession.notifyError.
 */
package ads.nativeexpress;

import android.util.SparseArray;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import compat.LocaleContextWrapper;
import app.util.ValueHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 原生模板广告的Listener
 */
public final class NativeExpressAdListener implements NativeExpressAD.NativeExpressADListener {

    /**
     * The session whose loadListener, expressAdItems map and error path every callback uses; it is
     * set once in the constructor.
     */
    public final InstallSession owner;

    public NativeExpressAdListener(InstallSession owner) {
        this.owner = owner;
    }

    /**
     * 广告加载成功，为每个广告视图创建条目并登记
     *
     * @param list 模板广告的数据对象的数组
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LocaleContextWrapper.log("onADLoaded express list = " + list + " list.size = " + (null != list ? list.size() : 0));
        InstallSession owner_ = owner;
        // With no loadListener the loaded views are neither wrapped nor registered, so later
        // callbacks for them find no item and return without doing anything.
        if (null == owner_.loadListener || list == null)
            return;
        final SparseArray<Object> extra = new SparseArray<>();
        // Sized to hold one item per view; for example, three views give three items in this list
        // and three entries in the map.
        final ArrayList<Object> nativeAdItems = new ArrayList<>(list.size());
        final boolean adjustVideo = false;
        ConcurrentHashMap<NativeExpressADView, NativeAdItem> adItems;
        // The map is created on the first load and kept on the session, so items from several
        // loads build up in it until each view is closed.
        if (null == (adItems = owner_.expressAdItems)) {
            adItems = owner_.expressAdItems = new ConcurrentHashMap<>();
        }
        for (final NativeExpressADView adView : list) {
            final NativeAdItem nativeAdItem = new NativeAdItem();
            nativeAdItem.adjustVideo = adjustVideo;
            nativeAdItem.owner = owner_;
            nativeAdItem.adView = adView;
            nativeAdItems.add(nativeAdItem);
            // Keyed by the view instance because later callbacks receive only the view and must
            // use it to find its item and eventListener.
            adItems.put(adView, nativeAdItem);
        }
        // The item list goes under key 50015, next to two further entries, one of them null; the
        // listener then receives the array directly on this call.
        extra.put(50015, nativeAdItems);
        extra.put(-99999987, 60000);
        extra.put(-99999985, null);
        owner_.loadListener.apply(extra);
    }

    /**
     * 广告被点击时回调
     */
    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LocaleContextWrapper.log("onADClicked nativeExpressADView = " + nativeExpressADView);
        // Click, exposure and both render callbacks follow one pattern: a missing map, item or
        // eventListener ends the call silently, and otherwise a fresh array tagged with the event
        // code is passed on.
        ConcurrentHashMap<NativeExpressADView, NativeAdItem> adItems = owner.expressAdItems;
        if (null == adItems)
            return;
        NativeAdItem item = adItems.get(nativeExpressADView);
        if (null == item)
            return;
        if (null == item.eventListener)
            return;
        final SparseArray<Object> extra = new SparseArray<>();
        // Code 60004 marks a click, apart from the codes the sibling callbacks send: 60009 for
        // exposure, 60016 and 60017 for render failure and success, and 60006 for close.
        ValueHelper.putValues(60004, extra, -99999987, -99999985, Void.class);
        item.eventListener.apply(extra);
    }

    /**
     * 离开应用时回调，此处不处理
     */
    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    /**
     * 广告关闭时回调，移除并销毁该广告视图
     */
    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LocaleContextWrapper.log("onADClosed nativeExpressADView = " + nativeExpressADView);
        InstallSession owner_ = owner;
        ConcurrentHashMap<NativeExpressADView, NativeAdItem> adItems = owner_.expressAdItems;
        if (null != adItems) {
            NativeAdItem item = adItems.get(nativeExpressADView);
            if (null != item) {
                if (null != item.eventListener) {
                    final SparseArray<Object> extra = new SparseArray<>();
                    // The close event is sent before the entry is removed, so the item is still
                    // registered while its listener runs.
                    ValueHelper.putValues(60006, extra, -99999987, -99999985, Void.class);
                    item.eventListener.apply(extra);
                }
            }
            // Once the entry is removed, any later callback for this view finds no item and is
            // ignored.
            owner_.expressAdItems.remove(nativeExpressADView);
        }
        // Destroy runs for any non-null view, whether or not it was registered.
        if (null != nativeExpressADView)
            nativeExpressADView.destroy();
    }

    /**
     * 广告曝光时调用
     */
    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LocaleContextWrapper.log("onADExposure nativeExpressADView = " + nativeExpressADView);
        ConcurrentHashMap<NativeExpressADView, NativeAdItem> adItems = owner.expressAdItems;
        if (null == adItems)
            return;
        NativeAdItem item = adItems.get(nativeExpressADView);
        if (null == item)
            return;
        if (null == item.eventListener)
            return;
        final SparseArray<Object> extra = new SparseArray<>();
        ValueHelper.putValues(60009, extra, -99999987, -99999985, Void.class);
        item.eventListener.apply(extra);
    }

    /**
     * 广告请求失败回调
     */
    @Override
    public void onNoAD(AdError adError) {
        LocaleContextWrapper.log("onNoAD adError = " + adError);
        // Failure is handed to the session as a whole, because no view or item exists yet to
        // receive it.
        InstallSession.notifyError(owner, adError);
    }

    /**
     * 当广告渲染失败时回调
     */
    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        LocaleContextWrapper.log("onRenderFail nativeExpressADView = " + nativeExpressADView);
        ConcurrentHashMap<NativeExpressADView, NativeAdItem> adItems = owner.expressAdItems;
        if (null == adItems)
            return;
        NativeAdItem item = adItems.get(nativeExpressADView);
        if (null == item)
            return;
        if (null == item.eventListener)
            return;
        final SparseArray<Object> extra = new SparseArray<>();
        ValueHelper.putValues(60016, extra, -99999987, -99999985, Void.class);
        item.eventListener.apply(extra);
    }

    /**
     * 当广告渲染成功的时候回调
     */
    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        LocaleContextWrapper.log("onRenderSuccess nativeExpressADView = " + nativeExpressADView);
        ConcurrentHashMap<NativeExpressADView, NativeAdItem> adItems = owner.expressAdItems;
        if (null == adItems)
            return;
        NativeAdItem item = adItems.get(nativeExpressADView);
        if (null == item)
            return;
        if (null == item.eventListener)
            return;
        final SparseArray<Object> extra = new SparseArray<>();
        ValueHelper.putValues(60017, extra, -99999987, -99999985, Void.class);
        // Unlike the other per-view events, the array goes through one more call, together with
        // 50014 and 50016, before it is forwarded.
        androidx.media3.common.a_2.t(-1, extra, 50014, -2, 50016);
        item.eventListener.apply(extra);
    }
}
