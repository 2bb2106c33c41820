/*
 * Handles a tap on an episode cell in the episode picker dialog: it moves the player to that
 * episode and closes the dialog, but blocks locked episodes other than the one at the lock
 * boundary.
 */
package app.drama.listeners;

import android.view.View;

import com.bytedance.sdk.djx.IDJXWidget;
import com.elsavel.drama.ui.DramaPlayerActivity;

import app.permission.PopupDialog;
import app.permission.ToastUtil;

/**
 * 剧集格子点击
 */
public final class EpisodeClickListener implements View.OnClickListener {

    public final EpisodeGridAdapter3 adapter;

    public final boolean locked;

    public final int index;

    public final int lockBoundary;

    public final PopupDialog dialog;

    public EpisodeClickListener(EpisodeGridAdapter3 adapter, boolean locked, int index, int lockBoundary, PopupDialog dialog) {
        this.adapter = adapter;
        this.locked = locked;
        this.index = index;
        this.lockBoundary = lockBoundary;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DramaPlayerActivity activity = this.adapter.activity;
        boolean locked = this.locked;
        int index = this.index;
        // Only the episode at lockBoundary may be chosen while locked, so unlocks go in order.
        if (locked && index != lockBoundary) {
            ToastUtil.show("请按顺序解锁短剧！");
            return;
        }
        IDJXWidget widget = activity.dramaWidget;
        // With no widget, only the activity's index and episode info change.
        if (widget != null) {
            widget.setCurrentDramaIndex(index);
        }
        activity.currentIndex = index;
        activity.updateEpisodeInfo();
        dialog.dismiss();
    }
}
