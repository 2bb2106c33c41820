/*
 * Forwards a press on an unlock dialog button to one of two static handlers on the detail screen.
 * The drama, position and unlock callback captured at construction are passed along with the
 * dialog and the button index, and the type code picks the handler.
 */
package com.elsavel.drama.modules.drama;

import android.content.DialogInterface;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;

/**
 * 解锁弹窗按钮点击监听器
 */
public final class UnlockClickListener implements DialogInterface.OnClickListener {
    public final DJXDrama drama;
    public final int position;
    public final IDJXDramaUnlockListener.UnlockCallback callback;
    public final int type;

    public UnlockClickListener(DJXDrama drama, int position, IDJXDramaUnlockListener.UnlockCallback callback, int type) {
        this.type = type;
        this.drama = drama;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only type 0 reaches the confirm handler; every other value, not just 1, reaches the
        // cancel handler.
        switch(type){
            case 0:
            {
                DramaDetailActivity.onContinuesConfirm(drama, position, callback, dialog, which);
                return;
            }

            default:
            {
                DramaDetailActivity.onContinuesCancel(drama, position, callback, dialog, which);
                return;
            }
        }
    }
}
