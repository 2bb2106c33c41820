/* Stand-in for the DJX drama SDK's DJXDramaDetailConfig: options of a drama detail widget (free episodes, unlock listener, UI switches). */
package com.bytedance.sdk.djx.model;

import android.view.View;

import com.bytedance.sdk.djx.IDJXReportDelegate;
import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaAdCustomProvider;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;

public class DJXDramaDetailConfig {
    public final DJXDramaUnlockAdMode adMode;
    public final int freeSet;
    public final IDJXDramaUnlockListener unlockListener;

    public boolean infiniteScroll = true;
    public IDJXDramaListener listener;
    public IDJXAdListener adListener;
    public IDJXDramaAdCustomProvider adCustomProvider;
    public IDJXReportDelegate reportDelegate;
    public boolean hideLikeButton;
    public boolean hideFavorButton;
    public boolean hideRewardDialog;
    public boolean hideBack;
    public View.OnClickListener backListener;
    public boolean hideTopInfo;
    public boolean hideBottomInfo;
    public boolean hideMore;
    public boolean hideCellularToast;
    public boolean hideDoubleClick;
    public int scriptTipsTopMargin = -1;
    public int icpTipsBottomMargin = -1;
    public int topOffset = -1;
    public int bottomOffset = -1;

    private DJXDramaDetailConfig(DJXDramaUnlockAdMode adMode, int freeSet, IDJXDramaUnlockListener unlockListener) {
        this.adMode = adMode == null ? DJXDramaUnlockAdMode.MODE_SPECIFIC : adMode;
        this.freeSet = freeSet;
        this.unlockListener = unlockListener;
    }

    public static DJXDramaDetailConfig obtain(DJXDramaUnlockAdMode adMode, int freeSet, IDJXDramaUnlockListener unlockListener) {
        return new DJXDramaDetailConfig(adMode, freeSet, unlockListener);
    }

    /** after the last episode, go on with the next drama of the catalogue */
    public DJXDramaDetailConfig infiniteScrollEnabled(boolean enabled) {
        this.infiniteScroll = enabled;
        return this;
    }

    public DJXDramaDetailConfig listener(IDJXDramaListener listener) {
        this.listener = listener;
        return this;
    }

    public DJXDramaDetailConfig adListener(IDJXAdListener adListener) {
        this.adListener = adListener;
        return this;
    }

    public DJXDramaDetailConfig adCustomProvider(IDJXDramaAdCustomProvider provider) {
        this.adCustomProvider = provider;
        return this;
    }

    public DJXDramaDetailConfig setCustomReport(IDJXReportDelegate delegate) {
        this.reportDelegate = delegate;
        return this;
    }

    public DJXDramaDetailConfig hideLikeButton(boolean hide) {
        this.hideLikeButton = hide;
        return this;
    }

    public DJXDramaDetailConfig hideFavorButton(boolean hide) {
        this.hideFavorButton = hide;
        return this;
    }

    public DJXDramaDetailConfig hideRewardDialog(boolean hide) {
        this.hideRewardDialog = hide;
        return this;
    }

    /** hide the back button; when shown, a click goes to backListener, or finishes the activity when it is null */
    public DJXDramaDetailConfig hideBack(boolean hide, View.OnClickListener backListener) {
        this.hideBack = hide;
        this.backListener = backListener;
        return this;
    }

    public DJXDramaDetailConfig hideTopInfo(boolean hide) {
        this.hideTopInfo = hide;
        return this;
    }

    public DJXDramaDetailConfig hideBottomInfo(boolean hide) {
        this.hideBottomInfo = hide;
        return this;
    }

    public DJXDramaDetailConfig hideMore(boolean hide) {
        this.hideMore = hide;
        return this;
    }

    public DJXDramaDetailConfig hideCellularToast(boolean hide) {
        this.hideCellularToast = hide;
        return this;
    }

    /** double tap does not like the episode */
    public DJXDramaDetailConfig hideDoubleClick(boolean hide) {
        this.hideDoubleClick = hide;
        return this;
    }

    public DJXDramaDetailConfig setScriptTipsTopMargin(int px) {
        this.scriptTipsTopMargin = px;
        return this;
    }

    public DJXDramaDetailConfig setIcpTipsBottomMargin(int px) {
        this.icpTipsBottomMargin = px;
        return this;
    }

    public DJXDramaDetailConfig setTopOffset(int px) {
        this.topOffset = px;
        return this;
    }

    public DJXDramaDetailConfig setBottomOffset(int px) {
        this.bottomOffset = px;
        return this;
    }
}
